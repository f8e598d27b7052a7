/*
 * A BottomSheetDialog that, each time it is shown, pins its window to the bottom and stretches it
 * to the full screen width.
 */
package com.pritarel.alphaeggprinter.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A dialog that sits at the bottom of the screen at full width; its content comes from setContentView.
 */
public class BottomInputDialog extends BottomSheetDialog {

    public BottomInputDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void show() {
        super.show();
        Window window = getWindow();
        // The window is set up after super.show(); getWindow can return null, and then the default
        // layout stays.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
