/*
 * Message dialog built through CommonDialogBuilder. The builder collects texts, flags and
 * listeners, and its show passes them to the private constructor, which builds the views at once;
 * the dialog is then shown. Each button calls the ButtonListener first and dismisses afterwards,
 * so a dismiss listener runs after the button callback.
 */
package com.pritarel.alphaeggprinter.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritarel.alphaeggprinter.commons.base.BaseDialog;

/**
 * A message dialog with a title, a confirm button and an optional cancel button (hidden when its text is
 * empty). Both buttons close the dialog after telling the listener.
 */
public class CommonDialog extends BaseDialog {

    /**
     * Told which button was pressed. The screens implement one of three name pairs; each hands on to the next.
     */
    public interface ButtonListener {
        /**
         * Example: a listener that overrides only onPositiveClick is reached through onConfirm and
         * onPositive; one that overrides onConfirm ends the chain there, so its onPositive and
         * onPositiveClick are not called.
         */
        default void onConfirm(Dialog dialog) {
            onPositive(dialog);
        }

        default void onCancel(Dialog dialog) {
            onNegative(dialog);
        }

        default void onPositive(Dialog dialog) {
            onPositiveClick(dialog);
        }

        default void onNegative(Dialog dialog) {
            onNegativeClick(dialog);
        }

        /**
         * The end of each chain does nothing, so a listener may override one side only.
         */
        default void onPositiveClick(Dialog dialog) {
        }

        default void onNegativeClick(Dialog dialog) {
        }
    }

    private CommonDialog(CommonDialogBuilder builder) {
        super(builder.context);
        // cancelable is true unless the builder set false, letting the back key close the dialog
        // without any button callback.
        setCancelable(builder.cancelable);
        setOnDismissListener(builder.dismissListener);
        LinearLayout layout = card(Color.WHITE);
        // The title view is added only for a non-empty title; the message view is always added,
        // even if no message was set.
        if (!TextUtils.isEmpty(builder.title)) {
            text(layout, builder.title, 17, TEXT_COLOR);
        }
        text(layout, builder.message, 15, TEXT_COLOR);
        LinearLayout buttons = new LinearLayout(builder.context);
        layout.addView(buttons);
        // Cancel is added first, so it sits left of confirm in the horizontal row. Its text
        // defaults to the system Cancel string, so only empty or null text hides it.
        if (!TextUtils.isEmpty(builder.cancelText)) {
            button(buttons, builder.cancelText, Color.GRAY, v -> {
                if (builder.listener != null) {
                    builder.listener.onCancel(this);
                }
                // dismiss follows the callback, so the listener sees the dialog still showing.
                dismiss();
            });
        }
        button(buttons, builder.confirmText, Color.parseColor("#1E88E5"), v -> {
            if (builder.listener != null) {
                builder.listener.onConfirm(this);
            }
            dismiss();
        });
        setContentView(layout);
    }

    private void button(LinearLayout parent, CharSequence label, int color, View.OnClickListener onClick) {
        TextView view = new TextView(getContext());
        view.setText(label);
        view.setTextSize(16);
        view.setTextColor(color);
        view.setPadding(dp(24), dp(12), dp(24), dp(4));
        view.setOnClickListener(onClick);
        parent.addView(view);
    }

    public static class CommonDialogBuilder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence confirmText;
        private CharSequence cancelText;
        private boolean cancelable = true;
        private ButtonListener listener;
        private DialogInterface.OnDismissListener dismissListener;

        public CommonDialogBuilder(Context context) {
            this.context = context;
            // The default labels are the platform OK and Cancel strings.
            confirmText = context.getString(android.R.string.ok);
            cancelText = context.getString(android.R.string.cancel);
        }

        public CommonDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public CommonDialogBuilder setTitle(int stringId) {
            return setTitle(context.getText(stringId));
        }

        public CommonDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public CommonDialogBuilder setMessage(int stringId) {
            return setMessage(context.getText(stringId));
        }

        public CommonDialogBuilder setConfirmText(CharSequence text) {
            this.confirmText = text;
            return this;
        }

        /**
         * setPositiveText, setPositiveButton and the two negative setters are aliases that write
         * the same two fields.
         */
        public CommonDialogBuilder setPositiveText(CharSequence text) {
            return setConfirmText(text);
        }

        public CommonDialogBuilder setPositiveButton(CharSequence text) {
            return setConfirmText(text);
        }

        public CommonDialogBuilder setCancelText(CharSequence text) {
            this.cancelText = text;
            return this;
        }

        public CommonDialogBuilder setNegativeText(CharSequence text) {
            return setCancelText(text);
        }

        public CommonDialogBuilder setNegativeButton(CharSequence text) {
            return setCancelText(text);
        }

        public CommonDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public CommonDialogBuilder setListener(ButtonListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Alias of setListener; only one listener is kept, the last one set.
         */
        public CommonDialogBuilder setButtonListener(ButtonListener listener) {
            return setListener(listener);
        }

        public CommonDialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        /**
         * Each call builds and shows a new dialog from the current settings.
         */
        public CommonDialog show() {
            CommonDialog dialog = new CommonDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
