/*
 * Shows one stored wrong-question record and lets the user edit its note, change its subject,
 * doodle on or enlarge its picture, delete it, search the question by image, or print it. The
 * record arrives as a sticky EventBus ErrorTable. Changes are written back through DrawTableDao2.
 * They are announced to other screens as String[] events: the first element is one of the action
 * constants, and the second is the record's getErrorSubjectTime as a string. Screens opened from
 * here get their data through sticky posts delayed 50 ms, and their replies come back through the
 * two onEventMainThread overloads. A print check result puts picBitmap, or the popup's snapshot,
 * into PrintBitmapHolder and then opens either the print settings screen or the printer connect
 * screen.
 */
package com.pritarel.alphaeggprinter.ui.printer.errors;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.PhotoView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.ErrorTable;
import com.pritarel.alphaeggprinter.bean.SubjectTable;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.TopActivityHolder;
import com.pritarel.alphaeggprinter.commons.base.DialogHelper;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.ui.printer.edit.CtbgTuYaActivity;
import com.pritarel.alphaeggprinter.ui.printer.errorsearch.PrinterFtErrorYdSearchResultActivity;
import com.pritarel.alphaeggprinter.util.ScreenUtil;
import com.pritarel.alphaeggprinter.util.OcrHelper;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.youdao.ocr.question.OCRListener;
import com.youdao.ocr.question.SearchingImageQuestion;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.PrinterFtErrorUpdateBinding;

/**
 * The class is also the IME listener for the note field, so pressing Done on the keyboard saves
 * the note the same way the Do button does.
 */
public class PrinterFtErrorUpdateActivity extends BaseActivity<PrinterFtErrorUpdateBinding> implements TextView.OnEditorActionListener {


    /**
     * 修改了错题的主题名称
     */
    public static final String CHANGE_SUBJECT_NAME_ACTION = "com.pritarel.alphaeggprinter.activity.Printer.errors.PrinterFtErrorUpdateActivity.CHANGE_ERROR_SUBJECT_NAME";

    /**
     * 请求更新主题列表的
     */
    public static final String UPDATE_ERROR_REQUEST_ACTION = "com.pritarel.alphaeggprinter.activity.Printer.errors.PrinterFtErrorUpdateActivity.UPDATE_ERROR_REQUEST_STR";

    /**
     * 删除错题的请求
     */
    public static final String DELETE_ERROR_SUB_ACTION = "com.pritarel.alphaeggprinter.activity.Printer.errors.PrinterFtErrorUpdateActivity.DELETE_ERROR_SUB";

    /**
     * 其他内容修改了
     */
    public static final String UPDATE_ERROR_OTHER_ACTION = "om.vson.lexie.activity.Printer.PrinterFtErrorUpdateActivity.UPDATE_ERROR_OTHER";


    /**
     * 图片更新的通知
     */
    public static final String UPDATE_ERROR_PIC_ACTION = "om.vson.lexie.activity.Printer.PrinterFtErrorUpdateActivity.UPDATE_ERROR_PIC";


    /**
     * The record being edited. It is null until the sticky event arrives, so most actions check it
     * first.
     */
    private ErrorTable errorTable;

    /**
     * Full-size picture, decoded from the record's blob or received back from the doodle screen.
     * Recognition and printing use this one.
     */
    private Bitmap picBitmap;

    /**
     * picBitmap scaled to the screen width with its aspect ratio kept. It is shown on the page and
     * in the popup, and it is sent to the doodle screen.
     */
    private Bitmap scaledPicBitmap;

    private View popupView;

    private PopupWindow popupWindow;

    /**
     * Set by the popup's print button so that the next print check result prints snapshotBitmap
     * instead of picBitmap. It is cleared once used.
     */
    private boolean useSnapshot = false;

    /**
     * The popup image copied with its current image matrix applied.
     */
    private Bitmap snapshotBitmap;

    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    @Override
    public void initViews() {
        // Sets Done as the keyboard action, so finishing input in the note field reaches
        // onEditorAction.
        binding.printerErrorUpdateOtherEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        binding.printerErrorUpdateOtherEt.setOnEditorActionListener(this);
    }

    @SuppressLint("CheckResult")
    @Override
    public void bindClicks() {
        // Each view id goes to its own handler. The four rgs ids select the subject, open
        // doodling, delete and recognize, in that order.
        throttleClicksById(R.id.printer_error_update_back_img).subscribe(this::onBackClick);
        throttleClicksById(R.id.printer_error_update_other_et).subscribe(this::onOtherTextAction);
        throttleClicksById(R.id.printer_error_update_print_img).subscribe(this::onPrintClick);
        throttleClicksById(R.id.printer_error_update_img).subscribe(this::onPicClick);
        throttleClicksById(R.id.printer_error_update_rgs_f1).subscribe(this::onRgsF1Click);
        throttleClicksById(R.id.printer_error_update_rgs_f2).subscribe(this::onRgsF2Click);
        throttleClicksById(R.id.printer_error_update_rgs_f3).subscribe(this::onRgsF3Click);
        throttleClicksById(R.id.printer_error_update_rgs_f4).subscribe(this::onRgsF4Click);
        throttleClicksById(R.id.printer_error_update_do_bt).subscribe(this::onDoClick);
    }

    private void onBackClick(final Object obj) throws Exception {
        onBackPressed();
    }

    private void onOtherTextAction(final Object obj) throws Exception {
        // Tapping the note field only sets the label of the Done key. Saving happens on Done or on
        // the Do button.
        binding.printerErrorUpdateOtherEt.setImeActionLabel("完成", EditorInfo.IME_ACTION_DONE);
    }

    private void onPrintClick(final Object obj) throws Exception {
        startPrintCheck();
    }

    private void onPicClick(final Object obj) throws Exception {
        popSelectDialog(binding.printerErrorUpdateImg);
    }

    private void onRgsF1Click(final Object obj) throws Exception {
        openSelectSub();
    }

    private void onRgsF2Click(final Object obj) throws Exception {
        openCtbgTuYa();
    }

    private void onRgsF3Click(final Object obj) throws Exception {
        showDeleteDialog();
    }

    private void onRgsF4Click(final Object obj) throws Exception {
        recognizePic();
    }

    private void onDoClick(final Object obj) throws Exception {
        saveOtherText();
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Done saves the note, and any other editor action clears the field. Returning true
        // consumes every action, including actions from other views.
        if (textView.getId() == R.id.printer_error_update_other_et) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                saveOtherText();
            } else {
                binding.printerErrorUpdateOtherEt.setText("");
            }
        }

        return true;
    }


    @Override
    public int getMenuId() {
        return 0;
    }

    /**
     * The recognizing flag makes recognizeBitmap ignore new requests while a search runs. The
     * result is stored on the record and saved, so a later recognize can reuse it.
     */
    private void startRecognition(Bitmap bitmap) {
        recognizing = true;
        runOnUiThread(this::showSearchingHint);
        OcrHelper.searchImage(bitmap, new OcrHelper.OcrCallback() {
            @Override
            public void onOcrResult(String result) {
                recognizing = false;
                retryingSearch = false;
                searchResult = result;
                errorTable.setErrorSearchResult(searchResult);
                DrawTableDao2.save(errorTable);
                // The callback can arrive after the screen has started closing, so the UI is only
                // touched while the activity is still alive.
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(() -> openSearchResult(result));
                }
            }

            @Override
            public void onOcrError(int errorCode, String errorMessage, String imageBase64, OCRListener listener) {
                // Codes 303 and -1000 get one retry with the same image and listener, so the
                // retry's outcome comes back to this callback. retryingSearch stops a second
                // retry.
                if (!retryingSearch && (errorCode == 303 || errorCode == -1000)) {
                    retryingSearch = true;
                    SearchingImageQuestion
                            .getInstance(OcrHelper.buildOcrParameters())
                            .startSearching(imageBase64, listener);
                } else {
                    recognizing = false;
                    retryingSearch = false;
                    getOrCreateMessageHandler().post(() -> showRecognizeErrorDialog(errorCode, errorMessage));
                }
            }

            // Error code 0 shows the no-result hint. Any other code is shown joined to its
            // message, so code 500 with "busy" reads "500busy".
            private void showRecognizeErrorDialog(int errorCode, String errorMessage) {
                dismissDialogs();
                if (errorCode == 0) {
                    DialogHelper.showOkDialog(activity, getString(R.string.pt_error_search_yd_null_hint));
                } else {
                    DialogHelper.showOkDialog(activity, errorCode + errorMessage);
                }
            }

            // Closes the searching dialog and forwards only non-empty results. An empty result
            // therefore never reaches the outer method's tip from this path.
            private void openSearchResult(String result) {
                dismissDialogs();
                if (!TextUtils.isEmpty(result)) {
                    PrinterFtErrorUpdateActivity.this.openSearchResult(result);
                }
            }
        });
    }

    private void openSearchResult(String result) {
        // An empty result shows a timed tip for 2000 ms instead of opening the result screen.
        if (TextUtils.isEmpty(result)) {
            showTipDialogTimed(activity, getString(R.string.pt_error_search_yd_reco_error), 2000L);
            return;
        }
        Intent intent = new Intent(this, PrinterFtErrorYdSearchResultActivity.class);
        // The result reaches the next screen through the static Constant.SEARCH_RESULT_JSON rather than as
        // an Intent extra.
        Constant.SEARCH_RESULT_JSON = result;
        intent.putExtra(PrinterFtErrorYdSearchResultActivity.PRINT_EXTRA_KEY, true);
        activity.startActivity(intent);
    }

    /**
     * 保存其他
     */
    private void saveOtherText() {
        // Saves only when the text is non-empty and differs from the stored note, so an empty
        // field never clears a stored note. For example, stored "abc" and typed "abc" does nothing
        // and the screen stays open. Typed "abcd" saves, posts the update and closes the screen.
        String moreText = binding.printerErrorUpdateOtherEt.getText().toString();

        if (!TextUtils.isEmpty(moreText)) {
            if (errorTable != null && !moreText.equals(errorTable.getErrorSubjectMore())) { // 不等于原来的文字时候，保存
                errorTable.setErrorSubjectMore(moreText);
                DrawTableDao2.save(errorTable);
                if (errorTable != null) {
                    // The event carries the action, the record's time and the new note text.
                    EventBus.getDefault().post(new String[]{UPDATE_ERROR_OTHER_ACTION, String.valueOf(errorTable.getErrorSubjectTime()), moreText});
                }
                finish();
            }
        }
    }

    /**
     * 显示删除的dialog --> 删除dialog
     */
    private void showDeleteDialog() {
        // Confirm dialog with an empty title. Cancel only dismisses it.
        DialogHelper dialogHelper = new DialogHelper(activity);
        dialogHelper.showConfirmDialog("", getString(R.string.pt_error_update_delete_msg), getString(R.string.string_ok),
                v -> confirmDelete(dialogHelper, v), getString(R.string.string_cancel), v -> dialogHelper.dismissDialogs(), false);
    }

    /**
     * 执行删除错题本 --> 执行删除错题本
     */
    private void confirmDelete(DialogHelper dialogHelper, View v) {
        dialogHelper.dismissDialogs();
        if (errorTable != null) {
            // The delete event goes out at once, while the rows are removed on a worker thread, so
            // listeners may get the event before the row is gone.
            EventBus.getDefault().post(new String[]{DELETE_ERROR_SUB_ACTION, String.valueOf(errorTable.getErrorSubjectTime())});
            ThreadUtils.execute(this::deleteErrorSubject);
        }
        // The screen closes 500 ms later whether or not a record was loaded.
        getOrCreateMessageHandler().postDelayed(this::onBackPressed, 500L);
    }

    /**
     * 删除错题本 --> 删除错题本
     */
    private void deleteErrorSubject() {
        // Runs on a worker thread. The record is deleted by its time value, which serves as its
        // key.
        DrawTableDao2.deleteErrorByTime(errorTable.getErrorSubjectTime());
        SubjectTable table = DrawTableDao2.findSubjectByName(errorTable.getErrorSubjectName());
        if (table != null) {
            // Counted from the table after the delete (the notebook tab may have lowered the
            // stored counter already); never below zero.
            int num = DrawTableDao2.countErrorsBySubject(table.getErrorSubjectName()) + 1;
            // For example, if 2 rows remain for the subject, num becomes 3, then 2, and 2 is
            // stored.
            if (num > 0) {
                num = num - 1;
            }
            table.setErrorSubjectNum(num);
            DrawTableDao2.save(table);
        }
    }

    @Override
    public PrinterFtErrorUpdateBinding createBinding() {
        return PrinterFtErrorUpdateBinding.inflate(getLayoutInflater());
    }

    @Override
    public void onBackPressed() {
        // super runs first and then saveOtherText, which calls finish again when the note has
        // changed.
        super.onBackPressed();
        saveOtherText();
    }

    private boolean awaitingSendPic = false;

    /**
     * The record is posted sticky by the screen that opened this one, and is taken off the bus
     * here. MAIN_ORDERED delivers it after onCreate when it is waiting at registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    public void onEventMainThread(ErrorTable errorTable) {
        // Removing the sticky event stops any later registrant from receiving this same record
        // again.
        EventBus.getDefault().removeStickyEvent(errorTable);
        this.errorTable = errorTable;
        if (this.errorTable != null) {
            binding.printerErrorUpdateSubNameTv.setText(getString(R.string.pt_error_update_sub_name).concat(this.errorTable.getErrorSubjectName()));
            // The time is formatted as yyyy/MM/dd HH:mm in the device's default time zone.
            binding.printerErrorUpdateSubTimeTv.setText(getString(R.string.pt_error_update_sub_time).concat(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(this.errorTable.getErrorSubjectTime()))));
            binding.printerErrorUpdateOtherEt.setText(this.errorTable.getErrorSubjectMore());
            byte[] blob = this.errorTable.getErrorSubjectPicBlob();
            if (blob != null) {
                // The height is scaled by the same ratio as the width. For example, a 1000x2000
                // picture on a 1080-wide screen becomes 1080x2160, computed in integer arithmetic.
                picBitmap = BitmapFactory.decodeByteArray(blob, 0, blob.length);
                scaledPicBitmap = Bitmap.createScaledBitmap(picBitmap, ScreenUtil.getScreenWidth(activity), picBitmap.getHeight() * ScreenUtil.getScreenWidth(activity) / picBitmap.getWidth(), true);
                binding.printerErrorUpdateImg.setImageBitmap(scaledPicBitmap);
            }
        }
    }

    /**
     * These three fields are shared between the recognize request and the OCR callbacks.
     */
    private boolean recognizing = false;
    private String searchResult;
    private boolean retryingSearch = false;

    private void recognizeBitmap(Bitmap imageBitmap) {
        // A null or zero-area bitmap only shows the error hint. While a search is in progress, the
        // call is ignored.
        if (imageBitmap == null || (imageBitmap.getWidth() * imageBitmap.getHeight()) == 0) {
            runOnUiThread(this::showRecognizeError);
        } else if (!recognizing) {
            if (!TextUtils.isEmpty(searchResult)) {
                // 已经有搜索结果且内容完整时，直接显示该结果，不再二次搜索
                getOrCreateMessageHandler().post(this::onRecognizeDone);
                // A cached result that lacks either marker still posts onRecognizeDone, but a new
                // search is started as well.
                if (searchResult.contains("analysis") && searchResult.contains("knowledge")) {
                    return;
                }
            }
            startRecognition(imageBitmap);
        }
    }

    /**
     * Reached on a ThreadUtils worker thread through recognizePic.
     */
    private void recognizeCurrentPic() {
        recognizeBitmap(picBitmap);
    }

    private void showRecognizeError() {
        showProgressDialog(activity, getString(R.string.homePicDetail_at_picinfos_error_hint), false);
    }

    private void showSearchingHint() {
        showProgressDialog(activity, getString(R.string.pt_error_search_yd_searching), false);
    }

    private void onRecognizeDone() {
        dismissDialogs();
        // The result screen opens only when both markers are present. Otherwise the dialog is just
        // dismissed.
        if (searchResult.contains("analysis") && searchResult.contains("knowledge")) {
            openSearchResult(searchResult);
        }
    }

    /**
     *  查看错题大图
     */
    public void popSelectDialog(View view) {

        // The popup is built once per open. Every dismiss (the buttons, a tap, Back) nulls it
        // through the dismiss listener, so the next open rebuilds it with the current
        // scaledPicBitmap.
        if (popupWindow == null) {
            popupView = LayoutInflater.from(context).inflate(R.layout.pop_error_update_show_img, null);
            popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setContentView(popupView);
            PhotoView image = popupView.findViewById(R.id.pv_error_update_show_pop);

            ImageView rot = popupView.findViewById(R.id.iv_error_update_show_pop_ror);
            ImageView print = popupView.findViewById(R.id.iv_error_update_show_pop_print);
            ImageView dismiss = popupView.findViewById(R.id.iv_error_update_show_pop_dismiss);
            // The picture is set only when the popup is built, which is why nulling the popup on
            // dismiss matters after the picture changes.
            image.setImageBitmap(scaledPicBitmap);
            // Each tap adds 90 degrees. takeSnapshot copies the bitmap through the view's image
            // matrix, so the snapshot is taken from the view as it is currently shown.
            rot.setOnClickListener(v -> image.setRotationBy(90.0F));

            print.setOnClickListener(v -> takeSnapshot(image, v));
            dismiss.setOnClickListener(this::dismissPopup);

            image.setOnPhotoTapListener((photo, x, y) -> dismissPopupOnTap(photo, x, y));
        }
        // Dims the activity window to 0.6 while the popup is open. The dismiss listener restores
        // it to 1.0.
        BaseActivity.setWindowAlpha(activity, 0.6f);
        popupWindow.setOnDismissListener(this::restoreWindowAlpha);
        // A transparent background drawable, color 0.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(true);

        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * Tapping the photo closes the popup. The dismiss listener then restores the window alpha.
     */
    private void dismissPopupOnTap(final View photo, final float x, final float y) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /**
     * Runs on every dismiss. It restores full alpha and nulls the popup so that the next open
     * rebuilds it.
     */
    private void restoreWindowAlpha() {
        BaseActivity.setWindowAlpha(activity, 1.0f);
        popupWindow = null;
    }

    private void dismissPopup(final View dismiss) {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    private void takeSnapshot(final PhotoView image, final View print) {
        // Acts only while printCheckStartTime is 0. It then stamps the current time, so further
        // taps do nothing until that field is 0 again.
        if (printCheckStartTime == 0L) {
            printCheckStartTime = System.currentTimeMillis();
            snapshotBitmap = image.getImageDrawable();
            if (snapshotBitmap != null) {
                // Copies the bitmap through the view's image matrix, so the snapshot carries the
                // shown transformation rather than the stored pixels.
                snapshotBitmap = Bitmap.createBitmap(snapshotBitmap, 0, 0, snapshotBitmap.getWidth(),
                        snapshotBitmap.getHeight(), image.getImageMatrix(), false);
            }
            useSnapshot = true;
            doPrintCheck(3000L);
        }
    }


    /**
     * 选择错题的主题
     */
    private void openSelectSub() {
        context.startActivity(new Intent(context, PrinterFtErrorUpdateSelectSubActivity.class));
        if (errorTable != null) {
            // startActivity returns before the new screen exists. The update request is posted
            // sticky 50 ms later, so that screen gets it even when it subscribes after that.
            getOrCreateMessageHandler().postDelayed(this::postUpdateRequest, 50L);
        }
    }

    /**
     * 打开错题涂鸦页面
     */
    private void openCtbgTuYa() {
        context.startActivity(new Intent(context, CtbgTuYaActivity.class));

        // 发送缩放后的图片过去
        if (null != picBitmap) {
            // Posted sticky after the same 50 ms delay as in openSelectSub, so the doodle screen
            // gets the scaled picture even when it subscribes after that.
            getOrCreateMessageHandler().postDelayed(this::postPicEvent, 50L);
        }
    }

    /**
     * 识别错题的图片
     */
    private void recognizePic() {
        if (picBitmap != null) {
            // Recognition runs off the main thread. A missing picture is only logged.
            ThreadUtils.execute(this::recognizeCurrentPic);
        } else {
            logError("图片为空--->>>>");
        }
    }

    private void postUpdateRequest() {
        if (errorTable != null) {
            // Sticky event with the action, the record's time and the current subject name.
            EventBus.getDefault().postSticky(new String[]{UPDATE_ERROR_REQUEST_ACTION, String.valueOf(errorTable.getErrorSubjectTime()), errorTable.getErrorSubjectName()});
        }
    }

    private void postPicEvent() {
        // This screen also subscribes to Bitmap events, but awaitingSendPic is false at this
        // point, so it ignores its own post.
        EventBus.getDefault().postSticky(scaledPicBitmap);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] strings) {
        // strings[2] holds the new name. The label changes at once, and the record is saved 500 ms
        // later.
        if (CHANGE_SUBJECT_NAME_ACTION.equals(strings[0])) {
            binding.printerErrorUpdateSubNameTv.setText(getString(R.string.pt_error_update_sub_name).concat(strings[2]));
            getOrCreateMessageHandler().postDelayed(() -> updateSubjectName(strings), 500L);
        } else if ("VSON_BLE_DO_PRINT_CHECK_OK".equals(strings[0])) {
            // 自检通过->跳转到打印设置页面
            String currentActivityName = TopActivityHolder.getInstance().getActivityName();
            // Acts only when this screen is on top or no top name is known, so a result meant for
            // another screen is not handled here.
            if (TextUtils.isEmpty(currentActivityName) || tag.equals(currentActivityName)) {
                printCheckResponded = true;
                if (picBitmap == null) {
                    showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
                    return;
                }
                // The snapshot is used once, when the popup's print button set useSnapshot.
                // Clearing the flag makes the next print use the full picture again.
                Bitmap bmp = picBitmap;
                if (snapshotBitmap != null && useSnapshot) {
                    useSnapshot = false;
                    bmp = snapshotBitmap;
                }
                PrintBitmapHolder.bitmap = bmp;
                PrintBitmapHolder.isBitmap = true;
                // The check passed, so the chosen bitmap goes to the print settings screen.
                openActivity(PrinterPrintSetActivity.class);
            }
        } else if ("VSON_BLE_DO_PRINT_CHECK_NG".equals(strings[0])) {
            // 自检不通过->跳转到连接打印机页面
            String currentActivityName = TopActivityHolder.getInstance().getActivityName();
            if (TextUtils.isEmpty(currentActivityName) || tag.equals(currentActivityName)) {
                printCheckResponded = true;
                if (picBitmap == null) {
                    showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
                    return;
                }
                Bitmap bmp = picBitmap;
                if (snapshotBitmap != null && useSnapshot) {
                    useSnapshot = false;
                    bmp = snapshotBitmap;
                }
                PrintBitmapHolder.bitmap = bmp;
                PrintBitmapHolder.isBitmap = true;
                // The check failed, so the chosen bitmap goes to the printer connect screen
                // instead.
                openActivity(ConnectPrinterActivity.class);
            }
        } else if ("com.pritarel.alphaeggprinter.activity.Printer.erroredit.PrintTuYaActivity.READY_SEND_TUYA_PIC".equals(strings[0])) {
            // Marks that the next Bitmap event is the doodle screen's edited picture.
            awaitingSendPic = true;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Bitmap bitmap) {
        // Acts only on the one Bitmap expected after the ready signal. The flag is cleared right
        // away so that later bitmaps are ignored.
        if (null != bitmap && awaitingSendPic) {
            awaitingSendPic = false;
            picBitmap = bitmap;
            scaledPicBitmap = Bitmap.createScaledBitmap(picBitmap, ScreenUtil.getScreenWidth(activity), picBitmap.getHeight() * ScreenUtil.getScreenWidth(activity) / picBitmap.getWidth(), true);
            binding.printerErrorUpdateImg.setImageBitmap(scaledPicBitmap);
            if (errorTable != null) {
                // The full-size picture, not the scaled one, is stored back on the record.
                errorTable.setErrorSubjectPicBlob(BitmapUtils.bitmapToBytes(picBitmap));
                DrawTableDao2.save(errorTable);
                EventBus.getDefault().post(new String[]{UPDATE_ERROR_PIC_ACTION, String.valueOf(errorTable.getErrorSubjectTime())});
            }

        }
    }

    /**
     * @param strings 更新主题
     */
    private void updateSubjectName(String[] strings) {
        // Applies the new subject name from strings[2] to the record and saves it.
        errorTable.setErrorSubjectName(strings[2]);
        DrawTableDao2.save(errorTable);
    }
}
