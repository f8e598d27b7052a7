/*
 * Wraps an Android Dialog built from a layout resource. The Builder collects the activity, layout
 * id, size and cancelable flag, and build passes the builder to the private constructor, which
 * creates the dialog with the MyDialog style and applies every setting at once. Callers then reach
 * views inside the content through findViewById and drive the dialog with show and dismiss, which
 * both check the owning activity's state first.
 */
package com.pritarel.alphaeggprinter.commons.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pritarel.alphaeggprinter.R;

/**
 * A dialog made from a layout, built with {@link Builder}. show and dismiss do nothing once the
 * activity is finishing.
 */
public class BaseDialogHolder {

    private final Activity activity;
    private final Dialog dialog;

    private BaseDialogHolder(Builder<?> builder) {
        activity = builder.activity;
        // The dialog is made and configured only here, so changing the Builder after build has no
        // effect on it.
        dialog = new Dialog(activity, R.style.MyDialog);
        // Must come before setContentView, because Android rejects window features requested after
        // the content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(builder.layoutId);
        dialog.setCancelable(builder.cancelable);
        Window window = dialog.getWindow();
        // getWindow can return null; the builder's width and height are then not applied.
        if (window != null) {
            window.setLayout(builder.width, builder.height);
        }
    }

    public <T extends View> T findViewById(int id) {
        return dialog.findViewById(id);
    }

    public void show() {
        // The isShowing check turns a repeated show into a no-op.
        if (!activity.isFinishing() && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        // Skipped once the activity is destroyed, so no dismiss is attempted on a window that no
        // longer exists.
        if (dialog.isShowing() && !activity.isDestroyed()) {
            dialog.dismiss();
        }
    }

    public static class Builder<A extends Activity> {
        private final A activity;
        /**
         * Starts at 0 and build does not check it, so setLayoutId or setLayout must be called
         * before build.
         */
        private int layoutId;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private boolean cancelable = true;

        public Builder(A activity) {
            this.activity = activity;
        }

        public Builder<A> setLayoutId(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        public Builder<A> setLayout(int layoutId) {
            return setLayoutId(layoutId);
        }

        public Builder<A> setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder<A> setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder<A> setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public BaseDialogHolder build() {
            return new BaseDialogHolder(this);
        }
    }
}
