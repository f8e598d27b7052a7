/*
 * Shows a picture before printing and starts the print flow for it. initData loads the title, the
 * picture path and two flags, either from the launching intent on first creation or from the
 * bundle saved in onSaveInstanceState after recreation. It then takes the bitmap from
 * PrintBitmapHolder.printBitmap or decodes it from the file. The print button starts the base
 * class's print check, whose answer arrives as an EventBus string event. The handler hands the
 * current bitmap to PrintBitmapHolder.bitmap and then opens either the print settings or the
 * connect screen. Rotation changes the bitmap in memory only, so a recreated activity shows the
 * picture unrotated again.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.print;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.TopActivityHolder;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.util.BitmapUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.PreviewPageBinding;

public class PreviewPageActivity extends BaseActivity<PreviewPageBinding> {

    private String title;
    private String picPath;
    /**
     * Null when no path was given or the file could not be decoded; the print button and both
     * check answers test for this and show a hint instead of going on.
     */
    private Bitmap bitmap;
    private boolean hideRotation;
    private boolean showPic;

    private Bundle extras;

    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    @Override
    public void initViews() {

    }

    @Override
    public PreviewPageBinding createBinding() {
        return PreviewPageBinding.inflate(getLayoutInflater());
    }

    @Override
    public void bindListeners() {
        binding.btnCancel.setOnClickListener(this::onCancelClick);
        binding.btnPrint.setOnClickListener(this::onPrintClick);
        binding.btnRotate.setOnClickListener(this::onRotateClick);
    }

    @Override
    public void initData(Bundle bundle) {
        // On recreation the saved bundle is assumed non-null, though the extras inside it may
        // still be null if none were passed at launch, and then nothing below is loaded.
        if (isFirstCreate) {
            extras = getIntent().getExtras();
        } else {
            extras = bundle.getBundle("bundle");
        }
        if(extras != null){
            title = extras.getString("print_preview_title");
            picPath = extras.getString("print_preview_pic_path");
            showPic = extras.getBoolean("print_preview_pic_show",false);
            hideRotation = extras.getBoolean("print_preview_hide_rotation",false);
            binding.tvTitle.setText(title);
        }
        // Title and picPath stay null when extras are missing, so these empty checks skip their
        // work in that case.
        if (!TextUtils.isEmpty(title)) binding.tvTitle.setText(title);
        if (!TextUtils.isEmpty(picPath)) {
            // With print_preview_pic_show set, the path only gates loading and the picture comes
            // from PrintBitmapHolder.printBitmap, which another screen must have filled. Otherwise
            // BitmapFactory decodes the file and yields null if it cannot.
            if(showPic){
                bitmap = PrintBitmapHolder.printBitmap;
            }else {
                bitmap = BitmapFactory.decodeFile(picPath);
            }
            binding.ivPreview.setImageBitmap(bitmap);
        }
        if(hideRotation){
            binding.btnRotate.setVisibility(View.GONE);
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] args) {
        // EventBus delivers only to this override, so the base handling (cancelling the check
        // timeout) is run from here.
        super.onEventMainThread(args);
        if ("VSON_BLE_DO_PRINT_CHECK_OK".equals(args[0])) {
            String topActivityName = TopActivityHolder.getInstance().getActivityName();
            // Only the screen on top reacts, so this activity ignores a check answer while another
            // screen is shown; an empty top name lets the answer through.
            if (!TextUtils.isEmpty(topActivityName) && !this.tag.equals(topActivityName)) {
                return;
            }

            printCheckResponded = true;

            if(bitmap == null) {
                activity.showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
                return;
            }
            // The error flag is read from the launching intent, not from the restored extras
            // field.
            Bundle extras = getIntent().getExtras();
            if(extras != null){
                PrintBitmapHolder.doPrintError = extras.getBoolean("print_do_print_error",false);
            }
            // Gap paper goes through connectPrinter first, with goToPrintSettings as the callback
            // that opens print settings; other paper types open print settings directly.
            if (PrintBitmapHolder.paperType == Constant.LabelPaperType.gap) {
                bleReceiveOk = false;
                // Should the connect screen open instead, it reads the picture as bitmap.
                PrintBitmapHolder.bitmap = bitmap;
                connectPrinter(true,this::goToPrintSettings,null);
            } else {
                // The current, possibly rotated, bitmap is what gets printed; the print settings
                // screen reads it as bitmap.
                PrintBitmapHolder.bitmap = bitmap;
                openActivity(PrinterPrintSetActivity.class);
            }
        } else if ("VSON_BLE_DO_PRINT_CHECK_NG".equals(args[0])) {
            String topActivityName = TopActivityHolder.getInstance().getActivityName();
            if (!TextUtils.isEmpty(topActivityName) && !this.tag.equals(topActivityName)) {
                return;
            }
            printCheckResponded = true;
            if (bitmap == null) {
                activity.showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
                return;
            }
            Bundle extras = getIntent().getExtras();
            if(extras != null){
                PrintBitmapHolder.doPrintError = extras.getBoolean("print_do_print_error",false);
            }
            // The connect screen reads the picture as bitmap.
            PrintBitmapHolder.bitmap = bitmap;
            openActivity(ConnectPrinterActivity.class);
        }
    }

    private void goToPrintSettings() {
        PrintBitmapHolder.bitmap = bitmap;
        openActivity(PrinterPrintSetActivity.class);
    }

    private void onCancelClick(View v) {
        // After this, a later preview opened with print_preview_pic_show finds null in the shared
        // holder rather than this picture.
        PrintBitmapHolder.printBitmap = null;
        finish();
    }

    private void onPrintClick(View v) {
        if (bitmap == null) {
            activity.showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
            return;
        }
        startPrintCheck();
    }

    private void onRotateClick(View v) {
        if(bitmap != null){
            // Each click replaces the bitmap with a copy turned by 90, so four clicks return to
            // the start; the newest bitmap is the one printing hands on.
            bitmap = BitmapUtils.rotateBitmap(90,bitmap);
            binding.ivPreview.setImageBitmap(bitmap);
        }
    }

    /**
     * 保存 extras，Activity 重建时恢复数据
     * @param outState Bundle in which to place your saved state.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Extras can be null when the activity was started without any, and then the restored
        // bundle has no entry and initData loads nothing.
        outState.putBundle("bundle",extras);
        super.onSaveInstanceState(outState);
    }
}
