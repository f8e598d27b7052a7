/*
 * Shows and tracks the app's pop-ups for an activity: custom two-button, one-button, image and QR
 * dialogs built on one layout, loading and progress spinners, a system AlertDialog and a centered
 * toast. Each public show method hands its work to the activity's UI thread, where a private build
 * method first calls dismissDialogs and asks the top BaseActivity to do the same, then creates a
 * new Dialog and stores it in a static field. Because that field and the AlertDialog field are
 * static, every DialogHelper instance shares them, so any instance's dismissDialogs closes
 * whatever was shown last. Timed variants schedule a delayed close that runs only if the stored
 * dialog is still the one they showed.
 */
package com.pritarel.alphaeggprinter.commons.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.util.BitmapUtils;

import java.lang.ref.WeakReference;

/**
 * The static helpers cast their Activity to BaseActivity and use the helper from its
 * getDialogHelper, so they need a BaseActivity; the instance methods work with any Activity passed
 * to the constructor.
 */
public class DialogHelper {
    /**
     * A weak reference does not keep the activity alive; every public method checks get() for null
     * before posting work to its UI thread.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Replaced on each showToast call; only the most recent toast is held.
     */
    private Toast toast;

    public DialogHelper(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Static, so one custom or progress dialog is tracked for the whole app at a time; each build
     * method overwrites it, dismissDialogs sets it to null, and the timed closes compare against
     * it.
     */
    private static Dialog dialog;

    /**
     * Runs on the UI thread via showToast; inflates the custom toast layout, puts msg into its
     * android.R.id.message view and centers it on screen.
     */
    private void buildToast(String msg, int duration) {
        toast = new Toast(activityRef.get());
        View view = LayoutInflater.from(activityRef.get()).inflate(R.layout.view_transient_notification, null);
        TextView textView = view.findViewById(android.R.id.message);
        textView.setText(msg);
        toast.setView(view);
        toast.setDuration(duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Static like dialog; set only by buildAlertDialog and closed by dismissDialogs.
     */
    private static AlertDialog alertDialog;

    // ok ダイアログ
    public static void showOkDialog(Activity activity, String message) {
        // The empty title hides the title row in buildSimpleDialog, and the OK button's listener
        // calls dismissDialogs, so a tap closes the dialog; touching outside does not.
        BaseActivity baseActivity = (BaseActivity) activity;
        DialogHelper dialogHelper = baseActivity.getDialogHelper();
        dialogHelper.showSimpleDialog("", //
                message, //
                activity.getString(R.string.string_ok), //
                (v) -> dialogHelper.dismissDialogs(), //
                Boolean.FALSE);
    }

    // ok ダイアログ
    public static void showOkDialogWithListener(Activity activity, String message, View.OnClickListener okListener) {
        // The OK button runs only okListener, so the dialog stays open unless that listener calls
        // dismissDialogs or opens another dialog.
        BaseActivity baseActivity = (BaseActivity) activity;
        DialogHelper dialogHelper = baseActivity.getDialogHelper();
        dialogHelper.showSimpleDialog("", //
                message, //
                activity.getString(R.string.string_ok), //
                okListener, //
                Boolean.FALSE);
    }

    public static void showMessage(Activity activity, String message) {
        // Same dialog as showOkDialog.
        showOkDialog(activity, message);
    }

    /**
     * Delegates entirely to BaseActivity.showTipDialog.
     */
    public static void showTip(Activity activity, String message) {
        ((BaseActivity) activity).showTipDialog(activity, message);
    }

    // 時間ダイアログ
    public static void showTimedDialog(Activity activity, String message, long durationWithMillisecond) {
        BaseActivity baseActivity = (BaseActivity) activity;
        DialogHelper dialogHelper = baseActivity.getDialogHelper();
        // Passing an empty label with a null listener makes buildSimpleDialog hide the button row,
        // so this dialog has no buttons and is closed only by the timer below or by another dialog
        // or dismissDialogs call.
        dialogHelper.showSimpleDialog("", //
                message, //
                "", //
                null, //
                Boolean.FALSE);
        // Handler() binds to the calling thread's looper, so this must be called from a looper
        // thread. When it fires, dismissDialogs closes this dialog if the shared field still holds
        // it; a dialog shown later stays.
        Dialog timedDialog = dialog;
        new Handler().postDelayed(() -> {
            if (dialog == timedDialog) dialogHelper.dismissDialogs();
        }, durationWithMillisecond);
    }

    // カスタムダイアログ
    public static void showCustomDialog(Activity activity, String title, String message, String ok//
            , View.OnClickListener okClick, String cancel, View.OnClickListener cancelClick, Boolean cancelOnTouchOutside) {
        // Uses a fresh helper instead of the activity's own; since the dialog field is static, the
        // activity's helper can still dismiss this dialog. buildConfirmDialog does no BaseActivity
        // cast, so any Activity works here.
        DialogHelper dialogHelper = new DialogHelper(activity);
        dialogHelper.showConfirmDialog(title, message, ok, okClick, cancel, cancelClick, cancelOnTouchOutside);
    }

    // ローディングダイアログ
    public static void showProgress(Activity activity) {
        BaseActivity baseActivity = (BaseActivity) activity;
        DialogHelper dialogHelper = baseActivity.getDialogHelper();
        // Empty content hides the message text, cancelable false keeps the back key from closing
        // it, and no timer is set, so it stays until dismissDialogs or another dialog replaces it.
        dialogHelper.showProgressDialog(activity, "", false);
    }

    /**
     * Builds a platform AlertDialog whose body is a centered black TextView rather than the
     * builder's plain message; a null title, content or label leaves that part out.
     */
    private void buildAlertDialog(String title, String content, String positiveLabel//
            , final DialogInterface.OnClickListener positiveListener, String negativeLabel//
            , final DialogInterface.OnClickListener negativeListener, Boolean cancelOnTouchOutside) {
        if (activityRef == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
        if (title != null) builder.setTitle(title);
        if (content != null) {
            TextView textView = new TextView(activityRef.get());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(layoutParams);
            textView.setTextColor(Color.BLACK);
            // getDimension already returns pixels, so the size is set in the PX unit to avoid
            // scaling it a second time.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activityRef.get().getResources().getDimension(R.dimen.txt_size_18px));
            textView.setGravity(android.view.Gravity.CENTER);
            textView.setText(content);
            builder.setView(textView);
        }
        if (positiveLabel != null) builder.setPositiveButton(positiveLabel, positiveListener);
        if (negativeLabel != null) builder.setNegativeButton(negativeLabel, negativeListener);
        // builder.show() creates and shows the dialog in one step; keeping it in the static field
        // lets dismissDialogs close it later.
        alertDialog = builder.show();
        alertDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // The back key cannot cancel it; the platform buttons dismiss it after their listener
        // runs.
        alertDialog.setCancelable(false);
    }

    /**
     * Two-button dialog on the shared view_my_dialog layout; labels and listeners are applied only
     * when the label is non-null.
     */
    private void buildConfirmDialog(Boolean cancelOnTouchOutside, String title, String message, String positiveLabel//
            , View.OnClickListener positiveListener, String negativeLabel, View.OnClickListener negativeListener) {

        try {
            if (activityRef == null)
                return;

            // Called on the UI thread, dismissDialogs runs its body at once, so the old dialog is
            // closed and the field cleared before it is overwritten below; skipping this would
            // leave the previous dialog on screen with nothing tracking it.
            dismissDialogs();
            if (TopActivityHolder.getInstance().getActivity() instanceof BaseActivity) {
                ((BaseActivity)TopActivityHolder.getInstance().getActivity()).dismissDialogs();
            }
            dialog = new Dialog(activityRef.get(), R.style.MyDialog);
            dialog.setContentView(R.layout.view_my_dialog);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            window.setAttributes(wlp);
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            TextView dialogTitle;
            // Views are looked up after setContentView; before that findViewById on the dialog
            // finds nothing.
            TextView messageView = dialog.findViewById(R.id.dialog_content_tv);
            TextView okText = dialog.findViewById(R.id.dialog_ok_tv);
            TextView cancelText = dialog.findViewById(R.id.dialog_cancel_tv);
            // The title text and its divider are made visible only for a non-empty title; for null
            // or "" they keep the layout's own visibility.
            if (!TextUtils.isEmpty(title)) {
                dialogTitle = dialog.findViewById(R.id.dialog_title_tv);
                dialogTitle.setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.dialog_title_div_img).setVisibility(View.VISIBLE);
                dialogTitle.setText(title);
            }
            if (message != null) messageView.setText(message);
            // The click listener replaces any dismiss behavior, so the listener itself must close
            // the dialog if it should close.
            if (positiveLabel != null) {
                okText.setText(positiveLabel);
                okText.setOnClickListener(positiveListener);
            }
            if (negativeLabel != null) {
                cancelText.setText(negativeLabel);
                cancelText.setOnClickListener(negativeListener);
            }
            dialog.show();
        } catch (Exception e) {
            e.toString();
        }

    }

    /**
     * One-button variant: the cancel button and middle divider are always hidden, and the button
     * row appears only when a positive listener is given.
     */
    private void buildSimpleDialog(Boolean cancelOnTouchOutside, String title, String message, String positiveLabel//
            , View.OnClickListener positiveListener) {
        try {
            dismissDialogs();

            if (TopActivityHolder.getInstance().getActivity() instanceof BaseActivity) {
                ((BaseActivity)TopActivityHolder.getInstance().getActivity()).dismissDialogs();
            }
            dialog = new Dialog(activityRef.get(), R.style.MyDialog);
            dialog.setContentView(R.layout.view_my_dialog);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            window.setAttributes(wlp);
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            TextView messageView = dialog.findViewById(R.id.dialog_content_tv);
            TextView okText = dialog.findViewById(R.id.dialog_ok_tv);
            LinearLayout btnLayout = dialog.findViewById(R.id.dialog_bts);
            ImageView splitImage = dialog.findViewById(R.id.dialog_bts_img);
            ImageView cancelImage = dialog.findViewById(R.id.dialog_middle_tv);
            TextView cancelText = dialog.findViewById(R.id.dialog_cancel_tv);
            TextView dialogTitle = dialog.findViewById(R.id.dialog_title_tv);
            // Unlike buildConfirmDialog, an empty title explicitly sets the title text to GONE.
            if (!TextUtils.isEmpty(title)) {
                dialogTitle.setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.dialog_title_div_img).setVisibility(View.VISIBLE);
                dialogTitle.setText(title);
            } else {
                dialogTitle.setVisibility(View.GONE);
            }
            if (message != null) messageView.setText(message);
            if (positiveLabel != null) {
                okText.setText(positiveLabel);
                okText.setOnClickListener(positiveListener);
            }
            // Visibility depends on the listener, not the label: showTimedDialog passes "" and
            // null, so the row and its divider hide; showOkDialog passes a listener, so they show.
            if(positiveListener == null){
                splitImage.setVisibility(View.GONE);
                btnLayout.setVisibility(View.GONE);
            }else{
                splitImage.setVisibility(View.VISIBLE);
                btnLayout.setVisibility(View.VISIBLE);
            }
            cancelText.setVisibility(View.GONE);
            cancelImage.setVisibility(View.GONE);
            dialog.show();
        } catch (Exception e) {
            e.toString();
        }

    }

    /**
     * Same layout as the confirm dialog, with an optional drawable shown in place of the message
     * text.
     */
    private void buildImageDialog(Boolean cancelOnTouchOutside, String title, String message, int imageResource, String positiveLabel//
            , View.OnClickListener positiveListener, String negativeLabel, View.OnClickListener negativeListener) {

        if (activityRef == null)
            return;

        dismissDialogs();
        if (TopActivityHolder.getInstance().getActivity() instanceof BaseActivity) {
            ((BaseActivity)TopActivityHolder.getInstance().getActivity()).dismissDialogs();
        }
        dialog = new Dialog(activityRef.get(), R.style.MyDialog);
        dialog.setContentView(R.layout.view_my_dialog);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(wlp);
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        TextView messageView = dialog.findViewById(R.id.dialog_content_tv);
        TextView okText = dialog.findViewById(R.id.dialog_ok_tv);
        TextView cancelText = dialog.findViewById(R.id.dialog_cancel_tv);

        // Checks null only, so an empty-string title still makes the title row and divider visible
        // here.
        if (title != null) {
            TextView dialogTitle = dialog.findViewById(R.id.dialog_title_tv);
            dialogTitle.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.dialog_title_div_img).setVisibility(View.VISIBLE);
            dialogTitle.setText(title);
        }
        if (message != null) messageView.setText(message);

        // Zero is never a valid resource id, so it means "no image"; otherwise the image view and
        // its divider replace the message view.
        if (imageResource != 0) {
            ImageView imageView = dialog.findViewById(R.id.dialog_content_img);
            messageView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.dialog_content_div_img).setVisibility(View.VISIBLE);
            imageView.setImageResource(imageResource);
        }

        if (positiveLabel != null) {
            okText.setText(positiveLabel);
            okText.setOnClickListener(positiveListener);
        }
        if (negativeLabel != null) {
            cancelText.setText(negativeLabel);
            cancelText.setOnClickListener(negativeListener);
        }
        // Only show() is guarded here; a failure in the setup above propagates to the
        // runOnUiThread caller.
        try {
            dialog.show();
        } catch (Exception e) {
            e.toString();
        }

    }

    /**
     * Like buildImageDialog, but the picture is a bitmap made from qrUrl instead of a drawable
     * resource.
     */
    private void buildQrDialog(Boolean cancelOnTouchOutside, String title, String message, String qrUrl, String positiveLabel//
            , View.OnClickListener positiveListener, String negativeLabel, View.OnClickListener negativeListener) {

        try {
            if (activityRef == null)
                return;

            dismissDialogs();
            if (TopActivityHolder.getInstance().getActivity() instanceof BaseActivity) {
                ((BaseActivity)TopActivityHolder.getInstance().getActivity()).dismissDialogs();
            }
            dialog = new Dialog(activityRef.get(), R.style.MyDialog);
            dialog.setContentView(R.layout.view_my_dialog);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            window.setGravity(Gravity.CENTER);
            window.setAttributes(wlp);
            dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
            TextView messageView = dialog.findViewById(R.id.dialog_content_tv);
            TextView okText = dialog.findViewById(R.id.dialog_ok_tv);
            TextView cancelText = dialog.findViewById(R.id.dialog_cancel_tv);

            if (title != null) {
                TextView dialogTitle = dialog.findViewById(R.id.dialog_title_tv);
                dialogTitle.setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.dialog_title_div_img).setVisibility(View.VISIBLE);
                dialogTitle.setText(title);
            }
            if (message != null) messageView.setText(message);

            if (qrUrl != null) {
                ImageView imageView = dialog.findViewById(R.id.dialog_content_img);
                messageView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                dialog.findViewById(R.id.dialog_content_div_img).setVisibility(View.VISIBLE);
                // The bitmap comes from BitmapUtils.createBitmap with the sizes 200 and 300;
                // whatever it throws is caught below and the dialog is not shown.
                Bitmap bitmap = BitmapUtils.createBitmap(qrUrl, 200, 300);
                imageView.setImageBitmap(bitmap);
            }

            if (positiveLabel != null) {
                okText.setText(positiveLabel);
                okText.setOnClickListener(positiveListener);
            }
            if (negativeLabel != null) {
                cancelText.setText(negativeLabel);
                cancelText.setOnClickListener(negativeListener);
            }

                dialog.show();
        } catch (Exception e) {
            e.toString();
        }

    }

    /**
     * Shows the spinner dialog with its spinner view hidden, cancelable by the back key, and
     * closes it after a fixed delay.
     */
    private void buildLoadingDialog(Context context, CharSequence content) {
        try {
        dismissDialogs();

        if (TopActivityHolder.getInstance().getActivity() instanceof BaseActivity) {
            ((BaseActivity)TopActivityHolder.getInstance().getActivity()).dismissDialogs();
        }
        // dismissDialogs has normally just cleared the field, so a new dialog is built; a
        // still-set field is reused with its existing layout.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.Custom_Progress);
            dialog.setTitle("");
            dialog.setContentView(R.layout.progress_custom);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            WindowManager.LayoutParams wlp2 = dialog.getWindow().getAttributes();
            // dimAmount 0.2 darkens the screen behind only lightly; the gravity set on params
            // above changes the same attributes object that is stored here.
            wlp2.dimAmount = 0.2f;
            dialog.getWindow().setAttributes(wlp2);
        }
        if (TextUtils.isEmpty(content)) {
            dialog.findViewById(R.id._message).setVisibility(View.GONE);
        } else {
            TextView messageView = dialog.findViewById(R.id._message);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(content);
        }
        // Hides the spinner view, so only the message (if any) shows.
        dialog.findViewById(R.id.spinnerImageView).setVisibility(View.GONE);
        dialog.setCancelable(true);
        dialog.show();
        // The delayed close needs BaseActivity's message handler, so the context passed in must be
        // a BaseActivity.
        BaseActivity baseActivity = (BaseActivity) context;
        // The loading dialog closes itself after 1000 ms, unless a dialog shown later has taken
        // its place; that one stays.
        Dialog loadingDialog = dialog;
        baseActivity.getOrCreateMessageHandler().runDelayed(() -> {
            if (dialog == loadingDialog) dismissDialogs();
        }, 1000);
        } catch (Exception e) {
            e.toString();
        }

    }

    /**
     * Like buildLoadingDialog, but always creates a new dialog and closes it after the given
     * delay.
     */
    private void buildTimedLoadingDialog(Context context, CharSequence content, long durationInMillisecond) {
        try {
        // Closes a showing tracked dialog directly before dismissDialogs; dismissDialogs then
        // finds it not showing, skips dismiss and clears the field.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog.dismiss();
        }
        dismissDialogs();

        if (TopActivityHolder.getInstance().getActivity() instanceof BaseActivity) {
            ((BaseActivity)TopActivityHolder.getInstance().getActivity()).dismissDialogs();
        }
            dialog = new Dialog(context, R.style.Custom_Progress);
            dialog.setTitle("");
            dialog.setContentView(R.layout.progress_custom);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            WindowManager.LayoutParams wlp2 = dialog.getWindow().getAttributes();
            wlp2.dimAmount = 0.2f;
            dialog.getWindow().setAttributes(wlp2);
        if (TextUtils.isEmpty(content)) {
            dialog.findViewById(R.id._message).setVisibility(View.GONE);
        } else {
            TextView messageView = dialog.findViewById(R.id._message);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(content);
        }
        dialog.findViewById(R.id.spinnerImageView).setVisibility(View.GONE);
        dialog.setCancelable(true);
        dialog.show();
        // Object.toString includes the identity hash code, so the string marks this instance; the
        // delayed check compares it to whatever the field holds then.
        String tag = dialog.toString();
        BaseActivity baseActivity = (BaseActivity) context;
        // When the timer fires, the dialog is dismissed and the field cleared only if the same
        // dialog is still stored and showing; if a newer dialog took its place, the strings differ
        // and it is left alone.
        baseActivity.getOrCreateMessageHandler().runDelayed((() -> {
            if (dialog != null && dialog.isShowing()) {
                if (dialog.toString().equals(tag)) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }), durationInMillisecond);
        } catch (Exception e) {
            e.toString();
        }


    }

    /**
     * Spinner dialog that keeps its spinner visible, takes its cancelable flag from the caller and
     * closes itself after durationInMillisecond using the same toString match as
     * buildTimedLoadingDialog.
     */
    private void buildTimedProgressDialog(Context context, CharSequence content, boolean cancelable, long durationInMillisecond) {
        try {
        dismissDialogs();

        if (TopActivityHolder.getInstance().getActivity() instanceof BaseActivity) {
            ((BaseActivity)TopActivityHolder.getInstance().getActivity()).dismissDialogs();
        }
            dialog = new Dialog(context, R.style.Custom_Progress);
            dialog.setTitle("");
            dialog.setContentView(R.layout.progress_custom);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            WindowManager.LayoutParams wlp2 = dialog.getWindow().getAttributes();
            wlp2.dimAmount = 0.2f;
            dialog.getWindow().setAttributes(wlp2);
        if (TextUtils.isEmpty(content)) {
            dialog.findViewById(R.id._message).setVisibility(View.GONE);
        } else {
            TextView messageView = dialog.findViewById(R.id._message);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(content);
        }
        // With cancelable true the back key closes it early; the timer then sees it no longer
        // showing and does nothing.
        dialog.setCancelable(cancelable);
        dialog.show();
        String tag = dialog.toString();
        BaseActivity baseActivity = (BaseActivity) context;
        baseActivity.getOrCreateMessageHandler().runDelayed((() -> {
            if (dialog != null && dialog.isShowing()) {
                if (dialog.toString().equals(tag)) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }), durationInMillisecond);
        } catch (Exception e) {
            e.toString();
        }

    }

    /**
     * Spinner dialog with no timer: it stays until dismissDialogs or another dialog replaces it.
     */
    private void buildProgressDialog(Context context, CharSequence content, boolean cancelable) {
        try {
        dismissDialogs();

        if (TopActivityHolder.getInstance().getActivity() instanceof BaseActivity) {
            ((BaseActivity)TopActivityHolder.getInstance().getActivity()).dismissDialogs();
        }
        // As in buildLoadingDialog, the field is normally empty after dismissDialogs, so a new
        // dialog is built.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.Custom_Progress);
            dialog.setTitle("");
            dialog.setContentView(R.layout.progress_custom);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            WindowManager.LayoutParams wlp2 = dialog.getWindow().getAttributes();
            wlp2.dimAmount = 0.2f;
            dialog.getWindow().setAttributes(wlp2);
        }
        if (TextUtils.isEmpty(content)) {
            dialog.findViewById(R.id._message).setVisibility(View.GONE);
        } else {
            TextView messageView = dialog.findViewById(R.id._message);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(content);
        }
        dialog.setCancelable(cancelable);
        dialog.show();
        } catch (Exception e) {
            e.toString();
        }

    }

    // public method
    public void showConfirmDialog(final String title, final String message, final String positiveLabel//
            , final View.OnClickListener positiveListener, final String negativeLabel//
            , final View.OnClickListener negativeListener, final Boolean cancelOnTouchOutside) {
        // Activity.runOnUiThread runs the build at once when already on the UI thread and posts it
        // otherwise; if the activity has been collected the call is silently skipped.
        if (activityRef != null && activityRef.get() != null)
            activityRef.get().runOnUiThread(() -> buildConfirmDialog(cancelOnTouchOutside, title, message, positiveLabel//
                    , positiveListener, negativeLabel, negativeListener));
    }

    /**
     * Delegates to buildSimpleDialog on the UI thread; a null positiveListener hides the button
     * row.
     */
    public void showSimpleDialog(final String title, final String message, final String positiveLabel//
            , final View.OnClickListener positiveListener, final Boolean cancelOnTouchOutside) {
        if (activityRef != null && activityRef.get() != null)
            activityRef.get().runOnUiThread(() -> buildSimpleDialog(cancelOnTouchOutside, title, message, positiveLabel//
                    , positiveListener));
    }

    /**
     * Pass 0 as imageResource to show the message text instead of an image.
     */
    public void showImageDialog(final String title, final String message, final int imageResource//
            , final String positiveLabel, final View.OnClickListener positiveListener//
            , final String negativeLabel, final View.OnClickListener negativeListener//
            , final Boolean cancelOnTouchOutside) {
        if (activityRef != null && activityRef.get() != null)
            activityRef.get().runOnUiThread(() -> buildImageDialog(cancelOnTouchOutside, title, message, imageResource//
                    , positiveLabel, positiveListener, negativeLabel, negativeListener));
    }

    /**
     * A null qrUrl leaves the message text in place of the image.
     */
    public void showQrDialog(final String title, final String message, final String qrUrl//
            , final String positiveLabel, final View.OnClickListener positiveListener//
            , final String negativeLabel, final View.OnClickListener negativeListener//
            , final Boolean cancelOnTouchOutside) {
        if (activityRef != null && activityRef.get() != null)
            activityRef.get().runOnUiThread(() -> buildQrDialog(cancelOnTouchOutside, title, message, qrUrl//
                    , positiveLabel, positiveListener, negativeLabel, negativeListener));
    }

    /**
     * context is used to build the dialog and is cast to BaseActivity for the timer, while
     * activityRef only supplies the UI thread.
     */
    public void showLoadingDialog(Context context, @NonNull CharSequence content) {
        if (activityRef != null && activityRef.get() != null)
            activityRef.get().runOnUiThread(()->buildLoadingDialog(context, content));
    }

    /**
     * The dialog closes after durationInMillisecond unless a newer dialog has replaced it.
     */
    public void showTimedLoadingDialog(Context context, @NonNull CharSequence content, long durationInMillisecond) {
        if (activityRef != null && activityRef.get() != null)
            activityRef.get().runOnUiThread(()->buildTimedLoadingDialog(context, content, durationInMillisecond));
    }

    // setCancelable(false) or (true) for loading dialog
    public void showProgressDialog(Context context, CharSequence content, boolean cancelable) {
        // cancelable controls only the back key; touching outside is left at the style's setting.
        if (activityRef != null && activityRef.get() != null)
            activityRef.get().runOnUiThread(()->buildProgressDialog(context, content, cancelable));
    }

    /**
     * Same as showProgressDialog plus a delayed close after durationInMillisecond.
     */
    public void showTimedProgressDialog(Context context, CharSequence content, boolean cancelable, long durationInMillisecond) {
        if (activityRef != null && activityRef.get() != null)
            activityRef.get().runOnUiThread(() -> buildTimedProgressDialog(context, content, cancelable, durationInMillisecond));
    }

    /**
     * duration is passed unchanged to Toast.setDuration, so it should be Toast.LENGTH_SHORT or
     * Toast.LENGTH_LONG.
     */
    public void showToast(String msg, int duration) {
        if (activityRef != null && activityRef.get() != null)
            activityRef.get().runOnUiThread(() -> buildToast(msg, duration));
    }

    public void showAlert(String title, String content, String positiveLabel, final DialogInterface.OnClickListener positiveListener//
            , String negativeLabel, final DialogInterface.OnClickListener negativeListener) {
        // Touching outside does not close the alert.
        showAlertWithCancel(title, content, positiveLabel, positiveListener, negativeLabel, negativeListener, Boolean.FALSE);
    }

    public void showAlertWithCancel(String title, String content, String positiveLabel//
            , final DialogInterface.OnClickListener positiveListener//
            , String negativeLabel, final DialogInterface.OnClickListener negativeListener, Boolean cancelOnTouchOutside) {
        // Called before posting the build so the old dialogs close first; when called off the UI
        // thread both steps are posted in this order.
        dismissDialogs();

        if (activityRef != null && activityRef.get() != null)
            activityRef.get().runOnUiThread(() -> buildAlertDialog(title, content, positiveLabel//
                    , positiveListener, negativeLabel, negativeListener, cancelOnTouchOutside));
    }

    public void showDialog(final String title, final String message, final String positiveLabel//
            , final View.OnClickListener positiveListener, final String negativeLabel//
            , final View.OnClickListener negativeListener, final Boolean cancelOnTouchOutside) {
        // Identical to showConfirmDialog.
        showConfirmDialog(title, message, positiveLabel, positiveListener, negativeLabel, negativeListener, cancelOnTouchOutside);
    }

    public void dismiss() {
        // Identical to dismissDialogs.
        dismissDialogs();
    }

    /**
     * Closes the tracked AlertDialog and custom dialog on the UI thread; since the fields are
     * static, this closes dialogs created by any helper instance.
     */
    public void dismissDialogs() {
        if (activityRef != null && activityRef.get() != null) {
            activityRef.get().runOnUiThread(() -> {
                // The AlertDialog field is cleared only in the finally below, which runs only when
                // the dialog field is also set.
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
                if (dialog != null) {
                    try {
                        // A dialog already closed, for example by the back key, is not dismissed
                        // again, but the fields are still cleared.
                        if (dialog.isShowing()) {
                            // Only the progress layout has this view; for other dialogs the lookup
                            // returns null and this step is skipped.
                            ProgressBar progressBar = dialog.findViewById(R.id.spinnerImageView);
                            if(progressBar != null){
                                progressBar.clearAnimation();
                                progressBar.setIndeterminateDrawable(null);
                            }
                            // The dialog's context wraps the context it was built with; the base
                            // context is that original activity, checked so dismiss is not called
                            // on a window whose activity is finishing or destroyed.
                            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
                            if(context instanceof Activity && (((Activity) context).isFinishing() || ((Activity) context).isDestroyed()))
                                return;
                            // When the check above returns early, the dialog is not dismissed, but
                            // the finally still clears both fields.
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        e.toString();
                    } finally {
                        // Clearing both fields here means later build methods start fresh and
                        // pending timed closes find no matching dialog.
                        alertDialog = null;
                        dialog = null;
                    }
                }
            });
        }
    }
}
