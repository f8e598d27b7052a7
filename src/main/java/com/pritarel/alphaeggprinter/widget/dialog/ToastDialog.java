/*
 * Shows a brief message as a dialog whose card colour follows its Type, then closes it after a
 * delay set on the builder. The builder's show() builds and shows the dialog and posts the timed
 * dismiss to the main thread. A touch outside can close it sooner, and the dismiss listener passed
 * in hears either way.
 */
package com.pritarel.alphaeggprinter.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;

import com.pritarel.alphaeggprinter.commons.base.BaseDialog;

/**
 * A short message in a coloured card (by type) that closes itself after its duration.
 */
public class ToastDialog extends BaseDialog {

    public enum Type {
        /** Green: something went well. */
        SUCCESS,
        /** Orange: the user should look at something. */
        WARN,
        /** Red: something failed. */
        ERROR
    }

    private ToastDialog(Builder builder) {
        super(builder.context);
        setCanceledOnTouchOutside(true);
        setOnDismissListener(builder.dismissListener);
        // ERROR is red and WARN orange; any other value, a null type included, falls through to
        // green.
        int color = builder.type == Type.ERROR ? Color.parseColor("#E53935")
                : builder.type == Type.WARN ? Color.parseColor("#FB8C00") : Color.parseColor("#43A047");
        LinearLayout layout = card(color);
        text(layout, builder.message, 15, Color.WHITE);
        setContentView(layout);
    }

    public static class Builder {
        private final Context context;
        /**
         * In milliseconds; the default closes the toast after one second.
         */
        private int duration = 1000;
        private CharSequence message;
        private Type type = Type.SUCCESS;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public ToastDialog show() {
            ToastDialog dialog = new ToastDialog(this);
            dialog.show();
            // The timed dismiss runs on the main thread; the isShowing check skips a dialog
            // already closed by a touch outside.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }, duration);
            return dialog;
        }
    }
}
