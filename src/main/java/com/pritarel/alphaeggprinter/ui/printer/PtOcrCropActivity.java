/*
 * Lets the user crop a picture given by file path and send the cropped area to an OCR service.
 * initData reads the type and path from the intent and decodes the file, scaled against the screen
 * width, on a worker thread, then shows it with a starting crop rectangle. Done saves the crop
 * asynchronously through CropImageView. Its completion callback passes the cropped bitmap to
 * recognizeText, but only for type 5003. recognizeText uploads the bitmap as Base64 through
 * OcrHelper and opens the result screen with the extracted text. ocrInProgress drops overlapping
 * uploads, and recognizedText caches the last result until the crop window changes.
 */
package com.pritarel.alphaeggprinter.ui.printer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.XunFeiOcr;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.DialogHelper;
import com.pritarel.alphaeggprinter.commons.network.ApiObserver;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.printer.errorsearch.PrinterFtErrorYdGeOcrResultActivity;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.util.FileUtils;
import com.pritarel.alphaeggprinter.util.OcrHelper;
import com.pritarel.alphaeggprinter.util.ScreenUtil;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.widget.dialog.ToastDialog;
import com.pritarel.alphaeggprinter.widget.printeredit.crop.CropImageOptions;
import com.pritarel.alphaeggprinter.widget.printeredit.crop.CropImageView;

import java.io.File;
import java.io.IOException;

import databinding.ActivityPtOcrCropBinding;

public class PtOcrCropActivity extends BaseActivity<ActivityPtOcrCropBinding> implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

	public static final String CROP_EDIT_ADD_ACTION = "PT_CROP_EDIT_ADD";
	private CropImageOptions cropOptions;
	/**
	 * Taken from the "DO_TYPE" extra; only 5003 leads to OCR after cropping.
	 */
	private int doType = 5000;
	private Uri imageUri;


	private Rect cropRect;

	private Bitmap originalBitmap;
	/**
	 * Last OCR text, reused by recognizeText and cleared whenever the crop window changes.
	 */
	private String recognizedText;
	private boolean ocrInProgress = false;

	private boolean isCropping = false;

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	public int getTitleRes() {
		return 0;
	}

	@Override
	public void initData() {
		doType = getIntent().getIntExtra("DO_TYPE", 5000);
		fromAlbum = getIntent().getBooleanExtra("DO_TYPE_FROM_ALBUM", false);

		// Only the fields set here change; save format, quality, output size and noOutputImage
		// keep the CropImageOptions values used in saveCroppedImage.
		cropOptions = new CropImageOptions();
		cropOptions.guidelines = CropImageView.Guidelines.ON_TOUCH;
		cropOptions.cropShape = CropImageView.CropShape.RECTANGLE;
		cropOptions.initialCropWindowPaddingRatio = 0.16F;
		cropOptions.showCropOverlay = true;
		cropOptions.autoZoomEnabled = true;
		cropOptions.allowRotation = false;
		cropOptions.allowFlipping = false;
		cropOptions.allowCounterRotation = false;

		String imgPath = this.getIntent().getStringExtra("imgPath");
		// Decoding runs off the UI thread while a loading dialog shows.
		if (!TextUtils.isEmpty(imgPath)) {
			this.imageUri = Uri.fromFile(new File(imgPath));
			binding.cropImageView.setVisibility(View.VISIBLE);
			binding.cropImageView.setAutoZoomEnabled(false);
			getPresenter().showLoading();
			ThreadUtils.execute(() -> loadSourceImage(imgPath));
			binding.cropImageView.setOnCropWindowChangedListener(this::onCropWindowChanged);
		} else {
			this.onBackPressed();
		}
	}

	/**
	 * A failed decode only hides the loader and leaves the crop view empty.
	 */
	private void loadSourceImage(String imgPath) {
		originalBitmap = BitmapUtils.decodeScaledBitmap(imgPath, ScreenUtil.getScreenWidth(activity));
		if (originalBitmap == null) {
			runOnUiThread(this::dismissLoading);
			return;
		}
		originalBitmap = BitmapUtils.toDisplayBitmap(originalBitmap);
		runOnUiThread(this::showCropView);
	}

	private void onCropWindowChanged() {
		// 裁剪区域变化后，之前的识别结果失效
		recognizedText = null;
	}

	@SuppressLint("CheckResult")
	@Override
	public void bindEvents() {
		throttleClicksById(R.id.pt_ocr_top_back).subscribe(this::onBackClicked);
		throttleClicksById(R.id.pt_ocr_top_done).subscribe(this::onDoneClicked);
	}

	@Override
	public ActivityPtOcrCropBinding createBinding() {
		return ActivityPtOcrCropBinding.inflate(getLayoutInflater());
	}

	/**
	 * finishWithCancel already finishes, so finish is called twice here.
	 */
	private void onBackClicked(Object o) throws Exception {
		finishWithCancel();
		finish();
	}

	private void onDoneClicked(Object o) throws Exception {
		saveCroppedImage();
	}

	/**
	 * Any compress format other than JPEG or PNG gets a ".webp" name, and a temp-file failure is
	 * rethrown unchecked; the save result arrives in onCropImageComplete.
	 */
	private void saveCroppedImage() {
		Uri saveUri = null;
		// When cropOptions.noOutputImage is set, the screen finishes without cropping. Otherwise the output
		// goes to outputUri, or to a new cache temp file.
		if (!this.cropOptions.noOutputImage) {
			if (this.cropOptions.outputUri != null && !this.cropOptions.outputUri.equals(Uri.EMPTY)) {
				saveUri = this.cropOptions.outputUri;
			} else {
				try {
					String ext;
					Bitmap.CompressFormat compressFormat = this.cropOptions.outputCompressFormat;
					if (compressFormat == Bitmap.CompressFormat.JPEG) {
						ext = ".jpg";
					} else if (compressFormat == Bitmap.CompressFormat.PNG) {
						ext = ".png";
					} else {
						ext = ".webp";
					}
					saveUri = Uri.fromFile(File.createTempFile("cropped", ext, getCacheDir()));
				} catch (IOException e) {
					throw new RuntimeException("Failed to create temp file for output image", e);
				}
			}
			CropImageView cropImageView = this.binding.cropImageView;
			CropImageOptions options = this.cropOptions;
			cropImageView.saveCroppedImageAsync(saveUri, options.outputCompressFormat, options.outputCompressQuality, options.outputRequestWidth, options.outputRequestHeight, options.outputRequestSizeOptions);
		} else {
			finish();
		}
	}

	private void recognizeBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			ThreadUtils.execute(() -> doRecognize(bitmap));
		} else {
			logError("图片为空--->>>>");
		}
	}

	private void doRecognize(Bitmap croppedBitmap) {
		recognizeText(croppedBitmap);
	}

	private void dismissLoading() {
		getPresenter().hideLoading();
	}

	/**
	 * Starting crop from a 1080×1400 image rect at 0,0 is 270,100 to 810,1300: the middle half
	 * horizontally, 100 px in from the top and bottom.
	 */
	private void showCropView() {
		binding.cropImageView.setImageBitmap(originalBitmap);
		getPresenter().hideLoading();

		Rect imageRect = binding.cropImageView.getWholeImageRect();
		if (imageRect == null) {
			return;
		}
		cropRect = new Rect(
				imageRect.width() / 4,
				imageRect.top + 100,
				imageRect.width() * 3 / 4,
				imageRect.bottom - 100
		);
		binding.cropImageView.setCropRect(cropRect);
	}

	/**
	 * Applies the configured starting rectangle and rotation only when they are set; a load error
	 * cancels the screen.
	 */
	@Override
	public void onSetImageUriComplete(Exception error) {
		if (error == null) {
			if (this.cropOptions.initialCropWindowRectangle != null) {
				this.binding.cropImageView.setCropRect(this.cropOptions.initialCropWindowRectangle);
			}

			if (this.cropOptions.initialRotation > -1) {
				this.binding.cropImageView.setRotatedDegrees(this.cropOptions.initialRotation);
			}
		} else {
			this.finishWithCancel();
		}

	}

	/**
	 * Sets RESULT_CANCELED before finishing and removes the temp photo.
	 */
	protected void finishWithCancel() {
		setResult(RESULT_CANCELED);
		deleteTempPhoto();
		finish();
	}

	private void deleteTempPhoto() {
		try {
			// 拍照临时文件删除
			String imgPath = this.getIntent().getStringExtra("imgPath");
			if (!TextUtils.isEmpty(imgPath)) {
				// Only paths under the app folder whose names start with "Le_" are deleted; other
				// files are left alone.
				if (imgPath.contains(FileUtils.getAlphaEggDir() + File.separator + "Le_")) {
					FileUtils.getInstance().deleteRecursively(new File(imgPath));
				}
			}
		} catch (Exception e) {
			logError("deletealphaeggprinterPhoto--->>>>" + e.toString());
		}
	}

	private boolean fromAlbum;

	/**
	 * System back does nothing; the screen is left through the top back button.
	 */
	@Override
	@SuppressLint("MissingSuperCall")
	public void onBackPressed() {}

	/**
	 * The listeners exist only between onStart and onStop, so a crop finishing after onStop is not
	 * delivered here.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		binding.cropImageView.setOnSetImageUriCompleteListener(this);
		binding.cropImageView.setOnCropImageCompleteListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		binding.cropImageView.setOnSetImageUriCompleteListener(null);
		binding.cropImageView.setOnCropImageCompleteListener(null);
	}

	@Override
	public void onCropImageComplete(CropImageView.CropResult result) {
		// Reads the cropped image from the view itself rather than from result.
		Bitmap bitmap = binding.cropImageView.getCroppedImage();
		if (bitmap == null) {
			return;
		}
		if (doType == 5003) {
			recognizeBitmap(bitmap);
		}
	}

	private void showNoImageError() {
		activity.showProgressDialog(activity, getString(R.string.homePicDetail_at_picinfos_error_hint), false);
	}

	private void showExistingResult() {
		dismissDialogs();
		openOcrResult(recognizedText);
	}

	private void showRecognizing() {
		showProgressDialog(activity, "", false);
	}

	/**
	 * The text is passed to the result screen through the static Constant.OCR_TEXT, not as an
	 * intent extra; empty text shows a 2-second tip instead.
	 */
	private void openOcrResult(String text) {
		if (TextUtils.isEmpty(text)) {
			showTipDialogTimed(activity, getString(R.string.pt_error_search_yd_reco_error), 2000);
		}
		else {
			Intent intent = new Intent(activity, PrinterFtErrorYdGeOcrResultActivity.class);
			Constant.OCR_TEXT = text;
			activity.startActivity(intent);
		}
	}

	/**
	 * 调用讯飞OCR识别图片文字
	 */
	private void recognizeText(Bitmap bitmap) {
		// Empty bitmaps show an error, a running upload makes new requests drop out, and cached
		// text is shown without uploading.
		if (bitmap == null || bitmap.getWidth() * bitmap.getHeight() == 0) {
			activity.runOnUiThread(this::showNoImageError);
			return;
		}
		if (ocrInProgress) {
			return;
		}

		// 已有识别结果时直接展示
		if (!TextUtils.isEmpty(recognizedText)) {
			getOrCreateMessageHandler().post(this::showExistingResult);
			return;
		}

		// Set before the upload and cleared in both onSuccess and onOcrError.
		ocrInProgress = true;

		getOrCreateMessageHandler().post(this::showRecognizing);
		// 调用讯飞OCR上传图片
		String imageBase64 = BitmapUtils.encodeToString(bitmap);

		// An empty result is cached too, but the cache check uses isEmpty, so the next Done
		// uploads again.
		new OcrHelper(true).uploadOcrImage(imageBase64, new ApiObserver<XunFeiOcr>(activity, true, "...") {
			@Override
			public void onFailure(int responseCode, String responseStr) {
				super.onFailure(responseCode, responseStr);
				onOcrError(responseCode, responseStr);
			}

			@Override
			public void onSuccess(XunFeiOcr data) {
				dismissDialogs();
				// 提取文字
				String text = OcrHelper.extractText(data);
				ocrInProgress = false;
				recognizedText = text;
				// The result is shown only while the activity is not finishing; recognizedText is
				// kept either way.
				if (PtOcrCropActivity.this.activity != null && !PtOcrCropActivity.this.activity.isFinishing()) {
					PtOcrCropActivity.this.activity.runOnUiThread(() -> showOcrSuccess(text));
				}
			}

			private void showOcrSuccess(String text) {
				dismissDialogs();
				if (!TextUtils.isEmpty(text)) {
					openOcrResult(text);
				}
				else {
					getPresenter().showToast(getString(R.string.pt_error_search_yd_geocr_fail_hint), ToastDialog.Type.WARN);
				}
			}

			private void onOcrError(int code, String msg) {
				ocrInProgress = false;
				getOrCreateMessageHandler().post(() -> showOcrFailure(code, msg));
			}

			private void showOcrFailure(int code, String msg) {
				dismissDialogs();
				// Code 0 shows a generic failure hint; other codes show the code joined directly
				// to the message.
				if (code == 0) {
					DialogHelper.showOkDialog(PtOcrCropActivity.this.activity, getString(R.string.pt_error_search_yd_geocr_fail_hint));
				}
				else {
					DialogHelper.showOkDialog(PtOcrCropActivity.this.activity, code + msg);
				}
			}
		});
	}
}
