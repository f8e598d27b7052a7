/*
 * Lets the user crop a photo given by file path, tune how it is color-processed, and then send the
 * crop to OCR question search, pass it to the print editor, or erase marks on it first. A worker
 * thread decodes the file into sourceBitmap, kept unprocessed, and workingBitmap, the processed
 * preview. Each color change reprocesses from sourceBitmap, so repeated changes do not compound.
 * Every output path starts with saveCroppedImageAsync, whose completion callback reads eraseOnCrop
 * and doType to pick the branch. The editor path closes this screen after posting a sticky bitmap,
 * or when an EDIT_ADD_ACTION event arrives.
 */
package com.pritarel.alphaeggprinter.ui.printer.errors;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.SeekBar;

import androidx.annotation.NonNull;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.DialogHelper;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.printer.errorsearch.PrinterFtErrorYdSearchResultActivity;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.util.FileUtils;
import com.pritarel.alphaeggprinter.util.OcrHelper;
import com.pritarel.alphaeggprinter.util.ScreenUtil;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.widget.printeredit.crop.CropImageOptions;
import com.pritarel.alphaeggprinter.widget.printeredit.crop.CropImageView;
import com.youdao.ocr.question.OCRListener;
import com.youdao.ocr.question.SearchingImageQuestion;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.ActivityPtCameraCropBinding;

/**
 * Acts as its own listener for image loading, crop completion and both seek bars; the crop view
 * listeners are attached only while the screen is started.
 */
public class PtCameraCropActivity extends BaseActivity<ActivityPtCameraCropBinding> implements CropImageView.OnSetImageUriCompleteListener, CropImageView.OnCropImageCompleteListener, SeekBar.OnSeekBarChangeListener {
    // 编辑完成后，通过 EventBus 把最终位图交给 PrinterFtErrorEditActivity，作为新增素材。
    private Uri sourceUri;
    /**
     * Crop settings built in initView; cropAndOutput reads its output fields, and
     * onSetImageUriComplete reads its initial window and rotation.
     */
    private CropImageOptions cropOptions;
    /**
     * Chooses what a finished crop is used for: 5000, which is also the default, sends it to OCR
     * search, and any other value sends it to the print editor. It is saved across recreation
     * together with fromAlbum.
     */
    private int doType = 5000;
    private boolean fromAlbum;
    private String recognizedText;
    private Bitmap searchedBitmap;       // the crop recognizedText was found for
    private Bitmap sourceBitmap;         // decoded bitmap, no color processing
    private Bitmap workingBitmap;        // color-processed bitmap used for all previews
    /**
     * Color-processing level shared by every processColors call and by toPrintBitmap; it is also
     * the starting progress of the adjust bar.
     */
    private int threshold = 180;
    private boolean redSelected, blueSelected, allColorsSelected;
    private boolean eraseOnCrop;         // true = crop-then-erase, false = crop-only
    private boolean launchedEditor = false;

    private int undoBaseline = 0; //退栈基准线：进入编辑时撤销栈的大小，返回时回退到此位置
    private boolean ocrInProgress = false; // 是否正在处理OCR
    private boolean awaitingOcrRetry = false; // 是否已经重试过OCR
    private Rect cropRect; // 裁剪框的位置和尺寸
    @Override
    public ActivityPtCameraCropBinding createBinding() {
        return ActivityPtCameraCropBinding.inflate(getLayoutInflater());
    }

    /**
     * Closes this screen when an event's first element equals EDIT_ADD_ACTION and ignores other
     * arrays; msg must have at least one element.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] msg) {
        if (EDIT_ADD_ACTION.equals(msg[0])) {
            finish();
        }
    }

    @Override
    public boolean useEventBus() {
        return true;
    }

    @Override
    public void initView() {
        // Rotation and flipping through the options are off; the rotate icon turns the image
        // through the view directly instead.
        cropOptions = new CropImageOptions();
        cropOptions.guidelines = CropImageView.Guidelines.ON_TOUCH;
        cropOptions.cropShape = CropImageView.CropShape.RECTANGLE;
        cropOptions.initialCropWindowPaddingRatio = 0.16F;
        cropOptions.showCropOverlay = true;
        cropOptions.autoZoomEnabled = true;
        cropOptions.multiTouchEnabled = true;

        cropOptions.allowRotation = false;
        cropOptions.allowFlipping = false;
        cropOptions.allowCounterRotation = false;
        Intent intent = getIntent();
        String path = intent.getStringExtra("imgPath");
        // Without a path there is nothing to crop, so setup stops before any decoding starts.
        if (TextUtils.isEmpty(path)) {
            onBackPressed();
            return;
        }
        sourceUri = Uri.fromFile(new File(path));
        binding.cropImageView.setVisibility(View.VISIBLE);
        binding.cropImageView.setAutoZoomEnabled(false);
        /**
         * 设置编辑控件;
         */
        binding.eraserSizeSeekBar.setProgress(binding.editPadView.getmMarkeDrawPenSize());
        // Both bars share this activity as listener; onProgressChanged and onStopTrackingTouch
        // tell them apart by id.
        binding.adjustSeekBar.setProgress(threshold);
        binding.eraserSizeSeekBar.setOnSeekBarChangeListener(this);
        binding.adjustSeekBar.setOnSeekBarChangeListener(this);
        // The pad stays locked and hidden until an eraser crop switches the screen to edit mode.
        binding.editPadView.setLocked(true);
        binding.editPadView.setVisibility(View.INVISIBLE);
        binding.editPadView.setStrokeType(1, false);
        // Loading stays up until resetCropRect runs on the main thread, or until hideLoading runs
        // if decoding fails.
        getPresenter().showLoading();
        ThreadUtils.execute(() -> decodeSourceImage(path));
    }

    /**
     * Shows the processed preview and sets a starting window from the whole-image rect: left and
     * right are a quarter and three quarters of its width, and top and bottom are inset 100. For
     * example, (0,0,1080,1440) gives (270,100,810,1340). A null rect leaves the view's own window.
     */
    private void resetCropRect() {
        binding.cropImageView.setImageBitmap(workingBitmap);
        getPresenter().hideLoading();
        Rect rect = binding.cropImageView.getWholeImageRect();
        if (rect == null) {
            return;
        }
        // 初始裁剪框只取图片中间一半的宽度
        cropRect = new Rect(rect.width() / 4, rect.top + 100, rect.width() * 3 / 4, rect.bottom - 100);
        binding.cropImageView.setCropRect(cropRect);
    }

    @Override
    @SuppressLint("CheckResult")
    public void initListener() {
        throttleClicksById(R.id.iv_pt_camera_crop_back).subscribe(this::onBackClicked);
        throttleClicksById(R.id.iv_pt_camera_crop_rotate).subscribe(this::rotateImage90);
        throttleClicksById(R.id.pt_cam_crop_edit_bottom_adjust).subscribe(this::onAdjustClicked);
        // Print and eraser both call cropAndOutput and differ only in the eraseOnCrop flag that
        // onCropImageComplete reads.
        throttleClicksById(R.id.pt_cam_crop_edit_bottom_print).subscribe(this::onPrintClicked);
        throttleClicksById(R.id.pt_cam_crop_edit_bottom_eraser).subscribe(this::onEraserClicked);

        // These edit-mode buttons are on bars that only showEditMode makes visible.
        throttleClicksById(R.id.pt_cam_crop_edit_top_back).subscribe(this::onEditBackClicked);
        throttleClicksById(R.id.pt_cam_crop_edit_top_done).subscribe(this::onEditDoneClicked);
        throttleClicksById(R.id.pt_cam_crop_bottom_eraser_undo).subscribe(this::undoEraserStroke);

        throttleClicksById(R.id.iv_pt_camera_crop_color).subscribe(this::toggleColorPanel);
        throttleClicksById(R.id.pt_cam_crop_bottom_color_red).subscribe(this::toggleRedColor);
        throttleClicksById(R.id.pt_cam_crop_bottom_color_blue).subscribe(this::toggleBlueColor);
        throttleClicksById(R.id.pt_cam_crop_bottom_color_all).subscribe(this::toggleAllColors);
    }

    private void onBackClicked(Object unused) {
        finishWithCancel();
        finish();
    }

    private void rotateImage90(Object unused) {
        binding.cropImageView.rotateImage(90);
    }

    /**
     * Locks the pad and closes the color panel so only one panel is open; a second tap hides the
     * adjust panel again.
     */
    private void onAdjustClicked(Object unused) {
        binding.editPadView.setLocked(true);
        binding.colorPanel.setVisibility(View.GONE);
        binding.adjustPanel.setVisibility(binding.adjustPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void onPrintClicked(Object unused) {
        eraseOnCrop = false;
        cropAndOutput();
    }

    private void onEraserClicked(Object unused) {
        eraseOnCrop = true;
        cropAndOutput();
    }

    /**
     * Returns to crop mode and drops only the strokes made in this session: with undoBaseline 3
     * and 7 undo entries, undo runs 4 times. The crop view keeps the cropped workingBitmap from
     * applyCropResult, so the crop itself is not reverted.
     */
    private void onEditBackClicked(Object unused) {
        binding.editPadView.setLocked(true);
        binding.editTopBar.setVisibility(View.GONE);
        binding.editBottomBar.setVisibility(View.GONE);
        binding.eraserToolBar.setVisibility(View.GONE);
        binding.cropModeImage.setVisibility(View.VISIBLE);
        binding.cropModeBar.setVisibility(View.VISIBLE);
        binding.cropImageView.setVisibility(View.VISIBLE);
        binding.editPadView.setVisibility(View.GONE);
        //还原绘制之前的状态
        int currentIndex = binding.editPadView.getmUndoRedoStack().getUndoList().size();
        if (currentIndex > undoBaseline) {
            for (int i = 0; i < currentIndex - undoBaseline; i++) {
                binding.editPadView.undo();
            }
        }
    }

    private void onEditDoneClicked(Object unused) {
        // Done keeps the strokes: the canvas snapshot replaces workingBitmap as the crop preview,
        // and the strokes are laid on sourceBitmap too, so later color processing keeps them.
        workingBitmap = binding.editPadView.getFinalCanvasSnapshot();
        // Must come after the first snapshot: it swaps the pad's base to sourceBitmap, and the
        // second snapshot is taken from that base.
        binding.editPadView.setEditBitmap(sourceBitmap);
        sourceBitmap = binding.editPadView.getFinalCanvasSnapshot();
        binding.cropImageView.setImageBitmap(workingBitmap);
        // cropRect still holds the whole-image rect set in showEditMode, so the window covers all
        // of the edited image.
        binding.cropImageView.setCropRect(cropRect);
        binding.editPadView.setLocked(true);
        binding.editTopBar.setVisibility(View.GONE);
        binding.editBottomBar.setVisibility(View.GONE);
        binding.eraserToolBar.setVisibility(View.GONE);
        binding.cropModeImage.setVisibility(View.VISIBLE);
        binding.cropModeBar.setVisibility(View.VISIBLE);
        binding.cropImageView.setVisibility(View.VISIBLE);
        binding.editPadView.setVisibility(View.GONE);
    }

    private void undoEraserStroke(Object unused) {
        binding.editPadView.undo();
    }

    /**
     * Opening the color panel closes the adjust panel; a second tap hides the color panel again.
     */
    private void toggleColorPanel(Object unused) {
        binding.adjustPanel.setVisibility(View.GONE);
        binding.colorPanel.setVisibility(binding.colorPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void toggleRedColor(Object unused) {
        // The button's selected state decides the flag; the flag copies it before the preview is
        // reprocessed.
        binding.colorRedButton.setSelected(!binding.colorRedButton.isSelected());
        redSelected = binding.colorRedButton.isSelected();
        reprocessPreview();
    }

    private void toggleBlueColor(Object unused) {
        binding.colorBlueButton.setSelected(!binding.colorBlueButton.isSelected());
        blueSelected = binding.colorBlueButton.isSelected();
        reprocessPreview();
    }

    private void toggleAllColors(Object unused) {
        binding.colorAllButton.setSelected(!binding.colorAllButton.isSelected());
        allColorsSelected = binding.colorAllButton.isSelected();
        reprocessPreview();
    }

    /**
     * Only doType and fromAlbum survive recreation; bitmaps, the crop rect and OCR state are
     * rebuilt or lost.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("doType", doType);
        outState.putBoolean("doFromAlbum", fromAlbum);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Attached here and cleared in onStop, so crop and load results reach this screen only
        // while it is started.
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
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // On first creation the values come from intent extras, defaulting to 5000 and false; on
        // recreation they come from the bundle written in onSaveInstanceState.
        if (firstCreate) {
            Intent data = getIntent();
            if (data != null) {
                doType = data.getIntExtra("DO_TYPE", 5000);
                fromAlbum = data.getBooleanExtra("DO_TYPE_FROM_ALBUM", false);
            }
        } else {
            doType = savedInstanceState.getInt("doType");
            fromAlbum = savedInstanceState.getBoolean("doFromAlbum", false);
        }

        // Picks the first icon for doType 5000 and the second icon for any other value.
        if (doType == 5000) {
            binding.functionIcon.setImageResource(R.mipmap.icon_pt_function_crop_souti);
        } else {
            binding.functionIcon.setImageResource(R.mipmap.icon_pt_function_crop_print);
        }
    }

    @Override
    public void onCropImageComplete(CropImageView.CropResult result) {
        Bitmap croppedBitmap = binding.cropImageView.getCroppedImage();
        if (croppedBitmap == null) {
            return;
        }
        if (eraseOnCrop) {
            applyCropResult(croppedBitmap);
            return;
        }
        if (doType == 5000) {
            runOcrSearch(croppedBitmap);
            return;
        }
        binding.editPadView.setLocked(true);
        binding.adjustPanel.setVisibility(View.GONE);
        // The source file is removed only on this path, which leads to closing the screen; the OCR
        // and eraser paths keep it.
        PtCameraCropActivity.this.deleteTempLeXiePhoto();
        showProgressDialog(activity, "", false);
        ThreadUtils.execute(() -> prepareEditBitmap(croppedBitmap));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() != R.id.pt_cam_crop_bottom_eraser_size_sb) {
            // 调色系数变了，用BitmapUtils重新处理生成workingBitmap预览
            threshold = seekBar.getProgress();
            reprocessPreview();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Stroke size follows the eraser bar live while dragging.
        if (seekBar.getId() == R.id.pt_cam_crop_bottom_eraser_size_sb) {
            binding.editPadView.setStrokeSize(progress, 1);
        }
    }

    /**
     * Empty and without the super call, so the system back action does nothing here; leaving goes
     * through the back icon.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
    }


    @Override
    public void onSetImageUriComplete(Exception error) {
        if (error == null) {
            if (cropOptions.initialCropWindowRectangle != null) {
                binding.cropImageView.setCropRect(cropOptions.initialCropWindowRectangle);
            }
            if (cropOptions.initialRotation > -1) {
                binding.cropImageView.setRotatedDegrees(cropOptions.initialRotation);
            }
        } else {
            finishWithCancel();
        }
    }

    /**
     * Marks the result canceled and removes the temp photo before closing.
     */
    protected void finishWithCancel() {
        setResult(RESULT_CANCELED);
        PtCameraCropActivity.this.deleteTempLeXiePhoto();
        finish();
    }

    /**
     * With noOutputImage the screen simply closes. Otherwise, when no output URI is set, a temp
     * file named from "cropped" is made in the cache directory, with its extension taken from the
     * compress format: JPEG gives .jpg, PNG gives .png, and anything else gives .webp. Failing to
     * create the file is rethrown unchecked. The save runs asynchronously and ends in
     * onCropImageComplete.
     */
    private void cropAndOutput() {
        if (cropOptions.noOutputImage) {
            finish();
            return;
        }
        Uri outputUri = cropOptions.outputUri;
        if (outputUri == null || outputUri.equals(Uri.EMPTY)) {
            try {
                String ext = cropOptions.outputCompressFormat == Bitmap.CompressFormat.JPEG ? ".jpg"
                        : cropOptions.outputCompressFormat == Bitmap.CompressFormat.PNG ? ".png" : ".webp";
                outputUri = Uri.fromFile(File.createTempFile("cropped", ext, getCacheDir()));
            } catch (IOException e) {
                throw new RuntimeException("Failed to create temp file for output image", e);
            }
        }
        binding.cropImageView.saveCroppedImageAsync(outputUri, cropOptions.outputCompressFormat, cropOptions.outputCompressQuality,
                cropOptions.outputRequestWidth, cropOptions.outputRequestHeight, cropOptions.outputRequestSizeOptions);
    }

    /**
     * 擦除模式下，原图的同一区域作为原图，裁剪结果作为预览图，随后切换到编辑模式。
     */
    private void applyCropResult(Bitmap croppedBitmap) {
        // The same area of the unprocessed source, turned as shown, becomes the source and the
        // cropped image the working bitmap, so later color processing starts from the cropped
        // area and is not applied twice. Clearing eraseOnCrop sends the next crop down the normal
        // path.
        Rect area = binding.cropImageView.getCropRect();
        // Rotating first cuts the source in the same orientation the view shows; createBitmap
        // throws if the rect falls outside the turned copy. For example, at 90 degrees a 1000x800
        // source becomes 800x1000 before the cut.
        Matrix turn = new Matrix();
        turn.postRotate(binding.cropImageView.getRotatedDegrees());
        Bitmap turned = Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight(), turn, true);
        sourceBitmap = Bitmap.createBitmap(turned, area.left, area.top, area.width(), area.height());
        workingBitmap = croppedBitmap;
        eraseOnCrop = false;
        // runOnUiThread runs showEditMode at once when already on the main thread and posts it
        // otherwise.
        runOnUiThread(this::showEditMode);
    }

    /**
     * A null bitmap is only logged; otherwise the search setup runs on a worker thread.
     */
    private void runOcrSearch(Bitmap croppedBitmap) {
        if (croppedBitmap != null) {
            ThreadUtils.execute(() -> searchOcr(croppedBitmap));
        } else {
            logError("\u56fe\u7247\u4e3a\u7a7a--->>>>");
        }
    }

    private void searchOcr(Bitmap bitmap) {
        searchOcrBitmap(bitmap);
    }

    private void searchOcrBitmap(Bitmap croppedBitmap) {
        // A crop with zero width or height shows the load-failed hint, and requests made while a
        // search is running are dropped. For a crop matching searchedBitmap by Bitmap.sameAs, an
        // earlier result holding both "analysis" and "knowledge" is reopened with no new search.
        // For any other earlier result, the posted check only closes dialogs and a new search
        // starts.
        if ((croppedBitmap == null) || (croppedBitmap.getWidth() * croppedBitmap.getHeight() == 0)) {
            runOnUiThread(this::showLoadFailed);
            return;
        }
        if (!ocrInProgress) {
            if (!TextUtils.isEmpty(recognizedText) && croppedBitmap.sameAs(searchedBitmap)) {
                // 同一裁剪已有结果含"analysis"和"knowledge"就直接打开；否则重新识别。
                getOrCreateMessageHandler().post(this::openAnalysisResultIfReady);
                if (recognizedText.contains("analysis") && recognizedText.contains("knowledge")) {
                    return;
                }
            }
            startOcrSearch(croppedBitmap);
        }
    }

    private void showSearchingHint() {
        showProgressDialog(activity, getString(R.string.pt_error_search_yd_searching), false);
    }

    private void showLoadFailed() {
        showProgressDialog(activity, getString(R.string.homePicDetail_at_picinfos_error_hint), false);
    }

    private void startOcrSearch(Bitmap croppedBitmap) {
        // Sets ocrInProgress and records searchedBitmap before the call, so a later identical crop
        // can reuse recognizedText. The callbacks hand UI work to a handler or to runOnUiThread
        // rather than touching views directly.
        ocrInProgress = true;
        searchedBitmap = croppedBitmap;
        runOnUiThread(this::showSearchingHint);

        OcrHelper.searchImage(croppedBitmap, new OcrHelper.OcrCallback() {
            @Override
            public void onOcrError(int errorCode, String errorMessage, String imageBase64, OCRListener ocrListener) {
                // Codes 303 and -1000 get one retry with the same base64 image and listener, and
                // awaitingOcrRetry blocks a second retry. Any other error, or an error after the
                // retry, clears both flags and shows a dialog.
                if (!awaitingOcrRetry && (errorCode == 303 || errorCode == -1000)) {
                    awaitingOcrRetry = true;
                    SearchingImageQuestion.getInstance(OcrHelper.buildOcrParameters()).startSearching(imageBase64, ocrListener);
                    return;
                }
                ocrInProgress = false;
                awaitingOcrRetry = false;
                getOrCreateMessageHandler().post(() -> showOcrError(errorCode, errorMessage));
            }

            @Override
            public void onOcrResult(String result) {
                ocrInProgress = false;
                awaitingOcrRetry = false;
                recognizedText = result;
                // recognizedText is stored even when the screen is finishing; only the navigation
                // is skipped.
                if (activity == null || activity.isFinishing())
                    return;
                activity.runOnUiThread(() -> handleOcrResult(result));
            }
        });
    }

    private void showOcrError(int errorCode, String errorMessage) {
        dismissDialogs();
        // Code 0 shows the no-result hint; any other code shows the code followed by the message,
        // so 500 and "busy" give "500busy".
        if (errorCode == 0) {
            DialogHelper.showOkDialog(activity, getString(R.string.pt_error_search_yd_null_hint));
        } else {
            DialogHelper.showOkDialog(activity, errorCode + errorMessage);
        }
    }

    private void handleOcrResult(String result) {
        dismissDialogs();
        if (!TextUtils.isEmpty(result)) {
            openYdSearchResult(result);
        }
    }

    /**
     * Reached only when recognizedText is non-empty; without both markers it only closes dialogs.
     */
    private void openAnalysisResultIfReady() {
        dismissDialogs();
        if (recognizedText.contains("analysis") && recognizedText.contains("knowledge")) {
            openYdSearchResult(recognizedText);
        }
    }

    private void openYdSearchResult(String result) {
        // An empty result shows a recognition-error tip for 2000 ms instead of opening the result
        // screen.
        if (TextUtils.isEmpty(result)) {
            showTipDialogTimed(activity, getString(R.string.pt_error_search_yd_reco_error), 2000L);
            return;
        }
        Intent intent = new Intent(this, PrinterFtErrorYdSearchResultActivity.class);
        // The result text goes through the static Constant.SEARCH_RESULT_JSON, not through the intent.
        Constant.SEARCH_RESULT_JSON = result;
        intent.putExtra(PrinterFtErrorYdSearchResultActivity.PRINT_EXTRA_KEY, true);
        activity.startActivity(intent);
    }

    private void deleteTempLeXiePhoto() {
        // Deletes the source image only when its path contains the app directory followed by the
        // "Le_" prefix, so photos from elsewhere stay. Any exception is logged rather than thrown.
        try {
            Intent data = getIntent();
            String imgPath = data.getStringExtra("imgPath");
            if (!TextUtils.isEmpty(imgPath) && imgPath.contains(FileUtils.getAlphaEggDir() + File.separator + "Le_")) {
                File file = new File(imgPath);
                FileUtils.getInstance().deleteRecursively(file);
            }
        } catch (Exception e) {
            logError("deleteLeXiePhoto--->>>>" + e.toString());
        }
    }

    private void decodeSourceImage(String path) {
        // Runs on a worker thread and decodes the file scaled to the screen width. On failure
        // sourceBitmap stays null and only the loading indicator is hidden, leaving the crop view
        // empty. Otherwise prepareBitmap gives sourceBitmap, and processColors, with the current
        // threshold and color flags, gives the preview.
        Bitmap rawBitmap = BitmapUtils.decodeScaledBitmap(path, ScreenUtil.getScreenWidth(activity));
        sourceBitmap = rawBitmap;
        if (rawBitmap == null) {
            runOnUiThread(this::hideLoading);
            return;
        }
        sourceBitmap = BitmapUtils.prepareBitmap(rawBitmap);
        workingBitmap = BitmapUtils.processColors(sourceBitmap, threshold, true, redSelected, blueSelected, allColorsSelected);
        runOnUiThread(this::resetCropRect);
    }

    /**
     * 调色系数变化或颜色按钮切换后：
     * 基于sourceBitmap重新处理得到workingBitmap，并更新预览。
     */
    private void reprocessPreview() {
        // The dialog stays up until restoreCropView dismisses it after processing.
        showProgressDialog(activity, "", false);
        ThreadUtils.execute(this::processWorkingBitmap);
    }

    private void restoreCropView() {
        // Setting a new bitmap could move the window, so the current rect is read first and put
        // back; the user's crop survives a color change. It stops if the preview is null, as after
        // a failed decode.
        dismissDialogs();
        if (binding.editPadView == null || workingBitmap == null)
            return;
        cropRect = binding.cropImageView.getCropRect();
        binding.cropImageView.setImageBitmap(workingBitmap);
        binding.cropImageView.setCropRect(cropRect);
    }

    private void processWorkingBitmap() {
        // 基于原图处理，不在已处理图上叠加
        workingBitmap = BitmapUtils.processColors(sourceBitmap, threshold, true, redSelected, blueSelected, allColorsSelected);
        runOnUiThread(this::restoreCropView);
    }

    /**
     * Crop完成且是擦除功能：切换到编辑模式，workingBitmap作底图，交给EditPadView显示和擦除。
     * 编辑页顶部可完成编辑或放弃返回crop页。
     */
    private void showEditMode() {
        binding.cropImageView.setImageBitmap(workingBitmap);
        getPresenter().hideLoading();
        Rect rect = binding.cropImageView.getWholeImageRect();
        // Without a whole-image rect the method stops early, leaving the pad hidden and crop mode
        // shown.
        if (rect == null) {
            return;
        }
        //用户在原来的基础上编辑
        cropRect = rect;
        binding.cropImageView.setCropRect(cropRect);

        binding.editPadView.setVisibility(View.VISIBLE);
        //切换为编辑模式
        binding.editPadView.switchToEditMode();
        // The pad gets the cropped preview as its base; onEditDoneClicked later reads its snapshot
        // back.
        binding.editPadView.setEditBitmap(workingBitmap);
        //解锁编辑
        binding.editPadView.setLocked(false);

        binding.adjustPanel.setVisibility(View.GONE);
        binding.cropModeImage.setVisibility(View.GONE);
        binding.cropModeBar.setVisibility(View.GONE);
        //保持状态
        undoBaseline = binding.editPadView.getmUndoRedoStack().getUndoList().size();

        binding.colorPanel.setVisibility(View.GONE);
        binding.eraserToolBar.setVisibility(View.VISIBLE);
        binding.editTopBar.setVisibility(View.VISIBLE);
        binding.editBottomBar.setVisibility(View.VISIBLE);
    }

    /**
     * 把编辑完成的最终bitmap返回给PrinterFtErrorEditActivity，
     * 由它通过EventBus接收并作为新增素材加入到编辑页。
     */
    private void returnEditedBitmap(final Bitmap resultBitmap) {
        // The editor receives the bitmap through EventBus (sticky, so also when it subscribes
        // later), and this screen closes right after posting.
        EventBus.getDefault().postSticky(resultBitmap);
        finish();
    }

    private void launchEditorWith(final Bitmap bitmap) {
        dismissDialogs();
        // The editor starts first with EDIT_ADD_ACTION as a true extra; the bitmap follows 200 ms
        // later through returnEditedBitmap, which also closes this screen.
        launchedEditor = true;
        Intent editIntent = new Intent(activity, PrinterFtErrorEditActivity.class);
        editIntent.putExtra(EDIT_ADD_ACTION, true);
        activity.startActivity(editIntent);
        // post the bitmap 200ms after starting the editor
        getOrCreateMessageHandler().postDelayed(() -> returnEditedBitmap(bitmap), 200L);
    }

    private void prepareEditBitmap(Bitmap croppedBitmap) {
        // Runs on a worker thread: toPrintBitmap converts the crop using 576 and the current
        // threshold, then the launch is posted back.
        final Bitmap bitmap = BitmapUtils.toPrintBitmap(576, croppedBitmap, threshold, false);
        getOrCreateMessageHandler().post(() -> launchEditorWith(bitmap));
    }

    private void hideLoading() {
        getPresenter().hideLoading();
    }

    /**
     * Shared key, used both as the editor intent extra and as the event string that closes this
     * screen.
     */
    public static final String EDIT_ADD_ACTION = "PT_CROP_EDIT_ADD";
}
