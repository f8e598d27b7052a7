/*
 * Drives a screen for filling in a printable class schedule grid. initData builds the tableContent
 * array and one subject list per school stage, and restoreTable copies a window of rowCount+1 by
 * columnCount+1 cells from it into visibleRows for the table view. Tapping a header cell opens a
 * text dialog. Tapping a body cell toggles the subject last picked from the sideways-scrolling
 * list. Both paths write to tableContent as well as to the cell view, so edits survive resizing.
 * The last stage tab holds user-defined subjects stored through DrawTableDao2, and the preview
 * button renders the table view to an image for PreviewPageActivity.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.schedule.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.CustomScheduleTable;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.print.PreviewPageActivity;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.schedule.adapter.DrawableAdapter;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.schedule.adapter.ScheduleTextAdapter;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.widget.dialog.BottomInputDialog;
import com.pritarel.alphaeggprinter.widget.dialog.ToastDialog;
import com.pritarel.alphaeggprinter.widget.templatefac.BoldTransitionPagerTitleView;
import com.pritarel.alphaeggprinter.widget.templatefac.EditableScheduleTableView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import databinding.ActivityEditableScheduleTableBinding;

/**
 * binding and getPresenter are inherited from BaseActivity, and initData, bindListeners and
 * restoreTable override its hooks.
 */
public class EditableScheduleTableActivity extends BaseActivity<ActivityEditableScheduleTableBinding> {

    private BottomSheetDialog frameSelectDialog;
    /**
     * Each dialog is built afresh on every opening, and these fields hold the latest one. For the
     * add and edit dialogs, this lets the confirm handlers dismiss the dialog that is showing.
     */
    private BottomSheetDialog addScheduleDialog;
    private BottomSheetDialog editCellDialog;
    /**
     * Tab titles from R.array.stage; the tab at index i shows categoryItems.get(i), and only the
     * last tab shows customScheduleLayout.
     */
    private String[] stages;
    /**
     * The subject list handed to scheduleAdapter. It is refilled in place on tab changes,
     * additions and returns from the manage screen, and each refill is followed by a notify call.
     */
    private List<String> currentItems;
    private ScheduleTextAdapter scheduleAdapter;
    /**
     * One list per stage in the order primary, junior, high, university, custom. Code that adds
     * custom names always takes the last entry, so the custom list must stay last.
     */
    private List<List<String>> categoryItems;
    /**
     * 存储选中的选项
     */
    private String selectedOption = "";
    /**
     * 课表内容数组
     */
    private String[][] tableContent;
    /**
     * 课表的行数和列数
     */
    private int rowCount = 5;
    /**
     * Both counts exclude the header row and column: refreshTable shows rowCount+1 rows and
     * columnCount+1 columns, so the defaults give 6 rows of 9 cells.
     */
    private int columnCount = 8;
    /**
     * 要显示的课表单元格二维数组
     */
    private List<String[]> visibleRows;
    /**
     * 存储边框资源id的集合
     */
    private List<Integer> frameResIds;
    /**
     * Position of the frame last picked, highlighted when the frame dialog opens again.
     */
    private int selectedFramePosition = 0;

    {
        // The instance initializer runs before any lifecycle method, so these lists exist when
        // initData and refreshTable first use them.
        visibleRows = new ArrayList<>();
        categoryItems = new ArrayList<>();
        frameResIds = new ArrayList<>();
        currentItems = new ArrayList<>();
    }

    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    @SuppressLint("CheckResult")
    @Override
    public void initData() {
        // Row 0 holds the header labels from a string array, and each of the other 7 rows has a
        // label followed by 12 blank cells. refreshTable reads rows 0 to rowCount and columns 0 to
        // columnCount from here, so those counts must stay within these sizes.
        tableContent = new String[][]{
                getResources().getStringArray(R.array.classes_editable_scheduletable_content1),
                new String[]{getString(R.string.classes_editable_scheduletable_content2_0),
                        "", "", "", "", "", "", "", "", "", "", "", ""},
                new String[]{getString(R.string.classes_editable_scheduletable_content3_0),
                        "", "", "", "", "", "", "", "", "", "", "", ""},
                new String[]{getString(R.string.classes_editable_scheduletable_content4_0),
                        "", "", "", "", "", "", "", "", "", "", "", ""},
                new String[]{getString(R.string.classes_editable_scheduletable_content5_0),
                        "", "", "", "", "", "", "", "", "", "", "", ""},
                new String[]{getString(R.string.classes_editable_scheduletable_content6_0),
                        "", "", "", "", "", "", "", "", "", "", "", ""},
                new String[]{getString(R.string.classes_editable_scheduletable_content7_0),
                        "", "", "", "", "", "", "", "", "", "", "", ""},
                new String[]{getString(R.string.classes_editable_scheduletable_content8_0),
                        "", "", "", "", "", "", "", "", "", "", "", ""},
        };
        // Each list is wrapped in an ArrayList because Arrays.asList returns a fixed-size list.
        List<String> primarys = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.primary_school)));
        List<String> middles = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.junior_school)));
        List<String> highs = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.high_school)));
        List<String> university = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.university)));
        List<String> custom = new ArrayList<>();
        // A null result leaves the custom list empty; otherwise it holds the saved names in query
        // order.
        List<CustomScheduleTable> scheduleTables = DrawTableDao2.queryCustomScheduleTables();
        if (scheduleTables != null) {
            custom.clear();
            for (CustomScheduleTable scheduleTable : scheduleTables) {
                custom.add(scheduleTable.scheduleName);
            }
        }
        categoryItems.add(primarys);
        categoryItems.add(middles);
        categoryItems.add(highs);
        categoryItems.add(university);
        categoryItems.add(custom);
        currentItems.clear();
        // The first tab is treated as selected at start, so its subjects are shown first.
        currentItems.addAll(categoryItems.get(0));
        setupNavigator();
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        // Two rows that scroll sideways.
        manager.setOrientation(RecyclerView.HORIZONTAL);
        binding.scheduleRecyclerView.setLayoutManager(manager);
        // The adapter is created here and bindListeners attaches its click listener, so initData
        // must run before bindListeners.
        binding.scheduleRecyclerView.setAdapter(scheduleAdapter = new ScheduleTextAdapter());
        scheduleAdapter.setData(currentItems);
    }

    @Override
    public void bindListeners() {
        binding.backButton.setOnClickListener(this::onBackClick);
        binding.previewButton.setOnClickListener(this::onPreviewClick);
        binding.scheduleTableView.setOnSelectClickListener(this::onCellSelected);
        binding.rowNumberView.setOnNumChangeListener(this::onRowCountChanged);
        binding.columnNumberView.setOnNumChangeListener(this::onColumnCountChanged);
        binding.frameSelectButton.setOnClickListener(this::onFrameSelectClick);
        scheduleAdapter.setItemClickListener(this::onOptionSelected);
        binding.manageButton.setOnClickListener(this::onManageClick);
        binding.addScheduleButton.setOnClickListener(this::onAddScheduleClick);
    }

    @Override
    public ActivityEditableScheduleTableBinding createBinding() {
        return ActivityEditableScheduleTableBinding.inflate(getLayoutInflater());
    }

    private void onAddScheduleClick(View v) {
        showAddScheduleDialog();
    }

    private void onManageClick(View v) {
        // Request code 1000 is matched in onActivityResult, which reloads the custom names when
        // the manage screen returns.
        startActivityForResult(new Intent(this, CustomScheduleManageActivity.class), 1000);
    }

    /**
     * pos indexes currentItems. The remembered option is what onCellSelected writes into body
     * cells until another option is picked or the tab changes.
     */
    private void onOptionSelected(View x, int pos, String option) {
        scheduleAdapter.setHighlightIndex(pos);
        scheduleAdapter.notifyDataSetChanged();
        selectedOption = option;
    }

    private void onFrameSelectClick(View v) {
        showFrameDialog();
    }

    private void onColumnCountChanged(View x, int cols) {
        // Cells outside the new range keep their text in tableContent and reappear if the table
        // grows again.
        columnCount = cols;
        refreshTable(rowCount, columnCount);
    }

    private void onRowCountChanged(View x, int rows) {
        // As with columns, shrinking hides rows without erasing their content.
        rowCount = rows;
        refreshTable(rowCount, columnCount);
    }

    /**
     * r and c index tableContent directly, because visibleRows mirrors its top-left corner. Say
     * the selected option is Math: an empty cell becomes Math, a Math cell is cleared, and a cell
     * holding Art becomes Math. With nothing selected, any non-empty body cell is cleared.
     */
    private void onCellSelected(int r, int c, TextView s) {
        String oldStr = s.getText().toString().trim();
        if (r == 0 || c == 0) {
            showEditCellDialog(r, c, s);
        } else {
            if (!TextUtils.isEmpty(oldStr)) {
                if (oldStr.equals(selectedOption)) {
                    oldStr = "";
                } else {
                    oldStr = selectedOption;
                }
            } else {
                oldStr = selectedOption;
            }
            // tableContent is written along with the view so that the next refreshTable rebuilds
            // this cell with the same value.
            tableContent[r][c] = oldStr;
            s.setText(oldStr);
        }
    }

    private void onPreviewClick(View v) {
        // The file name is fixed inside the app-specific pictures directory, so every preview
        // writes to the same path.
        String previewImagePath = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "editable_schedule_table_print_preview.png").getAbsolutePath();
        // The image comes from the table view as drawn, including any frame set as its background.
        // If saving returns false, no preview is opened.
        boolean result = BitmapUtils.saveBitmap(BitmapUtils.viewToBitmap(binding.scheduleTableView), previewImagePath);
        if (result) {
            Intent preview = new Intent(this, PreviewPageActivity.class);
            preview.putExtra("print_preview_title", getString(R.string.pt_template_print_preview_title));
            preview.putExtra("print_preview_pic_path", previewImagePath);
            startActivity(preview);
        }
    }

    private void onBackClick(View v) {
        finish();
    }

    private void setupTableAdapter() {
        // A new adapter is installed on each refresh so the view reads the freshly copied
        // visibleRows.
        binding.scheduleTableView.setTableAdapter(new EditableScheduleTableView.TableAdapter() {
            @Override
            public int getRowCount() {
                // refreshTable always adds at least the header row, so get(0) in getColumnCount
                // has a row to read after any refresh.
                return visibleRows.size();
            }

            @Override
            public int getColumnCount() {
                return visibleRows.get(0).length; // 假设列数一致
            }

            @Override
            public String[] getColumn(int col) {
                // Builds one column top to bottom by taking index col from each visible row. Every
                // row has cols+1 entries from refreshTable, so any col below that count is valid.
                String[] rowData = new String[visibleRows.size()];
                for (int row = 0; row < rowData.length; row++) {
                    rowData[row] = visibleRows.get(row)[col];
                }
                return rowData;
            }
        });
    }

    private void setupNavigator() {
        stages = getResources().getStringArray(R.array.stage);
        CommonNavigator navigator = new CommonNavigator(this);
        navigator.setAdjustMode(true);
        navigator.setAdapter(new CommonNavigatorAdapter() {
            // There is no pager behind the indicator, so the line is moved by calling
            // onPageSelected and onPageScrolled directly with a zero offset.
            private void onTabSelected(int index, View v) {
                binding.magicIndicator.onPageSelected(index);
                binding.magicIndicator.onPageScrolled(index, 0, 0);
                // Only the last index shows the custom area. For example, with 5 stages, indices 0
                // to 3 hide it and 4 shows it.
                binding.customScheduleLayout.setVisibility(index < stages.length - 1 ? View.GONE : View.VISIBLE);
                currentItems.clear();
                currentItems.addAll(categoryItems.get(index));
                scheduleAdapter.setSelectedIndex(index);
                // A subject picked on the previous tab is no longer shown, so it is dropped.
                scheduleAdapter.setHighlightIndex(-1);
                selectedOption = "";
                scheduleAdapter.notifyDataSetChanged();
            }

            @Override
            public int getCount() {
                // Guards against stages being unset; it is assigned before setAdapter here.
                return stages == null ? 0 : stages.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                BoldTransitionPagerTitleView boldTransitionPagerTitleView = new BoldTransitionPagerTitleView(context);
                boldTransitionPagerTitleView.setNormalColor(Color.GRAY);
                boldTransitionPagerTitleView.setSelectedColor(Color.BLACK);
                boldTransitionPagerTitleView.setText(stages[index]);
                // index is captured per title, so each tab switches to its own category.
                boldTransitionPagerTitleView.setOnClickListener(v -> {
                    onTabSelected(index, v);
                });
                return boldTransitionPagerTitleView;
            }
        });
        binding.magicIndicator.setNavigator(navigator);
    }

    @Override
    public void restoreTable(Bundle savedState) {
        // refreshTable reads tableContent, which initData fills, so the table can only be built
        // after initData has run.
        refreshTable(rowCount, columnCount);
    }

    /**
     * 更新课表显示
     *
     * @param rows 要显示的课表行数
     * @param cols 要显示的课表列数
     */
    private void refreshTable(int rows, int cols) {
        if (visibleRows != null) {
            visibleRows.clear();
            // The bound is inclusive because row 0 is the header: rows body rows plus the header
            // are copied. With the defaults 5 and 8, this gives 6 rows of 9 entries.
            for (int i = 0; i <= rows; i++) {
                String[] valRow = new String[cols + 1];
                // 复制前 cols+1 个元素到 valRow
                System.arraycopy(tableContent[i], 0, valRow, 0, cols + 1);
                // Each row is a new array. visibleRows can therefore be cleared and rebuilt
                // freely, while edits live in tableContent.
                visibleRows.add(valRow);
            }
            setupTableAdapter();
        }
    }

    @SuppressLint("CheckResult")
    private void showAddScheduleDialog() {
        // The counter shows the current length out of 9, and a warning toast appears when the
        // length reaches 9.
        addScheduleDialog = new BottomInputDialog(this, R.style.BottomInputDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_schedule_input, null);
        EditText etInput = view.findViewById(R.id.et_input_content);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        TextView tvNumber = view.findViewById(R.id.tv_number);
        tvConfirm.setText(R.string.pt_temp_editable_scheduletable_input);
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int wordNum = s.length();
                tvNumber.setText(String.format("%s/9", wordNum));
                if (wordNum == 9) {
                    getPresenter().showToast(getString(R.string.pt_template_text_max_hint), ToastDialog.Type.WARN);
                }
            }
        });
        // The dialog stays open until confirmAddSchedule accepts non-empty input.
        tvConfirm.setOnClickListener(v -> confirmAddSchedule(etInput, v));
        addScheduleDialog.setContentView(view);
        addScheduleDialog.show();
    }

    private void confirmAddSchedule(EditText etInput, View v) {
        // Empty input shows a hint and returns early, so nothing is saved and the dialog stays
        // open.
        if (isTextEmpty(etInput)) {
            getPresenter().showHint(getString(R.string.schedule_table_set_content_null_hint));
            return;
        }
        CustomScheduleTable customScheduleTable = new CustomScheduleTable();
        customScheduleTable.scheduleName = getTrimmedText(etInput);
        // The name is saved before the in-memory lists change. It is then added to the custom
        // category, so later tab switches show it, and to currentItems, so the visible list
        // updates now.
        DrawTableDao2.save(customScheduleTable);
        categoryItems.get(categoryItems.size() - 1).add(customScheduleTable.scheduleName);
        currentItems.add(customScheduleTable.scheduleName);
        scheduleAdapter.notifyDataSetChanged();
        addScheduleDialog.dismiss();
    }

    private void showEditCellDialog(int r, int c, TextView s) {
        editCellDialog = new BottomInputDialog(this, R.style.BottomInputDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_schedule_input, null);
        EditText etInput = view.findViewById(R.id.et_input_content);
        TextView tvConfirm = view.findViewById(R.id.tv_confirm);
        TextView tvNumber = view.findViewById(R.id.tv_number);
        String oldStr = s.getText().toString().trim();
        // The existing text is set before the watcher is added, so prefilling does not trigger the
        // counter or the toast; the counter starts blank for an empty cell.
        if (!TextUtils.isEmpty(oldStr)) {
            etInput.setText(oldStr);
            etInput.setSelection(oldStr.length());
            tvNumber.setText(String.format("%s/9", oldStr.length()));
        }
        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int wordNum = s.length();
                tvNumber.setText(String.format("%s/9", wordNum));
                if (wordNum == 9) {
                    getPresenter().showToast(getString(R.string.pt_template_text_max_hint), ToastDialog.Type.WARN);
                }
            }
        });
        tvConfirm.setOnClickListener(v -> {
            // r, c and s are captured so that confirming writes back to the header cell that was
            // tapped.
            confirmEditCell(etInput, r, c, s, v);
        });
        editCellDialog.setContentView(view);
        editCellDialog.show();
    }

    private void confirmEditCell(EditText etInput, int r, int c, TextView s, View v) {
        // No emptiness check here: confirming blank input clears the header label in both
        // tableContent and the view.
        String s2 = getTrimmedText(etInput);
        tableContent[r][c] = s2;
        s.setText(s2);
        editCellDialog.dismiss();
    }

    /**
     * 显示选择边框界面
     */
    private void showFrameDialog() {
        // The list is filled only on the first opening; the size check stops later openings from
        // adding the six frames again.
        if (frameResIds.size() == 0) {
            frameResIds.add(R.mipmap.pic_editable_schedule_table_frame_01);
            frameResIds.add(R.mipmap.pic_editable_schedule_table_frame_02);
            frameResIds.add(R.mipmap.pic_editable_schedule_table_frame_03);
            frameResIds.add(R.mipmap.pic_editable_schedule_table_frame_04);
            frameResIds.add(R.mipmap.pic_editable_schedule_table_frame_05);
            frameResIds.add(R.mipmap.pic_editable_schedule_table_frame_06);
        }
        frameSelectDialog = new BottomInputDialog(this, R.style.BottomInputDialogStyle);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_frame, null);
        RecyclerView rvFrames = view.findViewById(R.id.rv_select_frame);
        rvFrames.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        // A new adapter is built on each opening; it starts on the frame last picked.
        DrawableAdapter frameAdapter = new DrawableAdapter();
        frameAdapter.setSelectedPosition(selectedFramePosition);
        frameAdapter.setData(frameResIds);
        rvFrames.setAdapter(frameAdapter);
        frameAdapter.setClickListener((v, position, model) -> {
            // The highlight moves at once and the dialog stays open, so frames can be tried one
            // after another.
            frameAdapter.setSelectedPosition(position);
            frameAdapter.notifyDataSetChanged();
            // The picked frame is drawn around the table, so it also shows in the preview.
            selectedFramePosition = position;
            binding.scheduleTableView.setBackgroundResource(model);
        });
        // These listeners hide the content and swap the button icon while the sheet is up, then
        // reverse both on dismiss.
        frameSelectDialog.setOnShowListener(this::onFrameDialogShow);
        frameSelectDialog.setOnDismissListener(this::onFrameDialogDismiss);
        frameSelectDialog.setContentView(view);
        frameSelectDialog.show();
    }

    private void onFrameDialogShow(DialogInterface dialog) {
        // INVISIBLE rather than GONE keeps the surrounding layout in place while the content is
        // hidden.
        binding.contentLayout.setVisibility(View.INVISIBLE);
        binding.frameSelectButton.setImageResource(R.mipmap.ic_course_frame_dismiss);
    }

    private void onFrameDialogDismiss(DialogInterface dialog) {
        binding.contentLayout.setVisibility(View.VISIBLE);
        binding.frameSelectButton.setImageResource(R.mipmap.ic_course_frame_show);
    }

    @SuppressLint("CheckResult")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so any return from the manage screen reloads the names. A
        // null query leaves both lists as they were. Otherwise the custom list and currentItems
        // are both refilled with the saved names alone.
        if (requestCode == 1000) {
            List<CustomScheduleTable> scheduleTables = DrawTableDao2.queryCustomScheduleTables();
            if (scheduleTables != null) {
                List<String> custom = categoryItems.get(categoryItems.size() - 1);
                currentItems.clear();
                custom.clear();
                for (CustomScheduleTable scheduleTable : scheduleTables) {
                    currentItems.add(scheduleTable.scheduleName);
                    custom.add(scheduleTable.scheduleName);
                }
                scheduleAdapter.notifyDataSetChanged();
            }
        }
    }
}
