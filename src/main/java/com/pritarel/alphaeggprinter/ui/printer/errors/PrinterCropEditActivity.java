/*
 * Turns a received picture into a thresholded black-and-white image for printing and lets the user
 * erase parts of it before passing it on. A Bitmap event is scaled to screen width and processed
 * at the current threshold on a worker thread, then shown in drawView. Moving the threshold bar
 * reprocesses from the scaled original. Eraser mode records the undo depth on entry so that back
 * can roll the canvas back to it. Print renders the canvas at width 576, opens
 * PrinterFtErrorEditActivity and hands it the result as a sticky Bitmap before finishing.
 */
package com.pritarel.alphaeggprinter.ui.printer.errors;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.SeekBar;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.util.ScreenUtil;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.util.BitmapUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.PrinterCropEditBinding;

/**
 * 裁剪编辑界面
 * 支持多次擦除操作
 */
public class PrinterCropEditActivity extends BaseActivity<PrinterCropEditBinding> implements SeekBar.OnSeekBarChangeListener {

    public static final String CROP_EDIT_ADD_ACTION = "PT_CROP_EDIT_ADD";

    private Bitmap croppedBitmap;      // 当前处理结果
    private Bitmap originalBitmap;     // 缩放后的原图（处理基准）
    private int threshold = 160;      // 当前处理阈值
    /**
     * Set just before this activity posts its own print result, so the Bitmap subscriber here does
     * not reprocess that result as a new input.
     */
    private boolean skipNextEvent = false;
    /**
     * Undo stack size when eraser mode was entered; resetToBaseline undoes back to this depth.
     */
    private int undoBaseline = 0;

    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    @Override
    public void initView() {
        // The eraser size bar starts at the current marker pen size because erasing here uses
        // stroke type 6.
        binding.eraserSizeSeekBar.setProgress(binding.drawView.getmMarkeDrawPenSize());
        binding.thresholdSeekBar.setProgress(threshold);
        binding.eraserSizeSeekBar.setOnSeekBarChangeListener(this);
        binding.thresholdSeekBar.setOnSeekBarChangeListener(this);

        // Starts locked so the picture cannot be drawn on until eraser mode unlocks it.
        binding.drawView.setLocked(true);
        binding.drawView.post(this::syncCanvasSize);
        binding.drawView.setStrokeType(6, false);
    }

    @SuppressLint("CheckResult")
    @Override
    public void initListener() {
        throttleClicksById(R.id.pt_cam_crop_edit_back).subscribe(this::onBackClicked);
        throttleClicksById(R.id.pt_cam_crop_edit_bottom_adjust).subscribe(this::toggleAdjustPanel);
        throttleClicksById(R.id.pt_cam_crop_edit_bottom_print).subscribe(this::onPrintClicked);

        throttleClicksById(R.id.pt_cam_crop_edit_bottom_eraser).subscribe(this::enterEraserMode);
        throttleClicksById(R.id.pt_cam_crop_edit_top_back).subscribe(this::resetToBaseline);
        throttleClicksById(R.id.pt_cam_crop_edit_top_done).subscribe(this::showDoneState);
        throttleClicksById(R.id.pt_cam_crop_bottom_eraser_undo).subscribe(this::undoEraser);
    }

    private void undoEraser(Object unused) throws Exception {
        binding.drawView.undo();
    }

    private void showDoneState(Object unused) throws Exception {
        binding.drawView.setLocked(true);
        binding.topBack.setVisibility(View.GONE);
        binding.topDone.setVisibility(View.GONE);
        binding.eraserBar.setVisibility(View.GONE);
        binding.bottomBar.setVisibility(View.VISIBLE);
    }

    // 撤销进入擦除模式后的所有操作
    private void resetToBaseline(Object unused) throws Exception {
        binding.drawView.setLocked(true);
        binding.topBack.setVisibility(View.GONE);
        binding.topDone.setVisibility(View.GONE);
        binding.eraserBar.setVisibility(View.GONE);
        binding.bottomBar.setVisibility(View.VISIBLE);
        // Counts only strokes added since entering eraser mode; for example, with 7 entries now
        // and a baseline of 4, three undos restore the earlier state. A zero or negative count
        // undoes nothing.
        int toUndo = binding.drawView.getmUndoRedoStack().getUndoList().size() - undoBaseline;
        if (toUndo > 0) {
            for (int i = 0; i < toUndo; i++) {
                binding.drawView.undo();
            }
        }
    }

    private void enterEraserMode(Object unused) throws Exception {
        binding.drawView.setLocked(false);
        binding.adjustLayout.setVisibility(View.GONE);
        binding.bottomBar.setVisibility(View.GONE);
        // The baseline is captured here, on entry, so earlier erasing sessions survive a later
        // back.
        undoBaseline = binding.drawView.getmUndoRedoStack().getUndoList().size();
        binding.eraserBar.setVisibility(View.VISIBLE);
        binding.topBack.setVisibility(View.VISIBLE);
        binding.topDone.setVisibility(View.VISIBLE);
    }

    private void onPrintClicked(Object unused) throws Exception {
        binding.drawView.setLocked(true);
        binding.adjustLayout.setVisibility(View.GONE);
        showProgressDialog(activity, "", false);
        ThreadUtils.execute(this::prepareCropResult);
    }

    private void prepareCropResult() {
        // Snapshot rendering runs on a worker thread while a progress dialog blocks the screen.
        Bitmap cropBitmap = BitmapUtils.toPrintBitmap(576, binding.drawView.getFinalCanvasSnapshot(), threshold, false);
        // 启动FT编辑页
        getOrCreateMessageHandler().post(() -> launchFtErrorEdit(cropBitmap));
    }

    private void launchFtErrorEdit(Bitmap cropBitmap) {
        dismissDialogs();
        // The subscriber resets the flag when it receives the next Bitmap event, which is expected
        // to be the sticky result posted below.
        skipNextEvent = true;
        Intent intent = new Intent(activity, PrinterFtErrorEditActivity.class);
        intent.putExtra(CROP_EDIT_ADD_ACTION, true);
        // 通知FT编辑页
        EventBus.getDefault().post(new String[]{CROP_EDIT_ADD_ACTION});
        activity.startActivity(intent);
        // 延迟发送bitmap后关闭当前页 (sticky, so the editor gets it even when it subscribes later)
        getOrCreateMessageHandler().postDelayed(() -> finishWithBitmap(cropBitmap), 200L);
    }

    private void finishWithBitmap(Bitmap cropBitmap) {
        // Posted sticky so the editor still receives the bitmap if it registers after the post;
        // the 200 ms delay gives it time to start.
        EventBus.getDefault().postSticky(cropBitmap);
        finish();
    }

    private void toggleAdjustPanel(Object unused) throws Exception {
        binding.drawView.setLocked(true);
        // Opening or closing the adjust panel also locks the canvas, which leaves eraser mode.
        binding.adjustLayout.setVisibility(binding.adjustLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void onBackClicked(Object unused) throws Exception {
        onBackPressed();
    }

    @Override
    public PrinterCropEditBinding createBinding() {
        return PrinterCropEditBinding.inflate(getLayoutInflater());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final Bitmap bitmap) {
        // A null bitmap also takes the else branch and clears the skip flag.
        if (bitmap != null && !skipNextEvent) {
            showProgressDialog(activity, "", false);
            ThreadUtils.execute(() -> prepareCropBitmap(bitmap));
        } else {
            skipNextEvent = false;
        }
    }

    private void prepareCropBitmap(Bitmap bitmap) {
        // Keeps the aspect ratio at screen width; for example, a 1080×1440 picture on a 720 px
        // screen becomes 720×960.
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, ScreenUtil.getScreenWidth(activity), (bitmap.getHeight() * ScreenUtil.getScreenWidth(activity)) / bitmap.getWidth(), true);
        // The scaled picture is kept unprocessed so each threshold change starts from it, not from
        // a result that is already thresholded.
        originalBitmap = resized;
        croppedBitmap = BitmapUtils.processColors(resized, threshold, true, false, false, false);
        runOnUiThread(this::updateCroppedBitmap);
    }

    private void updateCroppedBitmap() {
        dismissDialogs();
        if (binding.drawView != null && croppedBitmap != null) {
            // Converted with toDisplayBitmap before it is shown and stored back in croppedBitmap.
            croppedBitmap = BitmapUtils.toDisplayBitmap(croppedBitmap);
            binding.drawView.setEditBitmap(croppedBitmap);
        }
    }

    private void syncCanvasSize() {
        binding.drawView.setBtDrawCanvasWh(binding.drawView.getWidth(), binding.drawView.getHeight());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.pt_cam_crop_bottom_eraser_size_sb) {
            // Only the eraser size bar acts while dragging, and it changes the size for stroke
            // type 6 only.
            binding.drawView.setStrokeSize(progress, 6);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 阈值调整后重新处理图片
        if (seekBar.getId() != R.id.pt_cam_crop_bottom_eraser_size_sb) {
            // Any other registered bar is the threshold bar, so reprocessing runs once per release
            // rather than on every progress step.
            threshold = seekBar.getProgress();
            showProgressDialog(activity, "", false);
            ThreadUtils.execute(this::recropWithSize);
        }
    }

    private void recropWithSize() {
        // Reads the threshold set on the UI thread just before this task started and rebuilds the
        // result from originalBitmap.
        croppedBitmap = BitmapUtils.processColors(originalBitmap, threshold, true, false, false, false);
        runOnUiThread(this::showCroppedBitmap);
    }

    private void showCroppedBitmap() {
        dismissDialogs();
        if (binding.drawView != null && croppedBitmap != null) {
            binding.drawView.setEditBitmap(croppedBitmap);
        }
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

}
