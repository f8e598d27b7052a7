/*
 * Handles the buttons of the dialog shown after a firmware download. Confirming opens the update
 * popup of the PrinterOtaActivity reached through the given DownloadCallback. Cancelling deletes
 * whatever is at that activity's filePath.
 */
package com.pritarel.alphaeggprinter.ui.main.about;

import android.app.Dialog;

import com.pritarel.alphaeggprinter.util.FileUtils;
import com.pritarel.alphaeggprinter.widget.dialog.CommonDialog;

import java.io.File;

class DialogCallback implements CommonDialog.ButtonListener {
	private final DownloadCallback callback;

	DialogCallback(DownloadCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onConfirm(Dialog dialog) {
		PrinterOtaActivity.showUpdatePopup(callback.activity, true);
	}

	@Override
	public void onCancel(Dialog dialog) {
		FileUtils.getInstance().deleteRecursively(new File(PrinterOtaActivity.getFilePath(callback.activity)));
	}
}
