/*
 * Shows the user's subjects in a three-column grid and lets them open, add, edit and rename
 * subjects through a popup. Subjects are read from DrawTableDao2 on a background thread into a
 * list that the grid's adapter shares, so later changes to that list only need a notify to appear.
 * The popup pairs a name field with a paged icon picker, and saving writes the subject back,
 * renames its linked errors in the background and posts an EventBus string array. Incoming
 * EventBus string arrays adjust the per-subject error counts shown in the grid.
 */
package com.pritarel.alphaeggprinter.ui.printer.errors;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.hjq.bar.TitleBar;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.ErrorTable;
import com.pritarel.alphaeggprinter.bean.SubjectTable;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.DialogHelper;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.printer.adapter.IconAdapter;
import com.pritarel.alphaeggprinter.ui.printer.adapter.SubjectAdapter;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.widget.CustomGridLayoutManager;
import com.pritarel.alphaeggprinter.widget.ViewPagerFixed;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.PrinterFtErrorSetBinding;

public class PrinterFtErrorSetActivity extends BaseActivity<PrinterFtErrorSetBinding>
        implements ViewPager.OnPageChangeListener, SubjectAdapter.OnSubjectItemListener {

    TextView titleView;
    TextView rightView;

    /**
     * The adapter is built on this same list object, so adding, setting or editing its entries and
     * then calling notifyDataSetChanged is enough to refresh the grid.
     */
    private SubjectAdapter subjectAdapter;
    private List<SubjectTable> subjects;
    /**
     * Index of the last tapped or edited item; saveSubject writes an edited subject back at this
     * index.
     */
    private int selectedPosition = 0;

    /**
     * A new popup is created on every showEditPopup call, and this field always holds the latest
     * one for dismissPopup and saveSubject to close.
     */
    private PopupWindow popupWindow = null;

    //图标弹窗
    private EditText subNameEdit;
    private ViewPagerFixed viewPager;

    private RadioGroup radioGroup;
    private IconAdapter iconAdapter;
    /**
     * Filled in step with redIconResIds, so index i names the same icon in both lists;
     * IconAdapter's selected index is read against iconResIds.
     */
    private List<Integer> iconResIds;
    private List<Integer> redIconResIds;

    @Override
    public void initView() {
        titleView = getTitleBar().getTitleView();
        rightView = getTitleBar().getRightView();

        //科目列表
        binding.recyclerView.setLayoutManager(new CustomGridLayoutManager(activity, 3));
        subjects = new ArrayList<>();
        subjectAdapter = new SubjectAdapter(subjects);
        subjectAdapter.setOnSubjectItemListener(this);
        binding.recyclerView.setAdapter(subjectAdapter);

        // 子线程加载数据
        ThreadUtils.execute(() -> {
            loadSubjects();
        });
    }

    @Override
    public PrinterFtErrorSetBinding createBinding() {
        return PrinterFtErrorSetBinding.inflate(getLayoutInflater());
    }


    /**
     * An empty subject name selects add mode, otherwise edit mode with the stored name and icon
     * preselected. The update button's click always goes to saveSubject with the same SubjectTable
     * passed in here.
     */
    public void showEditPopup(SubjectTable subject) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.pop_printer_ft_error_set, null);
        subNameEdit = popupView.findViewById(R.id.pop_printer_ft_error_set_sub_name);
        viewPager = popupView.findViewById(R.id.pop_printer_ft_error_sub_pics_vp);
        radioGroup = popupView.findViewById(R.id.pop_printer_ft_error_sub_pics_rg);

        popupView.findViewById(R.id.pop_printer_ft_error_set_back).setOnClickListener(this::dismissPopup);

        viewPager.addOnPageChangeListener(this);

        iconResIds = new ArrayList<>();
        redIconResIds = new ArrayList<>();

        iconResIds.add(R.mipmap.study_icon_biology);
        iconResIds.add(R.mipmap.study_icon_book);
        iconResIds.add(R.mipmap.study_icon_chemistry);
        iconResIds.add(R.mipmap.study_icon_chinese);
        iconResIds.add(R.mipmap.study_icon_english);
        iconResIds.add(R.mipmap.study_icon_geography);

        iconResIds.add(R.mipmap.study_icon_history);
        iconResIds.add(R.mipmap.study_icon_math);
        iconResIds.add(R.mipmap.study_icon_ocred);
        iconResIds.add(R.mipmap.study_icon_physics);
        iconResIds.add(R.mipmap.study_icon_politics);
        iconResIds.add(R.mipmap.study_icon_ungrouped);

        iconResIds.add(R.mipmap.study_icon_art);
        iconResIds.add(R.mipmap.study_icon_computer);
        iconResIds.add(R.mipmap.study_icon_sports);
        iconResIds.add(R.mipmap.study_icon_music);
        iconResIds.add(R.mipmap.study_icon_jp);
        iconResIds.add(R.mipmap.study_icon_korea);

        redIconResIds.add(R.mipmap.study_icon_biology_red);
        redIconResIds.add(R.mipmap.study_icon_book_red);
        redIconResIds.add(R.mipmap.study_icon_chemistry_red);
        redIconResIds.add(R.mipmap.study_icon_chinese_red);
        redIconResIds.add(R.mipmap.study_icon_english_red);
        redIconResIds.add(R.mipmap.study_icon_geography_red);

        redIconResIds.add(R.mipmap.study_icon_history_red);
        redIconResIds.add(R.mipmap.study_icon_math_red);
        redIconResIds.add(R.mipmap.study_icon_ocred_red);
        redIconResIds.add(R.mipmap.study_icon_physics_red);
        redIconResIds.add(R.mipmap.study_icon_politics_red);
        redIconResIds.add(R.mipmap.study_icon_ungrouped_red);

        redIconResIds.add(R.mipmap.study_icon_art_red);
        redIconResIds.add(R.mipmap.study_icon_computer_red);
        redIconResIds.add(R.mipmap.study_icon_sports_red);
        redIconResIds.add(R.mipmap.study_icon_music_red);
        redIconResIds.add(R.mipmap.study_icon_jp_red);
        redIconResIds.add(R.mipmap.study_icon_korea_red);

        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setContentView(popupView);

        //添加/更新
        popupView.findViewById(R.id.pop_printer_ft_error_sub_pics_update_bt)
                .setOnClickListener((v) -> saveSubject(subject, v));
        //修改
        if (!TextUtils.isEmpty(subject.getErrorSubjectName())) {
            subNameEdit.setText(subject.getErrorSubjectName());
            iconAdapter = new IconAdapter(context, iconResIds, redIconResIds, subject.getErrorSubjectPicResStr());
            viewPager.setAdapter(iconAdapter);
            for (int i = 0; i < iconResIds.size(); i++) {
                // The stored icon string is the part of the resource name from its last slash,
                // such as "/study_icon_math", so it is matched with contains against full names of
                // the form "package:mipmap/study_icon_math".
                if (getResources().getResourceName(iconResIds.get(i)).contains(subject.getErrorSubjectPicResStr())) {
                    // Pages are taken as six icons each, so a match at index 8 opens page 8 / 6 =
                    // 1.
                    viewPager.setCurrentItem(i / 6);
                    break;
                }
            }
        } else {//添加
            Button updateButton = popupView.findViewById(R.id.pop_printer_ft_error_sub_pics_update_bt);
            updateButton.setText(getString(R.string.pt_ft_error_add_bt));
            iconAdapter = new IconAdapter(context, iconResIds, redIconResIds, null);
            viewPager.setAdapter(iconAdapter);

        }
        // The screen is dimmed to 0.6 alpha while the popup shows, and the dismiss listener
        // restores full opacity on every close path.
        setWindowAlpha(activity, 0.6f);
        popupWindow.setOnDismissListener(this::restoreWindowAlpha);
        popupWindow.setTouchable(true);
        // A transparent background together with outside-touchable lets a tap outside the
        // focusable popup dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAtLocation(titleView, Gravity.CENTER, 0, 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onItemClick(int position) {
        selectedPosition = position;
        if (position == subjects.size()) {
            showEditPopup(new SubjectTable());
            return;
        }
        Intent intent = new Intent(PrinterFtErrorSetActivity.this, PrinterFtErrorActivity.class);
        intent.putExtra("error_name", subjects.get(position).getErrorSubjectName());
        startActivity(intent);
    }


    @Override
    public void onItemEdit(int position) {
        selectedPosition = position;
        showEditPopup(subjects.get(position));
    }


    @Override
    public void onTitleBarRightClick(TitleBar titleBar) {
        if (subjectAdapter.isEditMode()) {
            rightView.setText(this.getString(R.string.title_right_printer_error_set));
        } else {
            rightView.setText(this.getString(R.string.string_cancel));
        }
        subjectAdapter.setEditMode(!subjectAdapter.isEditMode());
        subjectAdapter.notifyDataSetChanged();
    }

    private void refreshAdapter() {
        subjectAdapter.notifyDataSetChanged();
    }

    /**
     * A null or empty query result leaves the list empty and skips the refresh.
     */
    private void loadSubjects() {
        // 在子线程中执行数据库查询
        List<SubjectTable> list = DrawTableDao2.getAllSubjects();
        if (list != null && !list.isEmpty()) {
            subjects.addAll(list);
            // 使用 runOnUiThread 刷新 UI
            runOnUiThread(this::refreshAdapter);
        }
    }

    private void dismissPopup(View v) {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * An empty trimmed name only shows a tip and keeps the popup open so the user can correct it.
     */
    private void saveSubject(SubjectTable subject, View v) {
        String subName = subNameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(subName)) {
            showTip(activity, getString(R.string.printer_ft_error_set_subname_null_hint));
            return;
        }

        String resResName = getResources().getResourceName(iconResIds.get(iconAdapter.getSelectedIndex()));

        // 检查科目名是否重复
        boolean nameRepeat = false;
        // A name equal to any other listed subject counts as a duplicate. The popup is then closed
        // without saving.
        for (int i = 0; i < subjects.size(); i++) {
            // The check compares by reference, so an edited subject that keeps its own name does
            // not count as its own duplicate.
            if (subjects.get(i) != subject && subName.equals(subjects.get(i).getErrorSubjectName())) {
                nameRepeat = true;
                break;
            }
        }
        if (nameRepeat) {
            DialogHelper.showOkDialog(activity, getString(R.string.pt_ft_error_name_repeat));
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
            return;
        }

        // 图标变化时更新图标资源名和图片数据
        if (TextUtils.isEmpty(subject.getErrorSubjectPicResStr())
                || !resResName.contains(subject.getErrorSubjectPicResStr())) {
            // For a name like "pkg:mipmap/study_icon_math" this keeps "/study_icon_math", slash
            // included, which is the form showEditPopup later matches with contains.
            String resStr = resResName.substring(resResName.lastIndexOf("/"), resResName.length());
            subject.setErrorSubjectPicResStr(resStr);

            // The bitmap is decoded from the plain icon, not the red one, and stored as bytes
            // beside the resource string.
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), iconResIds.get(iconAdapter.getSelectedIndex()));
            subject.setErrorSubjectPicData(BitmapUtils.bitmapToBytes(bitmap));
        }

        // 保存名称
        String originalErrorSubjectName = subject.getErrorSubjectName(); // 记录旧名
        subject.setErrorSubjectName(subName);
        DrawTableDao2.save(subject);

        // 更新数据源
        if (!subjects.contains(subject)) {
            subjects.add(subject);
        } else {
            subjects.set(selectedPosition, subject);
        }

        // 更新关联错题中的科目名字 (在子线程)
        if (!TextUtils.isEmpty(originalErrorSubjectName)) { // 编辑已有科目时才需要更新错题
            // The linked errors are renamed on a background thread, and the change event below is
            // posted without waiting for this loop to finish.
            ThreadUtils.execute(() -> {
                List<ErrorTable> errors = DrawTableDao2.queryErrorsBySubject(originalErrorSubjectName);
                if (errors != null && !errors.isEmpty()) {
                    for (ErrorTable error : errors) {
                        error.setErrorSubjectName(subName);
                        DrawTableDao2.save(error);
                    }
                }
            });
            // 发送EventBus通知名字变更
            EventBus.getDefault()
                    .post(new String[]{"ERROR_SUBJECTS_CHANGE", originalErrorSubjectName, subName});
        } else {
            // 新添加科目时
            EventBus.getDefault().post(new String[]{"ERROR_SUBJECTS_ADD"});
        }

        subjectAdapter.notifyDataSetChanged(); // 更新主列表显示

        if (popupWindow != null) {
            popupWindow.dismiss(); // 关闭窗口
        }
    }


    /**
     * 恢复背景不透明
     */
    private void restoreWindowAlpha() {
        BaseActivity.setWindowAlpha(activity, 1f);
    }

    /**
     * Radio button index and page index must match; the adapter is also told the page so its
     * selection handling follows the visible page.
     */
    @Override
    public void onPageSelected(int position) {
        ((RadioButton) radioGroup.getChildAt(position)).setChecked(true);
        iconAdapter.setCurrentPage(position);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] event) {
        // Events are string arrays whose first element names the action. This one recounts the
        // subject the new error (index 1 is its time) was saved under.
        if ("com.pritarel.alphaeggprinter.activity.Printer.errors.PrinterFtErrorEditActivity.DO_ADD_ERROR_ENTITY"
                .equals(event[0])) {
            // A missing record leaves every count unchanged, since each match also requires added
            // to be non-null.
            ErrorTable added = DrawTableDao2.getErrorById(Long.parseLong(event[1]));
            for (SubjectTable subject : subjects) {
                if (added != null && subject.getErrorSubjectName() != null && subject.getErrorSubjectName().equals(added.getErrorSubjectName())) {
                    // Recounted: the saving screen has already counted the new error on this record.
                    subject.setErrorSubjectNum(DrawTableDao2.countErrorsBySubject(subject.getErrorSubjectName()));
                }
            }
            if (subjectAdapter != null) {
                subjectAdapter.notifyDataSetChanged();
            }
        } else if ("com.pritarel.alphaeggprinter.activity.Printer.errors.PrinterFtErrorUpdateActivity.CHANGE_ERROR_SUBJECT_NAME"
                .equals(event[0])) {
            // This branch reads index 2 as the new subject name and index 3 as the old one, and
            // moves one error count from the old subject to the new.
            String newSub = event[2];
            String oldSub = event[3];
            subjectAdapter.notifyDataSetChanged();

            boolean addDone = false;
            boolean removeDone = false;
            // If both names are equal, the same entry gets +1 and then -1, so a count of 4 stays
            // 4; the loop stops once both names have been matched.
            for (int i = 0; i < subjects.size(); i++) {
                if (newSub.equals(subjects.get(i).getErrorSubjectName())) {
                    subjects.get(i).setErrorSubjectNum(subjects.get(i).getErrorSubjectNum() + 1);
                    addDone = true;
                }
                if (oldSub.equals(subjects.get(i).getErrorSubjectName())) {
                    subjects.get(i).setErrorSubjectNum(subjects.get(i).getErrorSubjectNum() - 1);
                    removeDone = true;
                }
                if (addDone && removeDone)
                    break; // 找到后提前退出
            }
            if (subjectAdapter != null) {
                subjectAdapter.notifyDataSetChanged();
            }

        } else if ("com.pritarel.alphaeggprinter.activity.Printer.errors.PrinterFtErrorUpdateActivity.DELETE_ERROR_SUB"
                .equals(event[0])) {
            // The error is looked up by id, so the decrement only happens if the record can still
            // be read when the event arrives.
            ErrorTable error = DrawTableDao2.getErrorById(Long.parseLong(event[1]));
            if (error != null && !TextUtils.isEmpty(error.getErrorSubjectName())) {
                // Only the first subject with the matching name loses one from its count, and the
                // grid is refreshed only then.
                for (int i = 0; i < subjects.size(); i++) {
                    if (error.getErrorSubjectName().equals(subjects.get(i).getErrorSubjectName())) {
                        SubjectTable subject = subjects.get(i);
                        subject.setErrorSubjectNum(subject.getErrorSubjectNum() - 1);
                        if (subjectAdapter != null) {
                            subjectAdapter.notifyDataSetChanged();
                        }
                        break;
                    }
                }
            }
        }
    }
}
