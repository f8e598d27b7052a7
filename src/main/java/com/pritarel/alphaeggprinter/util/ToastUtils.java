/*
 * Shows toasts through one shared Toast built from the application context, so each new message
 * replaces the text and duration of the current toast instead of stacking another one.
 */
package com.pritarel.alphaeggprinter.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    private static Toast currentToast;

    public static void showShortToast(Context context, CharSequence text) {
        // The first call creates the Toast; later calls, short or long, reuse it.
        if (currentToast == null) {
            currentToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        } else {
            currentToast.setText(text);
            currentToast.setDuration(Toast.LENGTH_SHORT);
        }
        currentToast.show();
    }

    public static void showLongToast(Context context, CharSequence text) {
        if (currentToast == null) {
            currentToast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
        } else {
            currentToast.setText(text);
            currentToast.setDuration(Toast.LENGTH_LONG);
        }
        currentToast.show();
    }
}
