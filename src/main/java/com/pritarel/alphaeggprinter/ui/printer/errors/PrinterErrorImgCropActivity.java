/*
 * Shows an image in a crop view, lets the user rotate or adjust it, and returns the crop as an
 * activity result. initData reads the source Uri and the options from an extras bundle and starts
 * an asynchronous load. The bundle is kept across recreation through onSaveInstanceState.
 * onSetImageUriComplete then applies the initial crop rectangle and rotation. The done button
 * saves the crop to an output Uri, and onCropImageComplete turns that into a result Intent through
 * finishWithResult. Both view listeners are attached in onStart and removed in onStop.
 */
package com.pritarel.alphaeggprinter.ui.printer.errors;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.widget.dialog.ToastDialog;
import com.pritarel.alphaeggprinter.widget.printeredit.crop.CropImage;
import com.pritarel.alphaeggprinter.widget.printeredit.crop.CropImageOptions;
import com.pritarel.alphaeggprinter.widget.printeredit.crop.CropImageView;

import java.io.File;
import java.io.IOException;

import databinding.PrinterErrorImgCropBinding;

public class PrinterErrorImgCropActivity extends BaseActivity<PrinterErrorImgCropBinding>
        implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener {

    /**
     * 裁剪操作的图像的Uri
     */
    private Uri sourceUri;
    /**
     * 给裁剪视图的选项
     */
    private CropImageOptions cropOptions;
    /**
     * Holds the source Uri and the CropImageOptions. It is saved under the key "bundle" so a
     * recreated activity reads the same input without the launching Intent.
     */
    private Bundle extrasBundle;

    @Override
    public boolean shouldShowTitleBar() {
        return true;
    }

    @Override
    public void initView() {
    }

    @Override
    public PrinterErrorImgCropBinding createBinding() {
        return PrinterErrorImgCropBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // On recreation the extras come from the saved state rather than from the Intent. Both
        // keys are then read from extrasBundle directly, so it must not be null here.
        if (firstCreate) {
            extrasBundle = getIntent().getBundleExtra("CROP_IMAGE_EXTRA_BUNDLE");
        } else {
            extrasBundle = savedInstanceState.getBundle("bundle");
        }

        sourceUri = extrasBundle.getParcelable("CROP_IMAGE_EXTRA_SOURCE");
        cropOptions = extrasBundle.getParcelable("CROP_IMAGE_EXTRA_OPTIONS");

        // With a null or empty source the screen stays open with only a toast. No load starts, so
        // onSetImageUriComplete is never called.
        if (sourceUri == null || sourceUri.equals(Uri.EMPTY)) {
            getPresenter().showToast(getString(R.string.albumPreview_at_picinfos_error), ToastDialog.Type.ERROR);
        } else {
            binding.cropImageView.setImageUriAsync(sourceUri);
        }

    }

    @SuppressLint("CheckResult")
    @Override
    public void bindEvents() {
        throttleClicksById(R.id.printer_error_crop_cancel_tv).subscribe(this::cancelCrop);

        throttleClicksById(R.id.printer_error_crop_done_tv).subscribe(this::confirmCrop);

        throttleClicksById(R.id.printer_error_crop_rotate_left).subscribe(this::rotateLeft);

        throttleClicksById(R.id.printer_error_crop_rotate_restore).subscribe(this::resetRotation);

        throttleClicksById(R.id.printer_error_crop_rotate_right).subscribe(this::rotateRight);

    }

    @Override
    public void onSetImageUriComplete(Exception error) {
        if (error == null) {
            // The initial settings are applied only after a successful load, when the view has an
            // image to crop or rotate. An initialRotation of -1 or lower means no rotation is
            // applied.
            if (cropOptions.initialCropWindowRectangle != null) {
                binding.cropImageView.setCropRect(cropOptions.initialCropWindowRectangle);
            }
            if (cropOptions.initialRotation > -1) {
                binding.cropImageView.setRotatedDegrees(cropOptions.initialRotation);
            }
        } else {
            // A load failure finishes at once with the error, a null output Uri and sample size 1,
            // which gives result code 204.
            finishWithResult(null, error, 1);
        }
    }

    @Override
    public int getMenuResId() {
        return 0;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finishCancelled();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putBundle("bundle", extrasBundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listeners are registered here and cleared in onStop, so they are only set while the
        // activity is started.
        binding.cropImageView.setOnSetImageUriCompleteListener(this);
        binding.cropImageView.setOnCropImageCompleteListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        binding.cropImageView.setOnSetImageUriCompleteListener(null);
        binding.cropImageView.setOnCropImageCompleteListener(null);
    }

    private void cancelCrop(Object o) throws Exception {
        onBackPressed();
    }

    /**
     * Execute crop image and save the result output or send it back to the calling activity.
     */
    private void confirmCrop(Object o) throws Exception {
        startCrop();
    }

    private void rotateImage(int degrees) {
        binding.cropImageView.rotateImage(degrees);
    }

    /**
     * Execute crop image and save the result output or send it back to the calling activity.
     */
    protected void startCrop() {
        // With noOutputImage set, no file is written. The result carries a null output Uri and
        // sample size 1, but it still has the crop rectangle, points and rotation read from the
        // view.
        if (cropOptions.noOutputImage) {
            finishWithResult(null, null, 1);
        } else {
            Uri outputUri = createOutputUri();
            // The save runs asynchronously and ends in onCropImageComplete, which finishes the
            // activity with the saved Uri or the error.
            binding.cropImageView.saveCroppedImageAsync(outputUri,
                    cropOptions.outputCompressFormat, cropOptions.outputCompressQuality, cropOptions.outputRequestWidth, cropOptions.outputRequestHeight,  cropOptions.outputRequestSizeOptions
            );
        }
    }

    /**
     * Create the uri to crop bitmap to.<br>
     */
    protected Uri createOutputUri() {
        Uri outputUri = cropOptions.outputUri;
        // Without a Uri from the caller, a temp file with the prefix cropped is created in the
        // cache dir. Its extension follows the compress format: JPEG gives .jpg, PNG gives .png,
        // and any other format gives .webp.
        if (outputUri == null || outputUri.equals(Uri.EMPTY)) {
            try {
                String ext =
                        cropOptions.outputCompressFormat == Bitmap.CompressFormat.JPEG
                                ? ".jpg"
                                : cropOptions.outputCompressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
                outputUri = Uri.fromFile(File.createTempFile("cropped", ext, getCacheDir()));
            } catch (IOException e) {
                // The IOException is rethrown unchecked, so it propagates out of startCrop and the
                // done-button handler.
                throw new RuntimeException("Failed to create temp file for output image", e);
            }
        }
        return outputUri;
    }

    /**
     * Result with cropped image data or error if failed.
     */
    protected void finishWithResult(Uri uri, Exception error, int sampleSize) {
        Intent resultIntent = buildResultIntent(uri, error, sampleSize);
        // Any non-null error gives result code 204 instead of RESULT_OK. The result Intent is
        // attached in both cases.
        setResult(error == null ? Activity.RESULT_OK : 204, resultIntent);
        finish();
    }

    /**
     * Cancel of cropping activity.
     */
    protected void finishCancelled() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    /**
     * Get intent instance to be used for the result of this activity.
     */
    protected Intent buildResultIntent(Uri uri, Exception error, int sampleSize) {
        CropImage.ActivityResult result = new CropImage.ActivityResult(
                binding.cropImageView.getImageUri(),
                uri,
                error,
                binding.cropImageView.getCropPoints(),
                binding.cropImageView.getCropRect(),
                binding.cropImageView.getRotatedDegrees(),
                binding.cropImageView.getWholeImageRect(),
                sampleSize);
        Intent intent = new Intent();
        // The result copies every extra of the launching Intent. It then adds the ActivityResult,
        // which records the source image, output Uri, error, crop points and rectangle, rotation,
        // whole-image rectangle and sample size.
        intent.putExtras(getIntent());
        intent.putExtra("CROP_IMAGE_EXTRA_RESULT", result);
        return intent;
    }

    /**
     * 旋转
     */
    private void rotateLeft(Object o) throws Exception {
        // Left rotation uses the negative of the configured step; for example, a rotationDegrees
        // of 90 rotates by -90.
        rotateImage(-cropOptions.rotationDegrees);
    }

    /**
     * 回复旋转
     */
    private void resetRotation(Object o) throws Exception {
        // Calls resetCropRect on the view. No rotation method is called here.
        binding.cropImageView.resetCropRect();
    }

    /**
     * 旋转
     */
    private void rotateRight(Object o) throws Exception {
        rotateImage(cropOptions.rotationDegrees);
    }

    @Override
    public void onCropImageComplete(CropImageView.CropResult result) {
        finishWithResult(result.getUri(), result.getError(), result.getSampleSize());
    }

}
