/*
 * Per-screen helper tied to one BaseActivity. It shows one toast dialog at a time, drives the
 * activity's loading dialog, toggles views and posts printer commands on the default EventBus. The
 * many show and loading methods are aliases that end in showToastDialog or showLoadingMessage with
 * a fixed type or message. It holds the activity, the current toast and two views; release drops
 * all of them, after which every method that needs the activity does nothing.
 */
package com.pritarel.alphaeggprinter.commons.base;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.pritarel.alphaeggprinter.widget.dialog.ToastDialog;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.functions.Consumer;

/**
 * A screen's helper for messages, the loading dialog and the printer commands. Released on pause and
 * re-created by {@link BaseActivity#getPresenter()} when used again.
 */
public class PrintPresenter {

    /**
     * Null after release; every use checks it first.
     */
    private BaseActivity activity;
    private ToastDialog toastDialog;
    private TextView heightHintView;
    private View targetView;

    private PrintPresenter(BaseActivity activity) {
        this.activity = activity;
    }

    public static PrintPresenter create(BaseActivity activity) {
        return new PrintPresenter(activity);
    }

    // ---- messages ----
    public void showToastDialog(String message, ToastDialog.Type type, Consumer<Dialog> onDismiss) {
        // Nothing is shown after release or while the activity is finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Only one toast shows at a time: a new message replaces the one already on screen.
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
        }
        ToastDialog.Builder builder = new ToastDialog.Builder(activity).setDuration(2000).setMessage(message).setType(type);
        if (onDismiss != null) {
            builder.setOnDismissListener(dialog -> {
                // accept may throw a checked exception; it is caught and logged through the
                // activity instead of escaping the dismiss listener.
                try {
                    onDismiss.accept((Dialog) dialog);
                } catch (Exception e) {
                    activity.logError(e.toString());
                }
            });
        }
        toastDialog = builder.show();
    }

    public void showToastDialog(String message, ToastDialog.Type type) {
        showToastDialog(message, type, null);
    }

    public void show(String message, ToastDialog.Type type) {
        showToastDialog(message, type);
    }

    public void showToast(String message, ToastDialog.Type type) {
        showToastDialog(message, type);
    }

    public void showTypedToast(String message, ToastDialog.Type type) {
        showToastDialog(message, type);
    }

    public void showMessage(String message, ToastDialog.Type type) {
        showToastDialog(message, type);
    }

    public void showToast(String message) {
        // Without an explicit type, showToast and showHint use WARN, while showMessage and
        // showSuccessToast use SUCCESS.
        showToastDialog(message, ToastDialog.Type.WARN);
    }

    public void showHint(String message) {
        showToastDialog(message, ToastDialog.Type.WARN);
    }

    public void showMessage(String message) {
        showToastDialog(message, ToastDialog.Type.SUCCESS);
    }

    public void showSuccessToast(String message) {
        showToastDialog(message, ToastDialog.Type.SUCCESS);
    }

    // ---- loading ----
    public void showLoadingMessage(String message) {
        if (activity != null && !activity.isFinishing()) {
            activity.getLoadingDialog().show(message);
        }
    }

    public void showLoading(String message) {
        showLoadingMessage(message);
    }

    public void showLoading() {
        // The empty string hides LoadingDialog's message line, leaving just the spinner.
        showLoadingMessage("");
    }

    public void hideLoading() {
        // Unlike showing, hiding has no finishing check, so it still runs while the activity
        // finishes.
        if (activity != null) {
            activity.getLoadingDialog().dismiss();
        }
    }

    public void dismissLoading() {
        hideLoading();
    }

    // ---- views ----
    public void showView(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public void hideView(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public void setHeightHintView(TextView view) {
        this.heightHintView = view;
    }

    public void setTargetView(View view) {
        this.targetView = view;
    }

    // ---- printer ----
    /** Hands a printer command (an event key) to the printer hub of the main screen. */
    public void sendCommand(String command) {
        // Needs no activity, so it still posts after release.
        EventBus.getDefault().post(command);
    }

    /** Drops what this screen holds on to: its dialogs and views. */
    public void disconnectAll() {
        if (toastDialog != null && toastDialog.isShowing()) {
            toastDialog.dismiss();
        }
        // Cleared so the presenter holds no dialog or view of the screen after this.
        toastDialog = null;
        heightHintView = null;
        targetView = null;
        // Also hides the loading dialog while the activity is still set.
        hideLoading();
    }

    public void pause() {
        // Pausing only hides the loading dialog; the toast and the views are kept.
        hideLoading();
    }

    public void release() {
        disconnectAll();
        // disconnectAll must run first, because its hideLoading call needs the activity.
        activity = null;
    }
}
