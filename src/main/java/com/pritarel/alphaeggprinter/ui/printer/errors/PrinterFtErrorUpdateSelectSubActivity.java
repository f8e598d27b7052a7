/*
 * Shows a wheel picker and acts on the entry chosen from it. When a date list arrives through the
 * intent or saved state, the wheel shows those dates; pressing add posts the chosen date on the
 * event bus and closes the screen. Otherwise the wheel lists every stored subject, and add either
 * saves a new error record built from the sticky bitmap and the intent texts, or, after a sticky
 * update request has set oldSubjectName, posts a subject change and rewrites both subjects' counts
 * on a worker thread. initData fills the wheel, which the update handler then edits.
 */
package com.pritarel.alphaeggprinter.ui.printer.errors;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.ErrorTable;
import com.pritarel.alphaeggprinter.bean.SubjectTable;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.TopActivityHolder;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.main.device.activity.MyPrinterWorksActivity;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.zyyoona7.wheel.WheelView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import viewbinding.PrinterFtErrorUpdateSelectSubBinding;

public class PrinterFtErrorUpdateSelectSubActivity extends BaseActivity<PrinterFtErrorUpdateSelectSubBinding> {
    /**
     * Same text as the first element posted in preset mode, where it is written out literally.
     */
    public final static String DO_DATE_SELECTED_RESULT_ACTION = "com.pritarel.alphaeggprinter.activity.Printer.errors.PrinterFtErrorUpdateSelectSubActivity.PRINTER_DO_DATE_SELECTEED_RESULT";

    /**
     * Non-null only when dates were supplied; this decides presetMode and which empty-wheel hint
     * is shown.
     */
    private ArrayList<String> dateList;
    private  int selectedPosition = 0;
    private boolean presetMode = false;
    /**
     * Both come only from the update request; an empty oldSubjectName makes add create a new error
     * rather than move one.
     */
    private String errorTime, oldSubjectName;
    private WheelView<String> wheelView;
    /**
     * Filled by the sticky bitmap handler and written out by saveErrorInBackground; it is not kept
     * in the saved instance state.
     */
    private Bitmap scaledBitmap;
    /**
     * Copied from the intent or saved state and stored on a new error record.
     */
    private String searchResult, ocrResult, moreContent;

    @Override
    public int getLayoutId() {
        // Returns 0; the view is inflated through createBinding instead.
        return 0;
    }

    @Override
    public void initView() {
        wheelView = binding.wheelView;
        wheelView.setTextSize(getResources().getDimension(R.dimen.text_size_20));
        wheelView.setOnItemSelectedListener((view, data, position)->{
            selectedPosition = position;
        });
    }

    @Override
    public PrinterFtErrorUpdateSelectSubBinding createBinding() {
        return PrinterFtErrorUpdateSelectSubBinding.inflate(getLayoutInflater());
    }

    @SuppressLint("CheckResult")
    @Override
    public void bindListeners() {
        // Both buttons go through throttled click streams, so bursts of taps reach the handlers as
        // fewer calls.
        throttleClicksById(R.id.printer_update_error_select_back).subscribe(this::onBackClicked);
        throttleClicksById(R.id.printer_update_error_select_add_bt).subscribe(this::onAddClicked);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // On first creation the extras come from the intent; after recreation they come from the
        // keys written in onSaveInstanceState, which differ from the intent's keys.
        if (firstCreate) {
            Intent intent = getIntent();
            if (intent != null) {
                dateList = intent.getStringArrayListExtra("dateArray");
                searchResult = intent.getStringExtra("errorSouti");
                ocrResult = intent.getStringExtra("errorOCr");
                moreContent = intent.getStringExtra("errorMoreContent");
            }
        } else {
            dateList = savedInstanceState.getStringArrayList("dateArrays");
            searchResult = savedInstanceState.getString("doSearchErrorResult");
            ocrResult = savedInstanceState.getString("doGeOcrErrorResult");
            moreContent = savedInstanceState.getString("errorMoreContent");
        }
        // With no date list the wheel shows subject names; if no subjects exist it is given no
        // data, so add shows the empty-subjects hint.
        if (dateList == null) {
            List<String> stringList = new ArrayList<>();
            List<SubjectTable> subjectTables = DrawTableDao2.getAllSubjects();
            if (subjectTables != null && !subjectTables.isEmpty()) {
                for (int i = 0; i < subjectTables.size(); i++) {
                    stringList.add(subjectTables.get(i).getErrorSubjectName());
                }
                wheelView.setData(stringList);
            }
            binding.titleText.setText(getString(R.string.pt_ft_error_update_sel_title0));
        } else {
            presetMode = true;
            wheelView.setData(dateList);
            binding.titleText.setText(getString(R.string.pt_ft_error_update_sel_title1));
        }
    }

    /**
     * The update request is posted sticky by the screen that opened this one; MAIN_ORDERED
     * delivers it after onCreate, once the wheel exists, when it is waiting at registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    @Override
    public void onEventMainThread(String[] strings) {
        super.onEventMainThread(strings);
        // Element 1 is the error's time key and element 2 its current subject.
        if ("com.pritarel.alphaeggprinter.activity.Printer.errors.PrinterFtErrorUpdateActivity.UPDATE_ERROR_REQUEST_STR".equals(strings[0])) {
            // Removing the sticky event stops it from being delivered again on a later
            // registration.
            EventBus.getDefault().removeStickyEvent(strings);
            errorTime = strings[1];
            oldSubjectName = strings[2];
            // Only the first entry equal to the old subject is removed, and the loop returns right
            // after. For example, [Math, English, Physics] with old subject English becomes [Math,
            // Physics] with Math selected. If no entry matches, the wheel is unchanged, but
            // errorTime and oldSubjectName stay set.
            List<String> list = wheelView.getData();
            for (int i = 0; i < list.size(); i++) {
                String s = list.get(i);
                if (s.equals(oldSubjectName)) {
                    wheelView.getData().remove(oldSubjectName);
                    wheelView.setData(list);
                    if (!list.isEmpty()) {
                        wheelView.setShowDivider(true);
                        wheelView.setCurved(true);
                        wheelView.setSelectedItemPosition(0);
                    } else {
                        // Removing the only subject leaves nothing to move to, so the wheel is
                        // hidden.
                        wheelView.setVisibility(View.GONE);
                    }
                    return;
                }
            }
        }
    }

    private void onBackClicked(Object o) throws Exception {
        onBackPressed();
    }

    private void onAddClicked(Object o) throws Exception {
        // Ignore repeated clicks until the reset below has run
        if (printCheckStartTime == 0L) {
            printCheckStartTime = System.currentTimeMillis();
            // Stopping any fling first makes getSelectedItemData return the item the wheel settles
            // on, not one passed mid-scroll.
            wheelView.forceFinishScroll();
            if (wheelView.getData() == null || wheelView.getData().isEmpty()) {
                if (dateList == null) {
                    showTipDialog(activity, getString(R.string.pt_funcs_one_null_subjects_hint));
                } else {
                    showTipDialog(activity, getString(R.string.pt_funcs_one_null_errors_hint));
                }
            } else {
                if (presetMode) {
                    // Carries the action text and the chosen date to whatever screen subscribes to
                    // String arrays.
                    String[] eventArrays = new String[]{
                            "com.pritarel.alphaeggprinter.activity.Printer.errors.PrinterFtErrorUpdateSelectSubActivity.PRINTER_DO_DATE_SELECTEED_RESULT",
                            wheelView.getSelectedItemData()
                    };
                    EventBus.getDefault().post(eventArrays);
                    onBackPressed();
                } else {
                    // No update request has arrived, so the choice names the subject for a
                    // brand-new error.
                    if (TextUtils.isEmpty(oldSubjectName)) {
                        saveErrorInBackground(wheelView.getSelectedItemData(), moreContent);
                    } else {
                        if (oldSubjectName.equals(wheelView.getSelectedItemData())) {
                            return;
                        }
                        showTipDialog(TopActivityHolder.getInstance().getTopActivity(), getString(R.string.pt_error_move_success0) + wheelView.getSelectedItemData());
                        // The order is the action, the error's time key, the new subject, then the
                        // old subject.
                        String[] modifyStrings = new String[] {
                                "com.pritarel.alphaeggprinter.activity.Printer.errors.PrinterFtErrorUpdateActivity.CHANGE_ERROR_SUBJECT_NAME",
                                errorTime,
                                wheelView.getSelectedItemData(),
                                oldSubjectName
                        };
                        EventBus.getDefault().post(modifyStrings);
                        // Each count is read from the database and then adjusted by one. For
                        // example, if 3 errors are counted under the new subject and 5 under the
                        // old, they are saved as 4 and 4. The old count is never taken below 0.
                        ThreadUtils.execute(() -> {
                            String newSubjectName = wheelView.getSelectedItemData();
                            String oldSubName = oldSubjectName;
                            SubjectTable newSubjectItem = DrawTableDao2.findSubjectByName(newSubjectName);
                            SubjectTable oldSubjectItem = DrawTableDao2.findSubjectByName(oldSubName);
                            if (newSubjectItem != null) {
                                int num = DrawTableDao2.countErrorsBySubject(newSubjectName);
                                num+=1;
                                newSubjectItem.setErrorSubjectNum(num);
                                DrawTableDao2.save(newSubjectItem);
                            }
                            if (oldSubjectItem != null) {
                                int onum = DrawTableDao2.countErrorsBySubject(oldSubName);
                                if (onum>0) {
                                    onum -=1;
                                }
                                oldSubjectItem.setErrorSubjectNum(onum);
                                DrawTableDao2.save(oldSubjectItem);
                            }
                            // Closes the screen 600 ms after the counts are saved, through the
                            // handler.
                            getOrCreateMessageHandler().runDelayed(()->{
                                onBackPressed();
                            }, 600L);
                        });
                    }
                }
            }
            // Clears the guard one second after any completed branch, so add can be pressed again.
            getOrCreateMessageHandler().runDelayed(()->{
                printCheckStartTime = 0L;
            }, 1000L);
        }
    }

    /**
     * The current time in milliseconds serves both as the record's id and as the value sent to
     * listeners afterwards.
     */
    private void saveErrorInBackground(String subjectName, String content) {
        ThreadUtils.execute(() -> {
            long timeId = System.currentTimeMillis();
            // The picture is stored twice: saved as a file, whose returned id goes into the
            // record, and as bytes in the blob field.
            String picId = BitmapUtils.saveBitmap(scaledBitmap);
            ErrorTable errorTable = new ErrorTable(timeId, subjectName, content, picId);
            errorTable.setErrorSubjectPicBlob(BitmapUtils.bitmapToBytes(scaledBitmap));
            errorTable.setErrorSearchResult(searchResult);
            errorTable.setErrorGeOcrResult(ocrResult);
            DrawTableDao2.save(errorTable);
            SubjectTable subjectTable = DrawTableDao2.findSubjectByName(subjectName);
            if (subjectTable != null) {
                // The count is taken after the record is saved, so it includes the new error.
                int errorNum = DrawTableDao2.countErrorsBySubject(subjectName);
                subjectTable.setErrorSubjectNum(errorNum);
                DrawTableDao2.save(subjectTable);
            }
            // Posting and changing screens run on the UI thread; openActivityAndFinish also ends
            // this screen.
            runOnUiThread(()->{
                EventBus.getDefault().post(new String[] {
                        "com.pritarel.alphaeggprinter.activity.Printer.errors.PrinterFtErrorEditActivity.DO_ADD_ERROR_ENTITY",
                        String.valueOf(timeId)
                });
                openActivityAndFinish(MyPrinterWorksActivity.class);
            });
        });
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // These keys are the ones initData reads when the activity is recreated.
        outState.putStringArrayList("dateArrays", dateList);
        outState.putString("doSearchErrorResult", searchResult);
        outState.putString("doGeOcrErrorResult", ocrResult);
        outState.putString("errorMoreContent", moreContent);
        super.onSaveInstanceState(outState);
    }

    /** The picture is posted sticky by the editor that opened this screen, and taken off the bus here. */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(Bitmap bitmap) {
        // Removed before the null check, so each posted picture is handled once.
        EventBus.getDefault().removeStickyEvent(bitmap);
        if (bitmap != null) {
            int realWidth = bitmap.getWidth();
            int realHeight = bitmap.getHeight();
            int realSize = realWidth * realHeight;
            // Downscale images larger than 2048 * 1024 pixels, keeping the aspect ratio
            if (realSize > 2048 * 1024) {
                // The side scale is the square root of the pixel ratio, so the area drops to about
                // the limit. For 4000 x 3000 (12,000,000 px) the ratio is about 0.1748 and its
                // root about 0.4180. That gives 1672 x 1254, or 2,096,688 px, within the 2,097,152
                // limit.
                double percent = (2048 * 1024) * 1.0 / realSize;
                int toWidth = (int) (bitmap.getWidth() * Math.sqrt(percent));
                int toHeight = (int) (bitmap.getHeight() * Math.sqrt(percent));
                scaledBitmap = Bitmap.createScaledBitmap(bitmap, toWidth,toHeight,false);
            } else {
                // Smaller pictures keep their size and are stored as a separate mutable copy with
                // the same config.
                scaledBitmap = bitmap.copy(bitmap.getConfig(), true);
            }
        }
    }
}
