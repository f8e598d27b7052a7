/*
 * RxJava Observer for one request that turns the four Observer callbacks into onSuccess and
 * onFailure. onSubscribe may open a ProgressDialog on the activity's UI thread; onError and
 * onComplete close it. onNext passes each item to onSuccess, which forwards it to onResponse.
 * Failures from NetworkException keep their code, all others get -1, and the default onFailure
 * shows the message as a short toast.
 */
package com.pritarel.alphaeggprinter.commons.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.pritarel.alphaeggprinter.util.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of one request: shows an optional loading dialog, hands the reply to onSuccess and a
 * failure (with its code) to onFailure.
 */
public class ApiObserver<T> implements Observer<T> {

    private final Context context;
    private final boolean showLoading;
    private final String loadingText;
    /**
     * Set on the UI thread from onSubscribe and cleared by dismissLoading; it is null while no
     * dialog is shown.
     */
    private ProgressDialog loadingDialog;

    public ApiObserver(Context context, boolean showLoading) {
        this(context, showLoading, "");
    }

    public ApiObserver(Context context, boolean showLoading, String loadingText) {
        this.context = context;
        this.showLoading = showLoading;
        this.loadingText = loadingText;
    }

    public void onSuccess(T response) {
        onResponse(response);
    }

    /** The same as onSuccess, under the name some callers override. */
    public void onResponse(T response) {
    }

    /**
     * Subclasses override this to handle errors; by default it only toasts a non-null message.
     */
    public void onFailure(int code, String msg) {
        if (context != null && msg != null) {
            ToastUtils.showShortToast(context, msg);
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Only an Activity context that is not finishing gets a dialog; any other context gets
        // none, even with showLoading set.
        if (showLoading && context instanceof Activity && !((Activity) context).isFinishing()) {
            // Requests may be started from a worker thread; the dialog belongs to the UI thread.
            ((Activity) context).runOnUiThread(() -> loadingDialog = ProgressDialog.show(context, null, loadingText));
        }
    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public void onError(Throwable e) {
        // The dialog closes on failure too, before onFailure runs.
        dismissLoading();
        if (e instanceof NetworkException) {
            onFailure(((NetworkException) e).getCode(), e.getMessage());
        } else {
            // -1 marks any error that carries no code of its own.
            onFailure(-1, e.getMessage());
        }
    }

    @Override
    public void onComplete() {
        dismissLoading();
    }

    private void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        // Always cleared, so a second call does nothing.
        loadingDialog = null;
    }
}
