/*
 * Receives firmware download events for a PrinterOtaActivity and replays each one on its UI
 * thread. Start shows the loading dialog, and failure hides it and opens the update popup. Success
 * hides it and asks for confirmation through a DialogCallback, which keeps this object so it can
 * reach the activity.
 */
package com.pritarel.alphaeggprinter.ui.main.about;

import com.pritarel.alphaeggprinter.commons.download.DownloadListener;

class DownloadCallback implements DownloadListener {
	final PrinterOtaActivity activity;

	DownloadCallback(PrinterOtaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onStart() {
		activity.runOnUiThread(this::onDownloadStart);
	}

	@Override
	public void onProgress(int progress) {

	}

	@Override
	public void onSuccess(String path) {
		activity.runOnUiThread(() -> onDownloadSuccess(path));
	}

	@Override
	public void onFail() {
		activity.runOnUiThread(this::onDownloadFail);
	}

	private void onDownloadStart() {
		activity.getLoadingDialog().show("...");
	}

	private void onDownloadFail() {
		activity.getLoadingDialog().dismiss();
		PrinterOtaActivity.showUpdatePopup(activity, true);
	}

	private void onDownloadSuccess(String path) {
		activity.getLoadingDialog().dismiss();

		activity.showConfirmDialog(path, new DialogCallback(this));
	}
}
