/*
 * Non-cancelable progress dialog in the Custom_Progress style, whose message line is hidden when
 * the message is empty.
 */
package com.pritarel.alphaeggprinter.commons.base;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pritarel.alphaeggprinter.R;

/**
 * The loading dialog of a screen: the spinner layout of DialogHelper, with an optional message.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.Custom_Progress);
        setContentView(R.layout.progress_custom);
        // Back presses and outside touches do not close it; only dismiss does.
        setCancelable(false);
    }

    public void show(CharSequence message) {
        TextView messageView = findViewById(R.id._message);
        messageView.setText(message);
        // A null or empty message hides the line, so show("") shows only the spinner.
        messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
        show();
    }
}
