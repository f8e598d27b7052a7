/*
 * Wraps one DialogHelper built for a given Activity and forwards alert, loading, progress and
 * toast requests to it. The tip and progress methods take their own Activity argument and swallow
 * any exception the helper throws, so a failed display is silent. By contrast, showDialog,
 * showTwoButtonDialog and showToast let exceptions propagate to the caller.
 */
package com.pritarel.alphaeggprinter.commons.base;

import android.app.Activity;
import android.content.DialogInterface;

public class UiMessageHelper {

	final static String TAG = "a";

	private DialogHelper dialogToast;
	private Activity activity;

	public UiMessageHelper(Activity activity) {
		this.activity = activity;
		// One helper is created per instance and reused by every method here.
		dialogToast = new DialogHelper(activity);
	}

	public void showDialog(String title, String message, String confirmText,
                           DialogInterface.OnClickListener confirmClick, String cancelText,
                           DialogInterface.OnClickListener cancelClick) {
		dialogToast.showAlert(title, message, confirmText, confirmClick,
				cancelText, cancelClick);
	}

	public void showTwoButtonDialog(String title, String message,
                                     String confirmText, DialogInterface.OnClickListener confirmClick,
                                     String cancelText, DialogInterface.OnClickListener cancelClick,
                                     Boolean isCancelable) {
		// isCancelable is a boxed Boolean passed through unchanged.
		dialogToast.showAlertWithCancel(title, message, confirmText,
				confirmClick, cancelText, cancelClick, isCancelable);
	}

	/**
	 * Same as dismiss; both dismiss through dismissDialogs.
	 */
	public void hideDialog() {
		dialogToast.dismissDialogs();
	}

	public void dismiss() {
		dialogToast.dismissDialogs();
	}

	/**
	 * Exposes the shared helper for calls this class does not wrap.
	 */
	public DialogHelper getHelper() {
		return dialogToast;
	}

	public void showTip(Activity activity, CharSequence message) {
		// Any exception is caught and dropped, so callers get no signal that the dialog failed to
		// show.
		try {
			dialogToast.showLoadingDialog(activity, message);
		} catch (Exception e) {
		}
	}


	public void showTipTimed(Activity activity, CharSequence message,
                                  long duration) {
		try {
			dialogToast.showTimedLoadingDialog(activity, message, duration);
		} catch (Exception e) {
		}
	}

	public void showProgress(Activity activity, CharSequence message,
                                  boolean cancelable) {
		try {
			dialogToast.showProgressDialog(activity, message, cancelable);
		} catch (Exception e) {
		}
	}

	public void showProgressTimed(Activity activity, CharSequence message,
                              boolean cancelable, long duration) {
		try {
			dialogToast.showTimedProgressDialog(activity, message, cancelable,
					duration);
		} catch (Exception e) {
		}
	}

	public void showToast(String message,int duration) {
		dialogToast.showToast(message,duration);
	}


}
