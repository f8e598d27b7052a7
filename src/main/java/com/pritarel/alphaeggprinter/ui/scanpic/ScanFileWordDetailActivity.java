/*
 * Shows a document file as a PDF, lets the user choose pages and text size, and hands one bitmap
 * of the chosen pages to the print screens. On creation the document's path names a cached PDF
 * under the app's external files directory. A worker thread creates that PDF if needed, then the
 * UI thread opens it in Pdfium, for page bitmaps, and in the PDF view, for display. When the view
 * reports its page count, onLoadComplete sets the picker data, selects page one, scales the page
 * height and renders page bitmaps in the background. selectedPages is the state that every
 * selection control edits, and a print-check result arriving as an event decides which print
 * screen receives the stitched 576 pixel wide bitmap.
 */
package com.pritarel.alphaeggprinter.ui.scanpic;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;
import com.pritarel.alphaeggprinter.bean.VsonDocument;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.TopActivityHolder;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.ui.scanpic.documentutil.PdfBitmapRenderer;
import com.pritarel.alphaeggprinter.ui.scanpic.documentutil.PdfCompressor;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.widget.dialog.ToastDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.ActivityScanFileWordDetailBinding;
import logging.AppLog;

public class ScanFileWordDetailActivity extends BaseActivity<ActivityScanFileWordDetailBinding> {
    public static final String EXTRA_FILE_BEAN = "file_bean";
    private VsonDocument document;
    private String filePath;
    /**
     * Set from the PDF view's page count in onLoadComplete; until then it is zero, and the page
     * checkbox and page-change handler do nothing.
     */
    private int pageCount = 0;
    /**
     * Height in pixels of one page at the 576 pixel print width; it is 500 only until
     * onLoadComplete computes it, and renderSelectedPages uses it for each page's slot and for the
     * canvas height.
     */
    private int pageHeight = 500;
    /**
     * Text size passed to PdfCompressor.createPdf; the font buttons change it in steps of 5 with a
     * floor of 5.
     */
    private int textSize = 30;
    /**
     * Absolute path of the generated PDF; it stays null when the document has no path, and the
     * font buttons then do nothing.
     */
    private String pdfPath;
    /**
     * Pdfium handle used to render page bitmaps; openPdf closes the old one before replacing it.
     */
    private PdfDocument pdfDocument;
    private PdfiumCore pdfiumCore;
    private String fileName;
    private OptionsPickerView pickerView;
    // Picker data: first column start page, second column possible end pages
    private List<Integer> pageNumbers = new ArrayList<>();
    /**
     * For start page position i, a subList view of pageNumbers holding the end pages allowed for
     * that start; filled in onLoadComplete.
     */
    private List<List<Integer>> pageRanges = new ArrayList<>();
    /**
     * Picker column positions are kept so the picker reopens at the last choice.
     */
    private int selectedGroup = 0;
    private int selectedItem = 0;
    /**
     * Rotation in degrees handed to BitmapUtils.toPrintBitmap.
     */
    private int rotation = 180;
    /**
     * Zero-based page indices stored as decimal strings, so "0" is page one; created in initView.
     */
    private List<String> selectedPages;
    /**
     * True while renderSelectedPages draws pages, so onPageChanged leaves the checkbox alone
     * during that time.
     */
    private boolean rendering = false;

    @Override
    public int getTitleRes() {
        return com.pritarel.alphaeggprinter.R.id.titleBar;
    }

    @Override
    public ActivityScanFileWordDetailBinding createBinding() {
        return ActivityScanFileWordDetailBinding.inflate(getLayoutInflater());
    }

    @Override
    public void restoreArguments(Bundle savedInstanceState) {
        // firstCreate comes from the base class. On first creation the document comes from the
        // launching intent, and after that from the state saved in onSaveInstanceState.
        if (firstCreate)
            document = getIntent().getParcelableExtra(EXTRA_FILE_BEAN);
        else document = savedInstanceState.getParcelable("vsonDocument");
        // Without a document there is nothing to show, so the screen closes and no PDF work
        // starts.
        if (document == null) {
            finish();
            return;
        }
        filePath = document.getPath();
        // An empty path leaves pdfPath null, shows no loading indicator and creates no PDF.
        if (!TextUtils.isEmpty(filePath)) {
            // The base name ("/x/report.docx" gives "report"), plus a hash of the full path and its
            // modification time, so another file of the same name or an edited one gets its own PDF.
            String baseName = new File(filePath).getName();
            // lastIndexOf > 0 keeps a name whose only dot is its first character, such as ".docx",
            // whole.
            fileName = (baseName.lastIndexOf(".") > 0 ? baseName.substring(0, baseName.lastIndexOf(".")) : baseName)
                    + "_" + Integer.toHexString((filePath + new File(filePath).lastModified()).hashCode());
            pdfPath = getExternalFilesDir(null).getAbsolutePath().concat("/").concat(fileName).concat(".pdf");
            // The indicator stays up until onLoadComplete dismisses it or openPdf fails.
            getPresenter().showLoading(getString(com.pritarel.alphaeggprinter.R.string.scan_file_detail_loading_txt));
            // PDF creation runs off the UI thread, and preparePdfFile posts openPdf back to it.
            ThreadUtils.execute(this::preparePdfFile);
        }
    }

    @Override
    public void initView() {
        // These are placeholder texts until onLoadComplete writes the real counts.
        binding.tvPrintTotal.setText(String.format(getString(com.pritarel.alphaeggprinter.R.string.scan_file_detail_print_total_txt), 0, 9));
        binding.cbCurrentPage.setText(String.format(getString(com.pritarel.alphaeggprinter.R.string.scan_file_detail_print_current_txt), 0, 0));
        selectedPages = new ArrayList<>();
        binding.cbCurrentPage.setOnCheckedChangeListener(this::onPageCheckChanged);
        binding.rgMenu.setOnCheckedChangeListener(this::onPrintModeChanged);
        // The range radio group replaces the selection outright but leaves the total text
        // unchanged.
        binding.rgPageRange.setOnCheckedChangeListener(this::onSettingChanged);
    }

    @SuppressLint("CheckResult")
    @Override
    public void bindEvents() {
        throttleClicksById(com.pritarel.alphaeggprinter.R.id.iv_scan_file_detail_left_word_detail).subscribe(this::onLeftClick);
        throttleClicksById(com.pritarel.alphaeggprinter.R.id.iv_scan_file_detail_right_word_detail).subscribe(this::onRightClick);
        throttleClicksById(com.pritarel.alphaeggprinter.R.id.bt_scan_file_detail_font_small_word_detail).subscribe(this::onFontSmallClick);
        throttleClicksById(com.pritarel.alphaeggprinter.R.id.bt_scan_file_detail_font_large_word_detail).subscribe(this::onFontLargeClick);
        throttleClicksById(com.pritarel.alphaeggprinter.R.id.rb_scan_file_detail_setting3_word_detail).subscribe(this::onSettingsClick);
    }

    /**
     * Selects all pages or only the current page for printing.
     */
    private void onSettingChanged(RadioGroup group, int checkedId) {
        if (checkedId == com.pritarel.alphaeggprinter.R.id.rb_scan_file_detail_setting1_word_detail) {
            selectedPages.clear();
            // Adds indices 0 to pageCount-1; while pageCount is still 0 this leaves the selection
            // empty.
            for (int i = 0; i < pageCount; i++) {
                selectedPages.add(String.valueOf(i));
            }
        } else if (checkedId == com.pritarel.alphaeggprinter.R.id.rb_scan_file_detail_setting2_word_detail) {
            selectedPages.clear();
            // getCurrentPage is zero-based, which matches the stored indices.
            selectedPages.add(String.valueOf(binding.pdfView.getCurrentPage()));
        }
    }

    /**
     * Bottom menu: toggles the option panels or starts printing.
     */
    private void onPrintModeChanged(RadioGroup group, int checkedId) {
        if (checkedId == com.pritarel.alphaeggprinter.R.id.rb1_scan_file_detail_word_detail) {
            binding.layoutPageOptions.setVisibility(View.VISIBLE);
            binding.layoutFontOptions.setVisibility(View.GONE);
        } else if (checkedId == com.pritarel.alphaeggprinter.R.id.rb2_scan_file_detail_word_detail) {
            binding.layoutPageOptions.setVisibility(View.GONE);
            binding.layoutFontOptions.setVisibility(View.VISIBLE);
        } else if (checkedId == com.pritarel.alphaeggprinter.R.id.rb3_scan_file_detail_word_detail) {
            binding.layoutFontOptions.setVisibility(View.GONE);
            binding.layoutPageOptions.setVisibility(View.GONE);
            // Clearing the group fires this listener again with no matching id, so the print
            // branch runs once per tap and the button can be tapped again.
            binding.rgMenu.clearCheck();
            // An empty selection would give a zero-height canvas in renderSelectedPages, so
            // printing is refused here.
            if (selectedPages.isEmpty()) {
                getPresenter().showToast(getString(com.pritarel.alphaeggprinter.R.string.scan_file_detail_print_page_0_hint), ToastDialog.Type.ERROR);
                return;
            }
            startPrintCheck();
        }
    }

    /**
     * Adds or removes the current page from the print selection.
     */
    private void onPageCheckChanged(CompoundButton buttonView, boolean isChecked) {
        // Before the PDF loads there are no pages to select.
        if (pageCount == 0) return;
        String s = String.valueOf(binding.pdfView.getCurrentPage());
        if (isChecked) {
            if (!selectedPages.contains(s)) {
                // The text is computed before the add, so it uses size plus one; with 2 pages
                // already chosen it shows 3 and (int)(3 * 8.4 + 1) = 26.
                binding.tvPrintTotal.setText(String.format(getString(com.pritarel.alphaeggprinter.R.string.scan_file_detail_print_total_txt), selectedPages.size() + 1, (int) ((selectedPages.size() + 1) * 8.4f + 1)));
                selectedPages.add(s);
            }
        } else {
            // Unchecking a page that is not selected changes neither the list nor the text.
            if (!selectedPages.isEmpty() && selectedPages.contains(s)) {
                binding.tvPrintTotal.setText(String.format(getString(com.pritarel.alphaeggprinter.R.string.scan_file_detail_print_total_txt), selectedPages.size() - 1, (int) ((selectedPages.size() - 1) * 8.4f + 1)));
                selectedPages.remove(s);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // releaseResources also runs from onDestroy; its isRecycled check makes the second call
        // skip the view.
        releaseResources();
    }

    /**
     * Selects the page range chosen in the picker.
     */
    private void onOptionSelected(int options1, int options2, int options3) {
        // Before the PDF loads the picker has no data.
        if (pageNumbers.isEmpty()) return;
        if (selectedGroup != options1) {// reset the second column when the first one changes
            // Moves the second column back to its first entry so it does not keep its position
            // from the previous start page.
            pickerView.setSelectOptions(options1, 0);
        }
        selectedGroup = options1;
        selectedItem = options2;
        try {
            int start = pageNumbers.get(options1);
            // Example with three pages: start 1 offers the ends 2 and 3, so positions (0, 1) give
            // start 1 and end 3.
            int end = pageRanges.get(options1).get(options2);
            binding.tvPageRange.setText(String.valueOf(start) + "~" + end);
            selectedPages.clear();
            // The range includes its end and the stored indices are zero-based, so 1~3 selects
            // "0", "1" and "2".
            for (int i = pageNumbers.get(options1); i < pageRanges.get(options1).get(options2) + 1; i++)
                selectedPages.add(String.valueOf(i - 1));
        } catch (Exception e) {
            // An index error from the picker positions is only logged.
            logError("onOptionsSelectChanged--->" + e.toString());
        }
    }

    /**
     * Click handling for the picker's custom layout.
     */
    private void bindPickerButtons(View view) {
        // Both buttons only close the picker. The range was already applied as the wheels moved,
        // so cancel does not undo it.
        View.OnClickListener l = this::dismissPicker;
        view.findViewById(com.pritarel.alphaeggprinter.R.id.btnCancel).setOnClickListener(l);
        view.findViewById(com.pritarel.alphaeggprinter.R.id.btnSubmit).setOnClickListener(l);
    }

    /**
     * Shows the page range picker at the bottom of the screen.
     */
    private void showPickerDialog() {
        // No submit listener is given, so onOptionSelected runs on every wheel change and does all
        // the selecting.
        pickerView = new OptionsPickerBuilder(this, null).setOptionsSelectChangeListener(this::onOptionSelected).
                setSelectOptions(selectedGroup, selectedItem).isDialog(true)
                .setLabels(getString(com.pritarel.alphaeggprinter.R.string.scan_file_select_page_mid_tex), "", "").
                setLayoutRes(com.pritarel.alphaeggprinter.R.layout.pickerview_options_page_select, this::bindPickerButtons).
                setItemVisibleCount(5).build();
        // Restyles the dialog to span the screen width at the bottom, with a slide animation and a
        // light dim.
        Dialog mDialog = pickerView.getDialog();
        if (mDialog != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
            params.leftMargin = 0;
            params.rightMargin = 0;
            pickerView.getDialogContainerLayout().setLayoutParams(params);
            Window dialogWindow = mDialog.getWindow();
            if (dialogWindow != null) {
                dialogWindow.setWindowAnimations(com.pritarel.alphaeggprinter.R.style.picker_view_slide_anim);
                dialogWindow.setGravity(Gravity.BOTTOM);
                dialogWindow.setDimAmount(0.3f);
            }
        }
        // Two linked columns hold the start pages and, for each, its end pages; no third column is
        // used.
        pickerView.setPicker(pageNumbers, pageRanges, null);
        pickerView.show();
    }

    private void dismissPicker(View v) {
        if (pickerView != null) pickerView.dismiss();
    }

    private void onSettingsClick(Object o) throws Exception {
        showPickerDialog();
    }

    private void releaseResources() {
        try {
            // The view is recycled and the shared bitmap cache cleared only while the view is not
            // yet recycled.
            if (binding.pdfView != null && !binding.pdfView.isRecycled()) {
                binding.pdfView.recycle();
                PdfBitmapRenderer.getInstance().clearCache();
            }
        } catch (Exception e) {
            AppLog.error("txt---onDestroy-->" + e.toString());
        }
    }

    /**
     * Opens the generated PDF and shows it in the PDF view.
     */
    private void openPdf() {
        if (TextUtils.isEmpty(pdfPath)) {
            getPresenter().dismissLoading();
            getPresenter().showToast(getString(com.pritarel.alphaeggprinter.R.string.scan_file_read_fail_hint), ToastDialog.Type.ERROR);
            return;
        }
        try {
            // Closes the previous document before a text size change reopens the regenerated file.
            if (pdfiumCore != null && pdfDocument != null)
                pdfiumCore.closeDocument(pdfDocument);
            // Pdfium opens the file through its own read-only descriptor, separately from the PDF
            // view loading the same path.
            ParcelFileDescriptor parcelFileDescriptor = getContentResolver().openFileDescriptor(Uri.fromFile(new File(pdfPath)), "r");
            pdfiumCore = new PdfiumCore(context);
            pdfDocument = pdfiumCore.newDocument(parcelFileDescriptor);
            // On success, the view's onLoad callback dismisses the loading indicator, not this
            // method.
            setupPdfView(pdfPath);
        } catch (Exception e) {
            getPresenter().dismissLoading();
            getPresenter().showToast(getString(com.pritarel.alphaeggprinter.R.string.scan_file_read_fail_hint), ToastDialog.Type.ERROR);
        }
    }

    private void setupPdfView(String pdfPath) {
        // Swipes pages horizontally from page 0; page changes and load completion call back into
        // this class.
        binding.pdfView.fromFile(new File(pdfPath)).enableSwipe(true).swipeHorizontal(true).enableDoubletap(true).defaultPage(0).onPageChange(this::onPageChanged).onLoad((pages, width, height) ->
                        onLoadComplete(pdfPath, pages, width, height)).
                spacing(20).enableAnnotationRendering(false).password(null).scrollHandle(null).enableAntialiasing(true).spacing(0).load();
        // Touching the page closes both option panels.
        binding.pdfView.setPdfViewTouchCallBack(this::onPdfViewTouched);
    }

    /**
     * Creates the PDF from the document unless a usable one already exists.
     */
    private void preparePdfFile() {
        File pdfFile = new File(pdfPath);
        // A file under 100 bytes is treated as a broken earlier result and rebuilt; any other
        // existing file is reused, and the path hash in fileName gives an edited file a different
        // name.
        if (pdfFile.exists() && pdfFile.length() < 100) pdfFile.delete();
        if (!pdfFile.exists())
            PdfCompressor.getInstance().createPdf(filePath, getExternalFilesDir(null).getAbsolutePath().concat("/").concat(fileName), textSize);
        // Runs even when creation produced no file, so openPdf's error path reports the failure on
        // the UI thread.
        runOnUiThread(this::openPdf);
    }

    private void onPageChanged(int index, int len) {
        // Page changes fired during renderSelectedPages are ignored.
        if (rendering) return;
        if (pageCount == 0) return;
        // Keeps the checkbox in step with whether the shown page is selected; index is zero-based,
        // while the text shows it one-based.
        binding.cbCurrentPage.setChecked(selectedPages.contains(String.valueOf(index)));
        binding.cbCurrentPage.setText(String.format(getString(com.pritarel.alphaeggprinter.R.string.scan_file_detail_print_current_txt), index + 1, pageCount));
    }

    /**
     * Renders the page bitmaps of the PDF in advance.
     */
    private void loadPageBitmap(String pdfPath, int len) {
        try {
            // Renders len pages at 576 by pageHeight into the renderer's cache; failures are
            // caught and logged on this worker thread.
            PdfBitmapRenderer.getInstance().loadAllBitmaps(pdfiumCore, pdfDocument, pdfPath, len, 576, pageHeight);
        } catch (Exception e) {
            AppLog.error("loadAllBitmapFromPdf--->" + e.toString());
        }
    }

    private void onLoadComplete(String pdfPath, int totalPageCount, float imagePageWidth, float imagePageHeight) {
        getPresenter().dismissLoading();
        // This also runs after every text size change, so the selection resets to page one each
        // time.
        pageCount = totalPageCount;
        pageNumbers.clear();
        pageRanges.clear();
        selectedPages.clear();
        if (pageNumbers != null) {
            for (int i = 0; i < totalPageCount; i++) {
                // Page numbers are one-based for display.
                pageNumbers.add(i + 1);
            }
            for (int i = 0; i < pageNumbers.size(); i++) {
                // For start page i+1 the end pages are i+2 to n, so a range spans at least two
                // pages, except that the last start page offers only itself. With n = 3 the groups
                // are [2,3], [3] and [3].
                if (i != pageNumbers.size() - 1) pageRanges.add(pageNumbers.subList(i + 1, pageNumbers.size()));
                else {// last group
                    pageRanges.add(pageNumbers.subList(i, pageNumbers.size()));
                    break;
                }
            }
        }
        // Written before page one is added, so with the emptied list it shows 1 page and (int)(1 +
        // 1 * 8.4) = 9.
        binding.tvPrintTotal.setText(String.format(getString(com.pritarel.alphaeggprinter.R.string.scan_file_detail_print_total_txt), 1 + selectedPages.size(), (int) (1 + (selectedPages.size() + 1) * 8.4f)));
        binding.cbCurrentPage.setText(String.format(getString(com.pritarel.alphaeggprinter.R.string.scan_file_detail_print_current_txt), 1, pageCount));
        selectedPages.add(String.valueOf(0));
        // page height scaled to the 576 px print width
        pageHeight = (int) (imagePageHeight * 576 / imagePageWidth);
        // Starts after pageHeight is set, so the cached bitmaps have the print size.
        ThreadUtils.execute(() -> loadPageBitmap(pdfPath, totalPageCount));
    }

    private void onPdfViewTouched() {
        binding.layoutPageOptions.setVisibility(View.GONE);
        binding.layoutFontOptions.setVisibility(View.GONE);
        binding.rgMenu.clearCheck();
    }

    /**
     * Recreates the PDF with a smaller value, not below 5.
     */
    private void decreaseTextSize() {
        textSize = textSize - 5;
        // Lower bound is 5. increaseTextSize applies no upper bound.
        if (textSize < 5) textSize = 5;
        // Overwrites the same file, and openPdf closes the old Pdfium document and reloads it.
        // Example: 10 goes to 5, and 5 stays 5.
        PdfCompressor.getInstance().createPdf(filePath, getExternalFilesDir(null).getAbsolutePath().concat("/").concat(fileName), textSize);
        runOnUiThread(this::openPdf);
    }

    private void onFontSmallClick(Object o) throws Exception {
        if (TextUtils.isEmpty(pdfPath)) return;
        getPresenter().showLoading(getString(com.pritarel.alphaeggprinter.R.string.scan_file_detail_loading_txt));
        // Cached page bitmaps belong to the old text size, so they are dropped before the PDF is
        // regenerated.
        PdfBitmapRenderer.getInstance().clearCache();
        ThreadUtils.execute(this::decreaseTextSize);
    }

    private void increaseTextSize() {
        // There is no cap, so each tap adds 5; for example, 30 goes to 35.
        textSize = textSize + 5;
        PdfCompressor.getInstance().createPdf(filePath, getExternalFilesDir(null).getAbsolutePath().concat("/").concat(fileName), textSize);
        runOnUiThread(this::openPdf);
    }

    private void onFontLargeClick(Object o) throws Exception {
        if (TextUtils.isEmpty(pdfPath)) return;
        getPresenter().showLoading(getString(com.pritarel.alphaeggprinter.R.string.scan_file_detail_loading_txt));
        PdfBitmapRenderer.getInstance().clearCache();
        ThreadUtils.execute(this::increaseTextSize);
    }

    private void onRightClick(Object o) throws Exception {
        binding.layoutPageOptions.setVisibility(View.GONE);
        binding.layoutFontOptions.setVisibility(View.GONE);
        binding.rgMenu.clearCheck();
        // Closes the option panels as a touch on the page does, then moves forward one page with
        // animation.
        binding.pdfView.jumpTo(binding.pdfView.getCurrentPage() + 1, true);
    }

    private void onLeftClick(Object o) throws Exception {
        binding.layoutPageOptions.setVisibility(View.GONE);
        binding.layoutFontOptions.setVisibility(View.GONE);
        binding.rgMenu.clearCheck();
        binding.pdfView.jumpTo(binding.pdfView.getCurrentPage() - 1, true);
    }

    /**
     * Draws the selected pages one below the other into a single bitmap for printing.
     */
    private Bitmap renderSelectedPages() {
        try {
            // The canvas is 576 pixels wide. Three pages of height 745 give 576 by 2235, with page
            // i drawn at y = 745 * i.
            Bitmap cacheBitmap = Bitmap.createBitmap(576, (pageHeight * selectedPages.size()), Bitmap.Config.ARGB_8888);
            cacheBitmap.setHasAlpha(true);
            cacheBitmap.setHasMipMap(true);
            Canvas canvas = new Canvas(cacheBitmap);
            BitmapUtils.clearCanvas(canvas);
            rendering = true;
            for (int i = 0; i < selectedPages.size(); i++) {
                // Pages are drawn in selection order, so the order of checkbox and picker choices
                // is the print order; a null bitmap leaves its slot blank.
                Bitmap b = PdfBitmapRenderer.getInstance().getPageBitmap(pdfiumCore, pdfDocument, filePath, Integer.parseInt(selectedPages.get(i)), 576, pageHeight);
                if (b != null) canvas.drawBitmap(b, 0, pageHeight * i, null);
            }
            rendering = false;
            // The stitched bitmap is converted at the 576 print width and turned by rotation
            // degrees.
            return BitmapUtils.toPrintBitmap(576, cacheBitmap, rotation, false);
        } catch (Exception e) {
            // Any exception returns null, and the caller shows its tip dialog for that.
            getPresenter().showToast("\u8bf7\u9009\u62e9\u5c11\u4e00\u70b9\u9875\u9762\u6253\u5370", ToastDialog.Type.ERROR);
            return null;
        }
    }

    private void printSelectedPages() {
        // Runs on a worker thread; the UI work after rendering is posted back to the main thread.
        Bitmap b = renderSelectedPages();
        runOnUiThread(() -> {
            getPresenter().dismissLoading();
            dismissDialogs();
            if (b == null)
                showTipDialog(activity, getString(com.pritarel.alphaeggprinter.R.string.connect_printer_pic_null_hint));
            else {
                // The bitmap is passed through the static PrintBitmapHolder field before the print
                // settings screen opens.
                PrintBitmapHolder.bitmap = b;
                openActivity(PrinterPrintSetActivity.class);
            }
        });
    }

    private void connectAndPrint() {
        // Same steps as printSelectedPages, but opens the printer connection screen; it is used
        // for the NG print-check result.
        Bitmap b = renderSelectedPages();
        runOnUiThread(() -> {
            getPresenter().dismissLoading();
            dismissDialogs();
            if (b == null)
                showTipDialog(activity, getString(com.pritarel.alphaeggprinter.R.string.connect_printer_pic_null_hint));
            else {
                PrintBitmapHolder.bitmap = b;
                openActivity(ConnectPrinterActivity.class);
            }
        });
    }

    @Override
    public void onDestroy() {
        releaseResources();
        super.onDestroy();
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] s) {
        // s[0] carries the command: OK leads to the print settings screen, NG to the printer
        // connection screen.
        if ("VSON_BLE_DO_PRINT_CHECK_OK".equals(s[0])) {
            String activityName = TopActivityHolder.getInstance().getActivityName();
            // Only the top activity acts, so other open screens subscribed to the same event
            // ignore it; an empty top name lets the event through.
            if (!TextUtils.isEmpty(activityName) && !tag.equals(activityName))
                return;
            // printCheckResponded belongs to the base class and marks the check as answered.
            printCheckResponded = true;
            getPresenter().showLoading("");
            ThreadUtils.execute(this::printSelectedPages);
        } else if ("VSON_BLE_DO_PRINT_CHECK_NG".equals(s[0])) {
            String activityName = TopActivityHolder.getInstance().getActivityName();
            if (!TextUtils.isEmpty(activityName) && !tag.equals(activityName))
                return;
            printCheckResponded = true;
            getPresenter().showLoading("");
            ThreadUtils.execute(this::connectAndPrint);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored under the key that restoreArguments reads when the activity is recreated.
        outState.putParcelable("vsonDocument", document);
        super.onSaveInstanceState(outState);
    }
}
