/*
 * Lists the recorded wrong answers for one subject in a two-column grid and keeps that list in
 * step with changes made on other screens. The subject name comes from the Intent or from the
 * saved state. loadErrorData then reads that subject's errors on a worker thread and collects the
 * distinct days on which they were recorded. When the subject has no errors and no subjects exist,
 * it also seeds default subjects. Tapping an item opens the update screen and hands the item over
 * with a sticky EventBus post, while the add button opens the edit screen for camera or gallery.
 * String-array events received on the main thread add, delete, update or move items, or filter the
 * grid to one day.
 */
package com.pritarel.alphaeggprinter.ui.printer.errors;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.hjq.bar.TitleBar;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.ErrorTable;
import com.pritarel.alphaeggprinter.bean.SubjectTable;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.printer.adapter.ErrorSubjectAdapter;
import com.pritarel.alphaeggprinter.util.ImagePickerHelper;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.widget.CustomGridLayoutManager;
import com.pritarel.alphaeggprinter.widget.customviews.ItemClickListener;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.PrinterFtErrorBinding;

/**
 * @Description: 错题记录界面
 */
public class PrinterFtErrorActivity extends BaseActivity<PrinterFtErrorBinding> implements ItemClickListener {
    TextView titleText;
    private ErrorSubjectAdapter errorAdapter;
    /**
     * Passed to the adapter at construction. Every change made to it in this class is followed by
     * notifyDataSetChanged.
     */
    private List<ErrorTable> errorList;
    private List<ErrorTable> filteredErrorList; //日期筛选后的数据
    private String selectedDate; // the date filtered on, null before any filter
    /**
     * Distinct yyyy-MM-dd strings of the error times, in the order they are first seen; sent to
     * the date selection screen.
     */
    private ArrayList<String> dateList;
    private SimpleDateFormat dateFormat;
    private String errorName;


    @Override
    public void initView() {
        titleText = getTitleBar().getTitleView();
        binding.recyclerView.setLayoutManager(new CustomGridLayoutManager(activity,2));
        errorList = new ArrayList<>();
        dateList = new ArrayList<>();
        filteredErrorList = new ArrayList<>(); //保存日期筛选后的数据
        // The pattern formats each error time in the default locale and time zone, so all errors
        // from one day share one string.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        errorAdapter = new ErrorSubjectAdapter(activity,errorList);
        errorAdapter.setItemClickListener(this);
        binding.recyclerView.setAdapter(errorAdapter);
    }

    @Override
    public PrinterFtErrorBinding createBinding() {
        return PrinterFtErrorBinding.inflate(getLayoutInflater());
    }

    @SuppressLint("CheckResult")
    @Override
    public void bindEvents() {
        throttleClicksById(R.id.printer_function_error_add).subscribe(this::onAddClicked);
    }

    /**
     * Static accessor read by the anonymous picker listener in onAddClicked.
     */
    static String getErrorName(PrinterFtErrorActivity activity) {
        return activity.errorName;
    }

    /**
     * PNG is lossless, so the quality argument 100 has no effect. The resulting bytes are the
     * icons stored with the seeded subjects.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        return outputStream.toByteArray();
    }

    @Override
    public void onItemClick(View view, final int position) {
        if (errorList.isEmpty()) {
            return;
        }

        context.startActivity(new Intent(context, PrinterFtErrorUpdateActivity.class));

        // The item is posted sticky, so the update screen receives it even when it subscribes
        // after the 50 ms delay.
        getOrCreateMessageHandler().postDelayed(() -> PrinterFtErrorActivity.this.postSelectedError(position), 50L);
    }

    @Override
    public void onItemLongClick(View view, int position) {

    }

    @Override
    public void onTitleBarRightClick(TitleBar titleBar) {

        // The distinct dates go to the selection screen under the key dateArray.
        Intent intent = new Intent(context, PrinterFtErrorUpdateSelectSubActivity.class);
        intent.putStringArrayListExtra("dateArray", dateList);
        context.startActivity(intent);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // On recreation the name is restored from the value saved in onSaveInstanceState. On first
        // creation a null Intent leaves the name null.
        if (firstCreate) {
            Intent intent = getIntent();
            if (intent != null) {
                errorName = intent.getStringExtra("error_name");
            }
        } else {
            errorName = savedInstanceState.getString("errorName");
        }

        // The title is the subject name followed by a fixed suffix; a null name is printed as the
        // text null by string concatenation.
        titleText.setText(errorName + getString(R.string.pt_ft_error_title_end));

        // The progress dialog stays up until refreshList or showEmptyHint, which loadErrorData
        // posts back to the UI thread.
        showProgressDialog(activity, "", true);
        ThreadUtils.execute(PrinterFtErrorActivity.this::loadErrorData);
    }

    private void refreshList() {
        errorAdapter.notifyDataSetChanged();
        hideProgressDialog();
        binding.emptyHint.setVisibility(View.GONE);
    }

    private void showEmptyHint() {
        binding.emptyHint.setText(R.string.printer_function_error_no_hint);
        binding.emptyHint.setVisibility(View.VISIBLE);
        hideProgressDialog();
    }

    /**
     * 加载错题数据
     */
    private void loadErrorData() {
        // Runs on a worker thread. The database reads happen here, and view changes are posted
        // through runOnUiThread.
        List<ErrorTable> loadedErrors = DrawTableDao2.queryErrorsBySubject(errorName);

        SubjectTable subject = DrawTableDao2.findSubjectByName(errorName);
        if (loadedErrors == null || loadedErrors.isEmpty()) {
            List<SubjectTable> subjcetList = DrawTableDao2.getAllSubjects();
            // Only when the subject has no errors and the database has no subjects at all are five
            // default subjects saved. Each gets its localized name, an icon key and the icon as
            // PNG bytes.
            if (subjcetList == null || subjcetList.size() == 0) {
                SubjectTable table =new SubjectTable(
                        getString(R.string.printer_function_error_sub_chinese),
                        "study_icon_chinese",
                        bitmapToPngBytes(BitmapFactory.decodeResource(getResources(), R.mipmap.study_icon_chinese)));
                DrawTableDao2.save(table);
                DrawTableDao2.save(new SubjectTable(

                        getString(R.string.printer_function_error_sub_math),
                        "study_icon_math",
                        bitmapToPngBytes(BitmapFactory.decodeResource(getResources(), R.mipmap.study_icon_math))));
                DrawTableDao2.save(new SubjectTable(
                        getString(R.string.printer_function_error_sub_engish),
                        "study_icon_english",
                        bitmapToPngBytes(BitmapFactory.decodeResource(getResources(), R.mipmap.study_icon_english))));
                DrawTableDao2.save(new SubjectTable(
                        getString(R.string.printer_function_error_sub_chemistry),
                        "study_icon_chemistry",
                        bitmapToPngBytes(BitmapFactory.decodeResource(getResources(), R.mipmap.study_icon_chemistry))));
                DrawTableDao2.save(new SubjectTable(
                        getString(R.string.printer_function_error_sub_bio),
                        "study_icon_biology",
                        bitmapToPngBytes(BitmapFactory.decodeResource(getResources(), R.mipmap.study_icon_biology))));
            }

            // The stored error count of the subject is set to match the empty result. For example,
            // a stored count of 3 with an empty list is saved as 0, and a null list always writes
            // 0.
            if (subject != null) {
                if (loadedErrors == null) {
                    subject.setErrorSubjectNum(0);
                    DrawTableDao2.save(subject);
                } else if (subject.getErrorSubjectNum() != loadedErrors.size()) {
                    subject.setErrorSubjectNum(loadedErrors.size());
                    DrawTableDao2.save(subject);
                }
            }

            runOnUiThread(this::showEmptyHint);
            return;
        }

        // The list is filled before refreshList is posted. dateList is built afterwards on this
        // worker thread.
        errorList.addAll(loadedErrors);
        runOnUiThread(this::refreshList);

        for (int i = 0; i < errorList.size(); ++i) {
            ErrorTable errorOne = errorList.get(i);
            long date = errorOne.getErrorSubjectTime();
            String sdate = dateFormat.format(new Date(date));
            // The contains check keeps each day once; for example, three errors from two days give
            // two entries.
            if (!dateList.contains(sdate)) {
                dateList.add(sdate);
            }
        }

    }
    private void postSelectedError(final int position) {
        // After a date filter the adapter shows filteredErrorList, so positions refer to it.
        List<ErrorTable> shownList = filteredErrorList.isEmpty() ? errorList : filteredErrorList;
        if (BaseActivity.isListEmpty(shownList)) {
            return;
        }
        // A position at or past the end of the list posts nothing.
        if (shownList.size() <= position) {
            return;
        }
        EventBus.getDefault().postSticky(shownList.get(position));
    }

    /**
     * Dispatches on flag[0]. flag[1] is a database id for adds and an error time in milliseconds
     * for the other branches except the date filter, where it is the yyyy-MM-dd string;
     * Long.parseLong throws on non-numeric text. flag[2] is only read by the text update.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final String[] flag) {
        //处理添加的错题，添加到界面
        if ("com.pritarel.alphaeggprinter.activity.Printer.errors.PrinterFtErrorEditActivity.DO_ADD_ERROR_ENTITY".equals(flag[0])) {
            // The new error is read back by its id; if it is not found, nothing changes.
            final ErrorTable errorOne = DrawTableDao2.getErrorById(Long.parseLong(flag[1]));
            if (errorOne != null) {
                //如果最开始已经错题过，新增在最前面
                if (errorList.size() > 0) {
                    // New errors go to the front of errorList.
                    errorList.add(0, errorOne);
                } else {
                    errorList.add(errorOne);
                }

                String sdate = dateFormat.format(new Date(errorOne.getErrorSubjectTime()));
                if (!dateList.contains(sdate)) {
                    dateList.add(sdate);
                }
                // A new error of the filtered date is shown in the filtered grid too.
                if (sdate.equals(selectedDate)) {
                    filteredErrorList.add(0, errorOne);
                }

                binding.emptyHint.setVisibility(View.GONE);
                errorAdapter.notifyDataSetChanged();
            }
        } else if ("com.pritarel.alphaeggprinter.activity.Printer.errors.PrinterFtErrorUpdateActivity.DELETE_ERROR_SUB".equals(flag[0])) {
            final long timeStamp = Long.parseLong(flag[1]);

            // Errors are matched by their time value, and only the first match is handled.
            for (int i = 0; i < errorList.size(); ++i) {
                if (timeStamp == errorList.get(i).getErrorSubjectTime()) {
                    // remove(i) returns the removed item, which is then removed from the filtered
                    // list by equality. If it was never in the filter, nothing happens there.
                    filteredErrorList.remove(errorList.remove(i));
                    if (errorList.isEmpty()) {
                        binding.emptyHint.setText(R.string.printer_function_error_no_hint);
                        binding.emptyHint.setVisibility(View.VISIBLE);
                    }
                    errorAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else if ("om.vson.lexie.activity.Printer.PrinterFtErrorUpdateActivity.UPDATE_ERROR_OTHER".equals(flag[0])) {
            final long timeStamp = Long.parseLong(flag[1]);

            for (int i = 0; i < errorList.size(); ++i) {
                if (timeStamp == errorList.get(i).getErrorSubjectTime()) {
                    // The filtered list holds the same objects as errorList, so the changed text
                    // shows whichever list the adapter is using.
                    errorList.get(i).setErrorSubjectMore(flag[2]);
                    errorAdapter.notifyDataSetChanged();
                    break;
                }
            }
        } else if ("om.vson.lexie.activity.Printer.PrinterFtErrorUpdateActivity.UPDATE_ERROR_PIC".equals(flag[0])) {
            final long timeStamp = Long.parseLong(flag[1]);

            for (int i = 0; i < errorList.size(); ++i) {
                if (timeStamp == errorList.get(i).getErrorSubjectTime()) {
                    // The adapter is asked to refresh the item at its index in errorList.
                    errorAdapter.refreshItem(i);
                    errorAdapter.notifyDataSetChanged();
                    break;
                }
            }

        } else if ("com.pritarel.alphaeggprinter.activity.Printer.errors.PrinterFtErrorUpdateActivity.CHANGE_ERROR_SUBJECT_NAME".equals(flag[0])) {
            // The error moved to another subject, so it leaves both lists on this screen.
            final long timeStamp = Long.parseLong(flag[1]);
            for (int i = 0; i < errorList.size(); ++i) {
                if (timeStamp == errorList.get(i).getErrorSubjectTime()) {
                    filteredErrorList.remove(errorList.get(i));
                    errorList.remove(errorList.get(i));
                    if (errorList.isEmpty()) {
                        binding.emptyHint.setText(R.string.printer_function_error_no_hint);
                        binding.emptyHint.setVisibility(View.VISIBLE);
                    }
                    errorAdapter.notifyDataSetChanged();
                    break;
                }
            }

        } else if ("com.pritarel.alphaeggprinter.activity.Printer.errors.PrinterFtErrorUpdateSelectSubActivity.PRINTER_DO_DATE_SELECTEED_RESULT".equals(flag[0])) {
            final String selectDate = flag[1];
            selectedDate = selectDate;
            // The filter is rebuilt from errorList on every selection, and the adapter switches to
            // showing filteredErrorList. The add, delete and move branches above keep it in step.
            filteredErrorList.clear(); //填充数据前清除之前的数据

            for (int i = 0; i < errorList.size(); ++i) {
                // Only errors whose time formats to exactly the selected day string are kept; for
                // example, two errors out of five from that day leave two in the filter.
                if (selectDate.equals(dateFormat.format(new Date(errorList.get(i).getErrorSubjectTime())))) {
                    filteredErrorList.add(errorList.get(i));//保存到筛选后的列表
                }
            }
            // From here on the adapter holds filteredErrorList, and postSelectedError uses that
            // list while it is non-empty.
            errorAdapter.setData(filteredErrorList);

            errorAdapter.notifyDataSetChanged();

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (errorAdapter != null) {
            // Redraws the grid when returning to this screen, so changes made to the shown items
            // elsewhere appear.
            errorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putString("errorName", errorName);
        super.onSaveInstanceState(outState);
    }

    private void onAddClicked(Object o) throws Exception {
        // Both choices open the edit screen with the subject name. doPickPic is false from
        // onTakePhoto and true from onPickPhoto.
        new ImagePickerHelper(this)
                .showDialogWithCallback(
                        new ImagePickerHelper.ImageSourceListener() {
                            @Override
                            public void onTakePhoto() {
                                Intent intent = new Intent(context, PrinterFtErrorEditActivity.class);
                                intent.putExtra("errorName", PrinterFtErrorActivity.getErrorName(PrinterFtErrorActivity.this));
                                intent.putExtra("doPickPic", false);
                                context.startActivity(intent);
                            }

                            @Override
                            public void onPickPhoto() {
                                Intent intent = new Intent(context, PrinterFtErrorEditActivity.class);
                                intent.putExtra("errorName", PrinterFtErrorActivity.getErrorName(PrinterFtErrorActivity.this));
                                intent.putExtra("doPickPic", true);
                                context.startActivity(intent);
                            }
                        });
    }
}
