/*
 * Shows up to three answers from the search-result JSON in Constant.SEARCH_RESULT_JSON as HTML in
 * a WebView, with radio buttons to switch between them, and lets the user print or save what is on
 * screen. initView parses the JSON, adds a stylesheet link to each answer's head, hides the radio
 * buttons that have no answer, and loads the first answer. When a print-check OK or NG event
 * arrives, the WebView is captured to a bitmap and scaled and rotated on a worker thread. Back on
 * the UI thread, the bitmap goes into PrintBitmapHolder and the print settings or printer
 * connection page opens. Save takes the same capture and scale path but opens the update-select
 * page and sends the bitmap over EventBus, guarded by printCheckStartTime.
 */
package com.pritarel.alphaeggprinter.ui.printer.errorsearch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.AftSearchResultBean;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.TopActivityHolder;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.ui.printer.errors.PrinterFtErrorUpdateSelectSubActivity;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.widget.dialog.ToastDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import bindings.ErrorSearchResultBinding;

/**
 * 错误搜索结果
 */
public class PrinterFtErrorAftSearchResultActivity extends BaseActivity<ErrorSearchResultBinding> implements RadioGroup.OnCheckedChangeListener {

    /**
     * Intent extra key read in initView: true shows the print panel, and absent or false hides it.
     */
    public static String searchResultPrintKey = "PrinterFtErrorAftSearchResultActivity.SEARCH_ERROR_RESULT_PRINT";

    /**
     * Matched against event[0] in onEventMainThread; a match closes this page.
     */
    public static final String saveOkAction = "com.pritarel.lexie.activity.Printer.errors.PrinterFtErrorEditActivity.SAVE_OK_ON_BACK_PRESSED";
    private String searchResultJson;
    private AftSearchResultBean searchResultBean;
    /**
     * One HTML string per question, in question order; radio button n shows entry n-1.
     */
    private ArrayList<String> answerHtmlList;
    private boolean printFromResult = false;

    /**
     * Rotation passed to toPrintBitmap for every capture from this page, together with the fixed
     * width 576.
     */
    private int printAngle = 180;

    @Override
    public ErrorSearchResultBinding createBinding() {
        return ErrorSearchResultBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initView() {
        // The result JSON is read from Constant.SEARCH_RESULT_JSON, not from the intent extras.
        searchResultJson = Constant.SEARCH_RESULT_JSON;
        printFromResult = getIntent().getBooleanExtra(searchResultPrintKey, false);
        if (printFromResult) {
            binding.printPanel.setVisibility(View.VISIBLE);
        } else {
            binding.printPanel.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(searchResultJson)) {
            onBackPressed();
            return;
        }
        // configureWebView sits inside the try, so a failure while setting up the WebView is
        // reported the same way as a parse failure. In that case the method returns before the
        // radio listener is set and answerHtmlList stays null.
        try {
            configureWebView();
            searchResultBean = JSON.parseObject(searchResultJson, AftSearchResultBean.class);

        } catch (Exception e) {
            getPresenter().showMessage(getString(R.string.request_failure) + e.toString(), ToastDialog.Type.ERROR);
            return;
        }
        answerHtmlList = new ArrayList<>();
        if (searchResultBean != null) {
            // Answers are taken only when meta is present with status 0 and data is non-null;
            // otherwise the list stays empty and the else branch below hides all three buttons.
            if (searchResultBean.getMeta() != null && (searchResultBean.getMeta().getStatus() == 0)) {
                if (searchResultBean.getData() != null) {
                    List<AftSearchResultBean.DataDTO.SearchResultDTO.QuestionsDTO> questions = searchResultBean.getData().getSearch_result().getQuestions();
                    if (!isListEmpty(questions)) {
                        for (int i = 0; i < questions.size(); i++) {
                            // Inserts the stylesheet link just before each "</head>"; the pattern
                            // has no regex metacharacters, so replaceAll matches it literally.
                            // HTML without a "</head>" is kept unchanged.
                            String answerHtmlContent = questions.get(i).getAnswer_html_content().replaceAll("</head>",
                                    "<link rel=\"stylesheet\" href=\"http://resources.example/file/631ff6e9af4ec1ce731955b475a3a81d/search_result_wrapper.css\" charset=\"utf-8\"></head>");
                            answerHtmlList.add(answerHtmlContent);
                        }
                    }
                }
            }
        }

        binding.answerRadioGroup.setOnCheckedChangeListener(this);

        // Buttons are hidden by child index 0 to 2. Example: 2 answers hide child 2, and 1 answer
        // hides children 1 and 2. With more than 3 answers all three stay visible and only the
        // first three answers can be shown.
        if (!isListEmpty(answerHtmlList)) {
            if (answerHtmlList.size() == 2) {
                binding.answerRadioGroup.getChildAt(2).setVisibility(View.GONE);
            }
            if (answerHtmlList.size() == 1) {
                binding.answerRadioGroup.getChildAt(1).setVisibility(View.GONE);
                binding.answerRadioGroup.getChildAt(2).setVisibility(View.GONE);
            }
            // The first answer is loaded 200 ms later through the WebView's message queue rather
            // than directly inside initView.
            binding.webView.postDelayed(() -> loadFirstAnswer(), 200);
        } else {
            binding.answerRadioGroup.getChildAt(0).setVisibility(View.GONE);
            binding.answerRadioGroup.getChildAt(1).setVisibility(View.GONE);
            binding.answerRadioGroup.getChildAt(2).setVisibility(View.GONE);
        }

    }

    /**
     * Each click stream is throttled, so quick repeated taps on back, save or print do not fire
     * their handler more than once per throttle window.
     */
    @SuppressLint("CheckResult")
    @Override
    public void bindListeners() {
        throttleClicksById(R.id.printer_error_edit_yd_back_img).subscribe(this::onBackClicked);
        throttleClicksById(R.id.printer_error_edit_yd_save_img).subscribe(this::onSaveClicked);
        throttleClicksById(R.id.printer_error_edit_yd_print_img).subscribe(this::onPrintClicked);
    }


    /**
     * Print-check events are acted on only when no top activity name is known or it equals this
     * page's tag, so a result arriving while another page is in front does nothing here.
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
        } else if (saveOkAction.equals(event[0])) {
            onBackPressed();
        }
    }

    /**
     * Marks the check as answered, then captures only if the WebView has a nonzero area. A zero
     * area or null capture shows a tip and stops. The progress dialog shown here is dismissed
     * later in navigateToPrintSet.
     */
    private void handlePrinterOk() {
        super.printCheckResponded = true;
        Bitmap bitmap = null;
        if (webViewContentSize() == 0) {
            bitmap = null;
        } else {
            bitmap = captureWebView();
        }
        if (bitmap == null) {
            showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
            return;
        }
        Bitmap finalBitmap = bitmap;
        showProgressDialog(activity, "", false);
        ThreadUtils.execute(() -> PrinterFtErrorAftSearchResultActivity.this.scaleAndPrintSet(finalBitmap));
    }

    /**
     * Runs on a ThreadUtils worker; the scaled bitmap is handed back to the UI thread for dialog
     * and navigation work.
     */
    private void scaleAndPrintSet(Bitmap originalBitmap) {
        Bitmap b = BitmapUtils.toPrintBitmap(576, originalBitmap, printAngle, false);
        runOnUiThread(() -> navigateToPrintSet(b));
    }

    /**
     * A null result from toPrintBitmap shows the tip instead of opening print settings, and
     * PrintBitmapHolder is left untouched.
     */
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
     * Same capture and checks as handlePrinterOk, but the result leads to the printer connection
     * page instead of print settings.
     */
    private void handlePrinterError() {
        super.printCheckResponded = true;
        Bitmap bitmap = null;
        if (webViewContentSize() == 0) {
            bitmap = null;
        } else {
            bitmap = captureWebView();
        }
        if (bitmap == null) {
            showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
            return;
        }
        Bitmap finalBitmap = bitmap;
        showProgressDialog(activity, "", false);
        ThreadUtils.execute(() -> PrinterFtErrorAftSearchResultActivity.this.scaleAndConnectPrinter(finalBitmap));
    }

    private void scaleAndConnectPrinter(Bitmap originalBitmap) {
        Bitmap b = BitmapUtils.toPrintBitmap(576, originalBitmap, printAngle, false);

        runOnUiThread(() -> navigateToConnectPrinter(b));
    }

    /**
     * Unlike navigateToPrintSet, the bitmap is stored without a null check before
     * ConnectPrinterActivity opens.
     */
    private void navigateToConnectPrinter(Bitmap bitmap) {
        dismissDialogs();
        PrintBitmapHolder.printPending = true;
        PrintBitmapHolder.bitmap = bitmap;
        openActivity(ConnectPrinterActivity.class);
    }

    /**
     * Requires a non-empty answerHtmlList; initView posts it only in that case.
     */
    private void loadFirstAnswer() {
        String answerHtmlContent = answerHtmlList.get(0);
        loadHtml(answerHtmlContent);
    }

    private void loadHtml(String html) {
        binding.webView.loadDataWithBaseURL(null, html, "text/html; charset=UTF-8", "UTF-8", null);
    }

    /**
     * Index 1 or 2 is reached only through a visible button, which initView leaves shown only when
     * the list has that many entries.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.printer_error_edit_yd_rgs_f1:
                loadHtml(answerHtmlList.get(0));
                break;
            case R.id.printer_error_edit_yd_rgs_f2:
                loadHtml(answerHtmlList.get(1));
                break;
            case R.id.printer_error_edit_yd_rgs_f3:
                loadHtml(answerHtmlList.get(2));
                break;
        }
    }

    /**
     * Draws the WebView's visible area (its width × height, not the full page) into fullBitmap,
     * then copies that onto a bitmap 60 px narrower, shifted left by 30 px. Example: a 1080 px
     * wide view gives a 1020 px result holding source columns 30 to 1049.
     */
    private Bitmap captureWebView() {
        int width = binding.webView.getWidth();
        int height = binding.webView.getHeight();
        Bitmap fullBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap b = Bitmap.createBitmap(fullBitmap.getWidth() - 60, fullBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        fullBitmap.setHasAlpha(true);
        fullBitmap.setHasMipMap(true);
        Canvas c = new Canvas(fullBitmap);
        BitmapUtils.prepareCanvas(c);
        binding.webView.draw(c);
        // The canvas now draws into b. fullBitmap is only the source for the shifted copy.
        c.setBitmap(b);
        // crop 30px off each side
        c.drawBitmap(fullBitmap, -30, 0, null);
        return b;
    }

    /**
     * Enables JavaScript and DOM storage and keeps file and file-URL access off. Zoom is on, pages
     * are fitted through wide viewport and overview mode, and the text size is reduced.
     */
    private void configureWebView() {
        WebSettings settings = binding.webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);

        settings.setSupportZoom(true);
        settings.setUseWideViewPort(true); // 将图片调整到适合WebView的大小
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);  //缩放至屏幕的大小

        int sdkInt = Build.VERSION.SDK_INT;
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        if (sdkInt >= Build.VERSION_CODES.O) {
            settings.setSafeBrowsingEnabled(false);
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int densityDpi = metrics.densityDpi;
        if (sdkInt >= Build.VERSION_CODES.N) {
            // Example: stable density 480 and current densityDpi 480 give 90. If densityDpi rises
            // to 560, the result is 90 × 480 / 560 = 77 after integer division, so text is shrunk
            // further on denser settings.
            settings.setTextZoom((90 * DisplayMetrics.DENSITY_DEVICE_STABLE) / densityDpi); // 90% text zoom, corrected for the display density
        } else {
            settings.setTextZoom(90);
        }
        settings.setDefaultTextEncodingName("UTF-8");
        // Console messages only go to the default WebChromeClient handling.
        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    /**
     * Passes the raw result JSON as "errorSouti" and empty strings for the OCR and extra content.
     * The timestamp reset 1000 ms later is what allows another save.
     */
    private void openUpdateSelect(Bitmap bitmap) {
        dismissDialogs();
        Intent intent = new Intent(activity, PrinterFtErrorUpdateSelectSubActivity.class);
        intent.putExtra("errorSouti", searchResultJson);
        intent.putExtra("errorOCr", "");
        intent.putExtra("errorMoreContent", "");
        activity.startActivity(intent);
        // The bitmap goes out on EventBus 100 ms after startActivity instead of in the intent. It
        // is posted sticky, so the page still gets it when it registers later.
        getOrCreateMessageHandler().postDelayed(() -> {
            EventBus.getDefault().postSticky(bitmap);
        }, 100);
        getOrCreateMessageHandler().postDelayed(() -> PrinterFtErrorAftSearchResultActivity.this.resetPrintTimestamp(), 1000);
    }

    /**
     * Runs on a ThreadUtils worker; navigation goes back to the UI thread.
     */
    private void scaleAndOpenUpdateSelect(Bitmap originalBitmap) {
        Bitmap b = BitmapUtils.toPrintBitmap(576, originalBitmap, printAngle, false);
        runOnUiThread(() -> PrinterFtErrorAftSearchResultActivity.this.openUpdateSelect(b));
    }


    /**
     * The capture runs on every click, but work starts only while printCheckStartTime is 0.
     * Setting it here blocks further saves until resetPrintTimestamp clears it, 1 s after the
     * update-select page opens.
     */
    private void onSaveClicked(Object o1) throws Exception {
        Bitmap bitmap = null;
        int w = binding.webView.getWidth();
        int h = binding.webView.getHeight();
        if (w * h == 0) {
            bitmap = null;
        } else {
            bitmap = captureWebView();
        }
        if (bitmap == null) {
            showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
            return;
        }

        if (printCheckStartTime == 0) {
            printCheckStartTime = System.currentTimeMillis();
            showProgressDialog(activity, "", false);
            Bitmap finalBitmap = bitmap;
            ThreadUtils.execute(() -> PrinterFtErrorAftSearchResultActivity.this.scaleAndOpenUpdateSelect(finalBitmap));
        }
    }

    /**
     * Zero while the WebView has no laid-out size; both print handlers use this to skip the
     * capture.
     */
    private int webViewContentSize() {
        return binding.webView.getWidth() * binding.webView.getHeight();
    }

    private void resetPrintTimestamp() {
        printCheckStartTime = 0;
    }

    private void onPrintClicked(Object o1) throws Exception {
        printCheck();
    }

    private void onBackClicked(Object o1) throws Exception {
        onBackPressed();
    }

    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    @Override
    public int getPageType() {
        return 0;
    }
}
