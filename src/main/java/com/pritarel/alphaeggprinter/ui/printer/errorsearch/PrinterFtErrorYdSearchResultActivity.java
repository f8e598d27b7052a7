/*
 * Shows up to three searched questions from a JSON result in a bundled WebView page, and turns the
 * rendered page into a bitmap for saving or printing. initData parses Constant.SEARCH_RESULT_JSON,
 * sets the three radio buttons to match the question count and loads the first question. Each
 * radio choice sends that question's JSON to the page through the JS bridge. Save captures the
 * WebView, scales it on a worker thread, opens the error-update page and sends it the bitmap as a
 * sticky EventBus event. Print calls startPrintCheck, and the OK or NG string events handled on
 * the main thread capture and scale the page, then open the print-settings or printer-connection
 * page.
 */
package com.pritarel.alphaeggprinter.ui.printer.errorsearch;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.github.lzyzsd.jsbridge.DefaultHandler;
import com.google.gson.JsonObject;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.QuestionEntity;
import com.pritarel.alphaeggprinter.bean.SearchQuestionResult;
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

import databinding.PrinterFtErrorYdSearchResultBinding;

/**
 * 搜索错题结果页面
 * 使用JS桥接与WebView通信
 */
public class PrinterFtErrorYdSearchResultActivity extends BaseActivity<PrinterFtErrorYdSearchResultBinding> implements RadioGroup.OnCheckedChangeListener {

    /**
     * Name of a boolean Intent extra. When it is true, initData shows the print layout, and when
     * it is missing or false it hides it.
     */
    public static String PRINT_EXTRA_KEY = "PrinterFtErrorYdSearchResultActivity.SEARCH_ERROR_RESULT_PRINT";
    /**
     * When an event array arrives with this string first, onEventMainThread closes the page.
     */
    public static final String SAVE_OK_ACTION = "com.pritarel.alphaeggprinter.activity.Printer.errors.PrinterFtErrorEditActivity.SAVE_OK_ON_BACK_PRESSED";

    /**
     * Raw search JSON. It is parsed into searchResult and also forwarded unchanged as the
     * "errorSouti" extra to the error-update page.
     */
    private String resultJson;
    private boolean showPrintButton = false;

    /**
     * Replaced by the parsed list in initData and may become null there. Radio index 0 to 2 reads
     * from it.
     */
    List<QuestionEntity> questions = new ArrayList<>();
    /**
     * Passed to every BitmapUtils.toPrintBitmap call, alongside the fixed 576.
     */
    private int rotateAngle = 180;

    SearchQuestionResult searchResult;

    /**
     * The question whose fields buildQuestionJson serialises. It is set on a worker thread in
     * selectQuestion and stays null until then.
     */
    QuestionEntity currentQuestion;

    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    @Override
    public void initData() {
        // 初始化数据
        resultJson = Constant.SEARCH_RESULT_JSON;
        showPrintButton = getIntent().getBooleanExtra(PRINT_EXTRA_KEY, false);

        // 打印按钮显示/隐藏
        if (showPrintButton) {
            binding.printLayout.setVisibility(View.VISIBLE);
        } else {
            binding.printLayout.setVisibility(View.GONE);
        }

        // An empty or null result closes the page before any parsing or WebView setup happens.
        if (TextUtils.isEmpty(resultJson)) {
            onBackPressed();
            return;
        }
        try {
            searchResult = JSON.parseObject(resultJson, SearchQuestionResult.class);
        } catch (Exception e) {
            // On a parse failure the method returns here. The radio listener, the WebView setup
            // and the page load are then all skipped.
            getPresenter().showToastDialog(getString(R.string.request_failure) + e.toString(), ToastDialog.Type.ERROR);
            return;
        }
        questions = searchResult.getQuestions();

        binding.questionGroup.setOnCheckedChangeListener(this);

        // 配置WebView
        WebSettings webSettings = binding.webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setTextZoom(100);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setUseWideViewPort(false);

        int build = Build.VERSION.SDK_INT;
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        if(build >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false); // 禁用安全浏览
        }

        // 设置JS交互
        binding.webView.setDefaultHandler(new DefaultHandler());
        binding.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        });
        // The page loads asynchronously. Questions are later sent to it through callHandler rather
        // than embedded in the URL.
        binding.webView.loadUrl("file:///android_asset/dist/index.html");

        // The group has three buttons at child indexes 0 to 2. For example, two questions hide
        // child 2, and one question hides children 1 and 2. With three or more questions all
        // buttons stay visible, so only the first three questions can be reached. This keeps every
        // selectable index below questions.size().
        if((questions!=null) && (questions.size()>0)) {
            if(questions.size() == 2) {
                binding.questionGroup.getChildAt(2).setVisibility(View.GONE);
            }
            if(questions.size() == 1) {
                binding.questionGroup.getChildAt(1).setVisibility(View.GONE);
                binding.questionGroup.getChildAt(2).setVisibility(View.GONE);
            }
            // Shows the first question without waiting for a radio click.
            selectQuestion(0);
        } else {
            // 隐藏所有的ratiobutton
            binding.questionGroup.getChildAt(0).setVisibility(View.GONE);
            binding.questionGroup.getChildAt(1).setVisibility(View.GONE);
            binding.questionGroup.getChildAt(2).setVisibility(View.GONE);
        }
    }

    /**
     * Sets currentQuestion on a ThreadUtils worker, then hops back to the UI thread for the bridge
     * call, because Android WebView methods must be called on the UI thread. The null check on
     * webView happens on the worker before the list is read.
     */
    private void selectQuestion(int index) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                if (binding.webView != null) {
                    currentQuestion = questions.get(index);
                    runOnUiThread(() -> pushQuestionToWeb());
                }
            }
        });
    }

    private void pushQuestionToWeb() {
        // Sends the current question to the page's "getQuestionData" handler. Whatever string the
        // page replies with is shown as a short Toast.
        String jsonData = buildQuestionJson();
        binding.webView.callHandler("getQuestionData", jsonData, data -> showReplyToast(data));
    }

    private void showReplyToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void onBackClicked(Object o) throws Exception {
        onBackPressed();
    }

    /**
     * Draws the WebView at its current size into a full bitmap, then redraws that bitmap shifted
     * 40 px left into a bitmap 80 px narrower. This cuts 40 px from each side. For a 1080×1600
     * view the result is 1000×1600 and holds source columns 40 to 1039. Callers first check that
     * width×height is non-zero, because a zero size would make createBitmap fail.
     */
    private Bitmap captureWebContent() {
        // 创建Bitmap
        int width = binding.webView.getWidth();
        int height = binding.webView.getHeight();

        // 截图时左右各裁掉该宽度
        float deltaWidth = 40;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Bitmap croppedBitmap = Bitmap.createBitmap(binding.webView.getWidth() - (int)deltaWidth * 2, binding.webView.getHeight(), Bitmap.Config.ARGB_8888);

        bitmap.setHasAlpha(true);
        bitmap.setHasMipMap(true);

        // 创建Canvas并绘制内容
        Canvas canvas = new Canvas(bitmap);

        BitmapUtils.prepareCanvas(canvas);

        // 绘制WebView到Bitmap
        binding.webView.draw(canvas);

        // Retargets the same canvas to the narrower bitmap. The negative x offset is what drops
        // the left 40 px, and the narrower width drops the right 40 px.
        canvas.setBitmap(croppedBitmap);
        canvas.drawBitmap(bitmap, -deltaWidth, 0, null);
        return croppedBitmap;
    }

    /**
     * Runs on the UI thread. It closes the progress dialog and opens the error-update page with
     * the raw JSON and two empty extras.
     */
    private void openErrorUpdatePage(Bitmap bitmap) {
        dismissDialogs();
        Intent intent = new Intent(activity, PrinterFtErrorUpdateSelectSubActivity.class);
        intent.putExtra("errorSouti", resultJson);
        intent.putExtra("errorOCr", "");
        intent.putExtra("errorMoreContent", "");
        activity.startActivity(intent);
        // The bitmap is posted 100 ms after starting the activity. It is posted sticky, so the
        // page still gets it when it registers later.
        getOrCreateMessageHandler().postDelayed(() -> {
            EventBus.getDefault().postSticky(bitmap);
        }, 100);
        // Clearing printCheckStartTime after 1000 ms lets onSaveClicked accept a new save. Until
        // then, further save taps are ignored.
        getOrCreateMessageHandler().postDelayed(() -> {
            resetPrintTime();
        }, 1000);
    }

    /**
     * Runs on a worker thread. The bitmap is scaled there, and only the page switch is posted to
     * the UI thread.
     */
    private void scaleAndOpenErrorUpdate(Bitmap bitmap) {
        Bitmap scaledBitmap = BitmapUtils.toPrintBitmap(576 , bitmap, rotateAngle, false);
        runOnUiThread(() -> openErrorUpdatePage(scaledBitmap));
    }

    private void resetPrintTime() {
        printCheckStartTime = 0L;
    }

    private void onSaveClicked(Object o) throws Exception {
        // The product is zero when either dimension is zero, for example before layout. In that
        // case the save shows a tip instead of capturing.
        if (binding.webView.getWidth() * binding.webView.getHeight() == 0) {
            showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
            return;
        }

        Bitmap bitmap = captureWebContent();
        if (bitmap == null) {
            showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
            return;
        }

        // printCheckStartTime acts as a busy flag. A non-zero value means a save is already in
        // progress, so the tap does nothing. The flag is cleared one second after the next page
        // opens.
        if (printCheckStartTime == 0) {
            printCheckStartTime = System.currentTimeMillis();
            showProgressDialog(activity, "", false);
            ThreadUtils.execute(() -> {
                scaleAndOpenErrorUpdate(bitmap);
            });
        }
    }

    private void onPrintClicked(Object o) throws Exception {
        startPrintCheck();
    }

    @Override
    @SuppressLint("CheckResult")
    public void initListeners() {
        // Each button's clicks go through throttleClicksById before reaching its handler.
        throttleClicksById(R.id.printer_error_edit_yd_back_img).subscribe(this::onBackClicked);
        throttleClicksById(R.id.printer_error_edit_yd_save_img).subscribe(this::onSaveClicked);
        throttleClicksById(R.id.printer_error_edit_yd_print_img).subscribe(this::onPrintClicked);
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public PrinterFtErrorYdSearchResultBinding createBinding() {
        return PrinterFtErrorYdSearchResultBinding.inflate(getLayoutInflater());
    }

    /**
     * Builds the object the page receives. The keys id, question, answer, analysis and knowledge
     * come from currentQuestion, while subject and comment are always empty strings. When
     * currentQuestion is null the result is "{}".
     */
    public String buildQuestionJson() {
        JsonObject root = new JsonObject();
        if(currentQuestion != null) {
            root.addProperty("id", currentQuestion.getId());
            root.addProperty("question", currentQuestion.getContent());
            root.addProperty("answer", currentQuestion.getAnswer());
            root.addProperty("subject", "");
            root.addProperty("comment", "");
            root.addProperty("analysis", currentQuestion.getAnalysis());
            root.addProperty("knowledge", currentQuestion.getKnowledge());
        }
        return root.toString();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Maps the three radio ids to question indexes 0, 1 and 2. Any other id changes nothing.
        switch (checkedId) {
            case R.id.printer_error_edit_yd_rgs_f1:
                selectQuestion(0);
                break;
            case R.id.printer_error_edit_yd_rgs_f2:
                selectQuestion(1);
                break;
            case R.id.printer_error_edit_yd_rgs_f3:
                selectQuestion(2);
                break;
        }
    }

    private void scaleAndConnectPrinter(final Bitmap bitmap) {
        Bitmap scaledBitmap = BitmapUtils.toPrintBitmap(576 , bitmap, rotateAngle, false);
        runOnUiThread(() -> showConnectPrinter(scaledBitmap));
    }

    /**
     * The bitmap reaches ConnectPrinterActivity through the static PrintBitmapHolder fields, not
     * through the Intent. useBitmap is set together with the bitmap.
     */
    private void showConnectPrinter(Bitmap bitmap) {
        dismissDialogs();

        PrintBitmapHolder.useBitmap = true;
        PrintBitmapHolder.bitmap = bitmap;

        openActivity(ConnectPrinterActivity.class);
    }

    private void scaleAndShowPrintSet(Bitmap bitmap) {
        Bitmap scaledBitmap = BitmapUtils.toPrintBitmap(576 , bitmap, rotateAngle, false);
        runOnUiThread(() -> showPrintSetPage(scaledBitmap));
    }

    private void showPrintSetPage(Bitmap bitmap) {
        dismissDialogs();
        // A null scaled bitmap shows a tip instead of opening the print-settings page.
        if (bitmap == null) {
            showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
            return;
        }

        PrintBitmapHolder.useBitmap = true;
        PrintBitmapHolder.bitmap = bitmap;

        openActivity(PrinterPrintSetActivity.class);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] events) {
        super.onEventMainThread(events);
        // The OK and NG branches run the same checks and capture steps. They differ only in where
        // the scaled bitmap goes: OK opens the print-settings page and NG opens the
        // printer-connection page.
        if ("VSON_BLE_DO_PRINT_CHECK_OK".equals(events[0])) {
            String activityName = TopActivityHolder.getInstance().getActivityName();
            // The event is handled only when no top activity name is recorded or the top activity
            // is this one. This stops a background instance of the page from reacting.
            if (TextUtils.isEmpty(activityName) || tag.equals(activityName)) {
                printCheckResponded = true;
                if (binding.webView.getWidth() * binding.webView.getHeight() == 0) {
                    showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
                    return;
                }

                Bitmap bitmap = captureWebContent();
                if (bitmap == null) {
                    showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
                    return;
                }
                // The dialog shown here is closed by showPrintSetPage or showConnectPrinter once
                // scaling finishes on the worker thread.
                showProgressDialog(activity, "", false);
                ThreadUtils.execute(() -> {
                    scaleAndShowPrintSet(bitmap);
                });
            }
        } else if ("VSON_BLE_DO_PRINT_CHECK_NG".equals(events[0])) {
            String activityName = TopActivityHolder.getInstance().getActivityName();
            if (TextUtils.isEmpty(activityName) || tag.equals(activityName)) {
                printCheckResponded = true;
                if (binding.webView.getWidth() * binding.webView.getHeight() == 0) {
                    showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
                    return;
                }

                Bitmap bitmap = captureWebContent();
                if (bitmap == null) {
                    showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
                    return;
                }
                showProgressDialog(activity, "", false);
                ThreadUtils.execute(() -> {
                    scaleAndConnectPrinter(bitmap);
                });
            }
        } else if (SAVE_OK_ACTION.equals(events[0])) {
            onBackPressed();
        }
    }
}
