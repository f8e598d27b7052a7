/*
 * Shows OCR text from Constant.OCR_TEXT in an editable field and lets the user resize, edit, copy
 * and print it. A seek bar sets the text size, and three bottom buttons toggle the seek bar, focus
 * the editor with the keyboard, or copy the text. The title bar's left button starts a print
 * check. OK or NG check events capture the field on white, scale it to width 576 with 180°
 * rotation on a worker thread, and open print settings or printer connection with the bitmap in
 * PrintBitmapHolder.
 */
package com.pritarel.alphaeggprinter.ui.printer.errorsearch;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.hjq.bar.TitleBar;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.TopActivityHolder;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.util.BitmapUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import bindings.OcrResultBinding;

public class PrinterFtErrorYdGeOcrResultActivity extends BaseActivity<OcrResultBinding> implements RadioGroup.OnCheckedChangeListener {

    /**
     * Used only for the initial setText; later edits live only in the view.
     */
    private String ocrText;


    @Override
    public OcrResultBinding createBinding() {
        return OcrResultBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initView() {
        // The text is read from Constant.OCR_TEXT. An empty value closes the page before any
        // view setup.
        ocrText = Constant.OCR_TEXT;

        if (TextUtils.isEmpty(ocrText)) {
            onBackPressed();
            return;
        }

        binding.ocrEditText.setText(ocrText);
        binding.ocrEditText.clearFocus();
        binding.textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Size is progress + 5 in scaled pixels, so progress 0 gives 5 and progress 11
                // gives 16.
                binding.ocrEditText.setTextSize(progress + 5);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The value label is visible only while the thumb is being dragged.
                binding.textSizeSeekBar.setShowText(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                binding.textSizeSeekBar.setShowText(false);
            }
        });
    }

    @SuppressLint("CheckResult")
    @Override
    public void bindListeners() {
        throttleClicksById(R.id.printer_error_edit_yd_geocr_bottom_rgs1).subscribe(this::toggleBottomBar);
        throttleClicksById(R.id.printer_error_edit_yd_geocr_bottom_rgs2).subscribe(this::focusEditText);
        throttleClicksById(R.id.printer_error_edit_yd_geocr_bottom_rgs3).subscribe(this::copyOcrText);
    }

    /**
     * Fills with white before drawing, so a transparent background prints as white. The bitmap is
     * exactly the view's current size.
     */
    private Bitmap captureEditBitmap() {
        Bitmap b = Bitmap.createBitmap(binding.ocrEditText.getWidth(), binding.ocrEditText.getHeight(), Bitmap.Config.ARGB_8888);
        b.setHasAlpha(true);
        Canvas c = new Canvas(b);
        BitmapUtils.prepareCanvas(c);
        c.drawColor(Color.WHITE);
        binding.ocrEditText.draw(c);
        return b;
    }

    /**
     * The left title bar button starts a print check here instead of acting as back.
     */
    @Override
    public void onLeftClick(TitleBar titleBar) {
        printCheck();
    }


    /**
     * Same top-activity filter as the search result page: events are handled only when this page
     * is in front or no name is known.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onEventMainThread(String[] event) {
        super.onEventMainThread(event);
        if ("VSON_BLE_DO_PRINT_CHECK_OK".equals(event[0])) {
            String topClassName = TopActivityHolder.getInstance().getActivityName();
            if (TextUtils.isEmpty(topClassName) || tag.equals(topClassName)) {
                handlePrinterOk();
            }
        } else if ("VSON_BLE_DO_PRINT_CHECK_NG".equals(event[0])) {
            String topClassName = TopActivityHolder.getInstance().getActivityName();
            if (TextUtils.isEmpty(topClassName) || tag.equals(topClassName)) {
                handlePrinterError();
            }
        }
    }

    private void handlePrinterOk() {
        super.printCheckResponded = true;
        if (binding.ocrEditText.getWidth() * binding.ocrEditText.getHeight() == 0) {
            showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
            return;
        }
        // The cursor is hidden before capture so it does not show in the image, and this code does
        // not turn it back on.
        binding.ocrEditText.setCursorVisible(false);
        Bitmap bitmap = captureEditBitmap();
        showProgressDialog(activity, "", false);
        ThreadUtils.execute(() -> PrinterFtErrorYdGeOcrResultActivity.this.scaleAndPrintSet(bitmap));

    }

    private void scaleAndPrintSet(Bitmap originalBitmap) {
        // Same width and rotation as the search result page, but with the last argument true.
        Bitmap b = BitmapUtils.toPrintBitmap(576, originalBitmap, 180, true);

        runOnUiThread(() -> navigateToPrintSet(b));
    }

    private void navigateToPrintSet(Bitmap bitmap) {
        dismissDialogs();
        if (bitmap == null) {
            showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
        } else {
            PrintBitmapHolder.printPending = true;
            PrintBitmapHolder.bitmap = bitmap;
            openActivity(PrinterPrintSetActivity.class);
        }
    }

    /**
     * Mirrors handlePrinterOk but leaves the cursor state as is and leads to the connection page.
     */
    private void handlePrinterError() {
        super.printCheckResponded = true;
        if (binding.ocrEditText.getWidth() * binding.ocrEditText.getHeight() == 0) {
            showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
            return;
        }
        Bitmap bitmap = captureEditBitmap();
        showProgressDialog(activity, "", false);
        ThreadUtils.execute(() -> PrinterFtErrorYdGeOcrResultActivity.this.scaleAndConnectPrinter(bitmap));
    }

    private void scaleAndConnectPrinter(Bitmap originalBitmap) {
        Bitmap b = BitmapUtils.toPrintBitmap(576, originalBitmap, 180, true);

        runOnUiThread(() -> navigateToConnectPrinter(b));
    }

    private void navigateToConnectPrinter(Bitmap bitmap) {
        dismissDialogs();
        PrintBitmapHolder.printPending = true;
        PrintBitmapHolder.bitmap = bitmap;
        openActivity(ConnectPrinterActivity.class);
    }


    private void toggleBottomBar(Object o1) throws Exception {

        // Each click flips the seek bar between visible and gone.
        binding.textSizeSeekBar.setVisibility(binding.textSizeSeekBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    private void focusEditText(Object o1) throws Exception {
        binding.ocrEditText.requestFocus();
        binding.textSizeSeekBar.setVisibility(View.GONE);
        showKeyboard(binding.ocrEditText, this);
    }

    private void copyOcrText(Object o1) throws Exception {
        binding.textSizeSeekBar.setVisibility(View.GONE);
        copyToClipboard(activity, binding.ocrEditText.getText().toString());
        showTipDialog(activity, getString(R.string.printer_error_edit_yd_geocr_copy_tv));
    }

    /**
     * If no clipboard service is returned, nothing is copied. The text read back after
     * setPrimaryClip is discarded.
     */
    private void copyToClipboard(Context context, CharSequence text) {
        ClipboardManager clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboardManager != null) {
            ClipData clipData = ClipData.newPlainText(null, text);
            clipboardManager.setPrimaryClip(clipData);
            if (clipboardManager.hasPrimaryClip()) {
                clipboardManager.getPrimaryClip().getItemAt(0).getText();
            }
        }
    }

    /**
     * Required by the interface; no radio selection changes anything on this page.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }


}
