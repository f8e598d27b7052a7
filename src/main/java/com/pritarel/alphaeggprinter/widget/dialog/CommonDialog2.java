/*
 * Builds a white card dialog from a Builder: an optional icon and title, the message, an optional
 * underlined link and a row of cancel and confirm buttons. The Builder collects the settings, and
 * its show() passes itself to the private constructor. The constructor lays out the views once and
 * wires each click to the optional Callback. The link and confirm clicks only reach the callback.
 * The cancel click calls onCancel first and then dismisses, so a confirm handler that wants the
 * dialog gone must dismiss the dialog it is given.
 */
package com.pritarel.alphaeggprinter.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritarel.alphaeggprinter.commons.base.BaseDialog;

/**
 * A message dialog with an icon, an underlined link and two buttons. The confirm button leaves closing to
 * the callback; the cancel button closes the dialog.
 */
public class CommonDialog2 extends BaseDialog {

    /**
     * Hooks for the three clickable parts; every call is skipped when no callback was set.
     */
    public interface Callback {
        /**
         * Gets this dialog so the handler can dismiss it, for example once its action succeeds;
         * with no callback the confirm button leaves the dialog open.
         */
        void onConfirm(Dialog dialog);

        void onLink();

        void onCancel();
    }

    private CommonDialog2(Builder builder) {
        super(builder.context);
        LinearLayout layout = card(Color.WHITE);
        // An icon resource of 0, the Builder's default, means no icon is added.
        if (builder.iconRes != 0) {
            ImageView icon = new ImageView(builder.context);
            icon.setImageResource(builder.iconRes);
            layout.addView(icon, new LinearLayout.LayoutParams(dp(48), dp(48)));
        }
        if (!TextUtils.isEmpty(builder.title)) {
            text(layout, builder.title, 17, TEXT_COLOR);
        }
        // The message is always added, even when setMessage was never called.
        text(layout, builder.message, 15, TEXT_COLOR);
        if (!TextUtils.isEmpty(builder.linkText)) {
            TextView link = text(layout, builder.linkText, 14, Color.parseColor("#1E88E5"));
            link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            link.setOnClickListener(v -> {
                if (builder.callback != null) {
                    builder.callback.onLink();
                }
            });
        }
        LinearLayout buttons = new LinearLayout(builder.context);
        layout.addView(buttons);
        // Both buttons share one row with zero width and weight 1, so each takes half; hiding
        // cancel below lets confirm take the full row.
        TextView cancel = text(buttons, builder.negativeText, 16, Color.GRAY);
        cancel.setLayoutParams(new LinearLayout.LayoutParams(0, dp(44), 1));
        cancel.setOnClickListener(v -> {
            if (builder.callback != null) {
                builder.callback.onCancel();
            }
            // Dismiss runs after onCancel, so the callback still sees the dialog showing.
            dismiss();
        });
        TextView confirm = text(buttons, builder.positiveText, 16, Color.parseColor("#1E88E5"));
        confirm.setLayoutParams(new LinearLayout.LayoutParams(0, dp(44), 1));
        confirm.setOnClickListener(v -> {
            if (builder.callback != null) {
                builder.callback.onConfirm(this);
            }
        });
        // An empty or unset negative text hides the cancel button entirely.
        cancel.setVisibility(TextUtils.isEmpty(builder.negativeText) ? View.GONE : View.VISIBLE);
        setContentView(layout);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private String linkUrl;
        private CharSequence linkText;
        private int iconRes;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private Callback callback;

        public Builder(Context context) {
            this.context = context;
            // The confirm label defaults to the platform's OK string until setPositiveText
            // replaces it.
            positiveText = context.getString(android.R.string.ok);
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        /** The page the link stands for; the callback's onLink opens it. */
        public Builder setLinkUrl(String linkUrl) {
            this.linkUrl = linkUrl;
            return this;
        }

        public Builder setLinkText(CharSequence linkText) {
            this.linkText = linkText;
            return this;
        }

        public Builder setIconRes(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setPositiveText(CharSequence text) {
            this.positiveText = text;
            return this;
        }

        public Builder setNegativeText(CharSequence text) {
            this.negativeText = text;
            return this;
        }

        public Builder setCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Builds the dialog from the current settings and shows it at once; afterwards only the
         * callback can still change, because the click handlers read it from the builder when
         * clicked.
         */
        public CommonDialog2 show() {
            CommonDialog2 dialog = new CommonDialog2(this);
            dialog.show();
            return dialog;
        }
    }
}
