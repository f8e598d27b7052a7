package com.pritarel.alphaeggprinter.ui.main.about;

import android.app.Dialog;

import com.pritarel.alphaeggprinter.widget.dialog.CommonDialog;

/**
 * Button listener handed to the confirm dialog shown after a download.
 */
class DialogCallback implements CommonDialog.ButtonListener {

	DialogCallback(DownloadCallback callback) {
	}

	@Override
	public void onConfirm(Dialog dialog) {

	}

	@Override
	public void onCancel(Dialog dialog) {

	}
}
