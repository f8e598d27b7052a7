/*
 * Shows a titled list of printer error messages, one line for each flag set on the builder, in a
 * dialog that a touch outside closes. The builder's four setters fill a fixed four-slot flag array
 * whose order matches the message array in the constructor. show() records when and that the
 * dialog was shown, in two static fields callers can read to throttle it. Closing the dialog by
 * any path reports it to the optional listener.
 */
package com.pritarel.alphaeggprinter.widget.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.widget.LinearLayout;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.BaseDialog;

/**
 * Lists the printer's error states reported by {@link com.pritarel.alphaeggprinter.ui.bt.BtPrinterConnection}
 * (first: out of paper, second: cover open, third: overheated, fourth: battery low).
 */
public class PrintErrorDialog extends BaseDialog {

    /** When the dialog was last shown (ms); callers show it at most every few seconds. */
    public static long lastShowTime = 0L;
    /**
     * Set to true by show(); shared by every instance, like lastShowTime.
     */
    public static boolean dialogShowing = false;

    public interface PrintErrorListener {
        void onDismiss(Dialog dialog);
    }

    private PrintErrorDialog(PrintErrorDialogBuilder builder) {
        super(builder.activity);
        setCanceledOnTouchOutside(true);
        LinearLayout layout = card(Color.WHITE);
        text(layout, builder.activity.getString(R.string.pt_error_title), 17, Color.parseColor("#E53935"));
        // Index i here matches errors[i], so the setters and this order must change together; for
        // example, calling only setThirdError(true) shows just the overheat line under the title.
        int[] messages = {R.string.pt_error_no_paper, R.string.pt_error_cover_open, R.string.pt_error_overheat, R.string.pt_error_low_battery};
        for (int i = 0; i < messages.length; i++) {
            if (builder.errors[i]) {
                text(layout, builder.activity.getString(messages[i]), 15, TEXT_COLOR);
            }
        }
        setContentView(layout);
        // The dismiss listener covers a touch outside, back and dismiss() alike, and passes this
        // dialog on to the listener.
        setOnDismissListener(d -> {
            if (builder.listener != null) {
                builder.listener.onDismiss(this);
            }
        });
    }

    public static class PrintErrorDialogBuilder {
        private final BaseActivity activity;
        /**
         * All flags start false, so a builder with no setter calls shows only the title.
         */
        private final boolean[] errors = new boolean[4];
        private PrintErrorListener listener;

        public PrintErrorDialogBuilder(BaseActivity activity) {
            this.activity = activity;
        }

        public PrintErrorDialogBuilder setFirstError(boolean error) {
            errors[0] = error;
            return this;
        }

        public PrintErrorDialogBuilder setSecondError(boolean error) {
            errors[1] = error;
            return this;
        }

        public PrintErrorDialogBuilder setThirdError(boolean error) {
            errors[2] = error;
            return this;
        }

        public PrintErrorDialogBuilder setFourthError(boolean error) {
            errors[3] = error;
            return this;
        }

        public PrintErrorDialogBuilder setListener(PrintErrorListener listener) {
            this.listener = listener;
            return this;
        }

        public BaseDialog show() {
            PrintErrorDialog dialog = new PrintErrorDialog(this);
            dialog.show();
            // The time is taken after show(), in milliseconds since the epoch.
            lastShowTime = System.currentTimeMillis();
            dialogShowing = true;
            return dialog;
        }
    }
}
