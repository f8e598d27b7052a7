/*
 * Shows a printable schedule table and lets the user fill its cells with subject names.
 * readTableStyle picks one of six grid builders from an intent extra, or from the saved bundle on
 * recreation; each builder adds rows of TextViews and 2-pixel line views to binding.scheduleTable.
 * initData loads subject lists per stage, including custom names stored through DrawTableDao2,
 * into a two-row sideways list. Tapping a subject stores it in selectedContent, and tapping a cell
 * writes or clears it. bindListeners uses the adapter created in initData, so initData must run
 * first.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.schedule.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.CustomScheduleTable;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.print.PreviewPageActivity;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.schedule.adapter.ScheduleTextAdapter;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.widget.dialog.BottomInputDialog;
import com.pritarel.alphaeggprinter.widget.dialog.ToastDialog;
import com.pritarel.alphaeggprinter.widget.templatefac.BoldTransitionPagerTitleView;
import com.pritarel.alphaeggprinter.widget.templatefac.SlashLineTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import databinding.ActivityScheduleTableBinding;

/**
* @ 我的课程表
**/
public class ScheduleTableActivity extends BaseActivity<ActivityScheduleTableBinding> implements View.OnClickListener {
    /**
     * Style number from 1 to 6 that picks the builder in showTableStyle; any other value leaves
     * the table empty. It is written to the saved bundle so a recreated activity rebuilds the same
     * grid.
     */
    private int tableStyle;
    /**
     * Tab titles. Each index matches the list at the same position in categoryItems, and the last
     * index is treated as the custom tab.
     */
    private String[] stages;
    /**
     * Set in showTableStyle before any builder runs, because every cell text and grid line reads
     * it.
     */
    private int textColor;
    private ScheduleTextAdapter scheduleAdapter;
    /**
     * Subject that a cell tap writes. While it is empty, tapping a cell clears that cell (see
     * onClick).
     */
    private String selectedContent = "";
    /**
     * One list per stage tab, in the order initData adds them. The custom list must stay last,
     * because onInputConfirm and onActivityResult reach it through size() - 1.
     */
    private List<List<String>> categoryItems = new ArrayList<>();
    /**
     * List given to the adapter through setData. Later code changes it in place and calls
     * notifyDataSetChanged instead of passing a new list.
     */
    private List<String> currentItems = new ArrayList<>();
    /**
     * A new dialog is built on each add tap; onInputConfirm dismisses the latest one.
     */
    private BottomSheetDialog inputDialog;

    /**
     * 设置学习阶段导航栏，切换阶段时刷新课程内容列表
     */
    private void setupNavigator() {
        stages = getResources().getStringArray(R.array.stage);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        // With adjust mode on, the titles share the bar's full width instead of scrolling.
        commonNavigator.setAdjustMode(true);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            // There is no pager, so a tab tap moves the indicator by hand. onPageSelected marks
            // the tab, and onPageScrolled with offset 0 places the line under it.
            private void selectTab(int index, View v) {
                binding.stageIndicator.onPageSelected(index);
                binding.stageIndicator.onPageScrolled(index, 0.0f, 0);
                // Custom actions show only on the last tab. With five stages, index 4 shows them
                // and indices 0 to 3 hide them.
                binding.customActionLayout.setVisibility(index < stages.length - 1 ? View.GONE : View.VISIBLE);

                // The new stage's items are copied into currentItems, so the list object the
                // adapter holds stays the same.
                currentItems.clear();
                currentItems.addAll(categoryItems.get(index));
                scheduleAdapter.setSelectedIndex(index);
                // A subject picked on the previous tab is no longer shown, so it is dropped.
                scheduleAdapter.setHighlightIndex(-1);
                selectedContent = "";
                scheduleAdapter.notifyDataSetChanged();

            }
            @Override
            public int getCount() {
                // Stays 0 until stages has been loaded above.
                return stages == null ? 0 : stages.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                BoldTransitionPagerTitleView pagerTitleView = new BoldTransitionPagerTitleView(context);
                pagerTitleView.setNormalColor(Color.GRAY);
                pagerTitleView.setSelectedColor(Color.BLACK);
                pagerTitleView.setText(stages[index]);
                // Each title captures its own index, which selectTab uses to find the matching
                // category list.
                pagerTitleView.setOnClickListener(v -> selectTab(index, v));
                return pagerTitleView;
            }
            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // The indicator line is as wide as the title text, not the whole tab.
                indicator.setMode(LinePagerIndicator.MODE_WRAP_CONTENT);
                return indicator;
            }
        });
        binding.stageIndicator.setNavigator(commonNavigator);
    }
    /** 根据课程表样式构建对应的表格 */
    private void showTableStyle(int tableStyle) {
        textColor = ContextCompat.getColor(this, R.color.black);
        // Each builder appends to binding.scheduleTable and assumes it starts empty.
        switch (tableStyle) {
            case 1:
                buildStyle1Table();
                break;
            case 2:
                buildStyle2Table();
                break;
            case 3:
                buildStyle3Table();
                break;
            case 4:
                buildStyle4Table();
                break;
            case 5:
                buildWeekTable();
                break;
            case 6:
                buildStyle6Table();
                break;
        }
    }
    /**
     * 加载数据
     */
    @SuppressLint("CheckResult")
    @Override
    public void initData() {
        ArrayList<String> primaryCategoryItems = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.primary_school)));
        ArrayList<String> juniorCategoryItems = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.junior_school)));
        ArrayList<String> highCategoryItems = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.high_school)));
        ArrayList<String> universityCategoryItems = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.university)));

        List<String> customContents = new ArrayList<>();
        // A null result leaves the custom tab with an empty list.
        List<CustomScheduleTable> result = DrawTableDao2.queryCustomScheduleTables();
        if (result != null) {
            customContents.clear();
            for (CustomScheduleTable data : result) {
                customContents.add(data.scheduleName);
            }
        }

        // This order fixes the tab mapping: 0 to 3 are the resource lists and 4 is the custom
        // list. It must line up with R.array.stage.
        categoryItems.add(primaryCategoryItems);
        categoryItems.add(juniorCategoryItems);
        categoryItems.add(highCategoryItems);
        categoryItems.add(universityCategoryItems);
        categoryItems.add(customContents);
        currentItems.clear();
        // The first tab's items are shown on entry, before any tab is tapped.
        currentItems.addAll(categoryItems.get(0));

        // Lays the content list out as a grid of two rows that scrolls sideways.
        LinearLayoutManager linearLayoutManager = new GridLayoutManager(this, 2);
        // Scrolls horizontally, so the span count of 2 gives two rows instead of two columns.
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        binding.contentRecycler.setLayoutManager(linearLayoutManager);
        scheduleAdapter = new ScheduleTextAdapter();
        binding.contentRecycler.setAdapter(scheduleAdapter);
        scheduleAdapter.setData(currentItems);
        // Called after the adapter exists, because selectTab uses scheduleAdapter.
        setupNavigator();
    }

    /**
     * 绑定监听器
     */
    @Override
    public void bindListeners() {
        binding.backButton.setOnClickListener(this::onBackClick);
        binding.previewButton.setOnClickListener(this::onPreviewClick);
        // scheduleAdapter is assigned in initData; before that it is null here.
        scheduleAdapter.setItemClickListener(this::onItemSelected);
        binding.manageButton.setOnClickListener(this::onManageClick);
        binding.addButton.setOnClickListener(this::onAddClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    private void onPreviewClick(View view) {
        // A fixed file name in the app's external pictures folder, so each preview overwrites the
        // last.
        String previewPicture = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES),"schedule_table_print_preview.png").getAbsolutePath();
        // Renders the table as it looks now into a bitmap. The preview screen opens only when
        // saving returns true; on failure nothing happens and no message is shown.
        if (BitmapUtils.saveBitmap(BitmapUtils.viewToBitmap(binding.scheduleTable), previewPicture)) {
            Intent intent = new Intent(this, PreviewPageActivity.class);
            intent.putExtra("print_preview_title", getString(R.string.pt_template_print_preview_title));
            intent.putExtra("print_preview_pic_path", previewPicture);
            startActivity(intent);
        }
    }

    /**
     * Highlights the tapped subject and remembers its text for the next cell tap.
     */
    private void onItemSelected(View view, int position, String content) {
        scheduleAdapter.setHighlightIndex(position);
        scheduleAdapter.notifyDataSetChanged();
        selectedContent = content;
    }

    private void onManageClick(View view) {
        Intent intent = new Intent(ScheduleTableActivity.this, CustomScheduleManageActivity.class);
        // Request code 1000 is matched in onActivityResult; the result code is not checked there.
        startActivityForResult(intent, 1000);
    }

    private void onAddClick(View view) {
        showInputDialog();
    }

    private void onInputConfirm(EditText editText, View view) {
        // Empty input shows a hint and leaves the dialog open, so the user can retry.
        if (isTextEmpty(editText)) {
            getPresenter().showToast(getString(R.string.schedule_table_set_content_null_hint));
        } else {
            CustomScheduleTable newItem = new CustomScheduleTable();
            newItem.scheduleName = getTrimmedText(editText);
            // The name is saved first. Then it is appended to both the stored custom list and the
            // visible list, so the screen updates without a new query. Duplicate names are not
            // checked.
            DrawTableDao2.save(newItem);

            categoryItems.get(categoryItems.size() - 1).add(newItem.scheduleName);
            currentItems.add(newItem.scheduleName);
            scheduleAdapter.notifyDataSetChanged();

            inputDialog.dismiss();
        }
    }

    @Override
    public ActivityScheduleTableBinding createBinding() {
        return ActivityScheduleTableBinding.inflate(getLayoutInflater());
    }

    @Override
    public void readTableStyle(Bundle savedInstanceState) {
        // On first creation the style comes from the launching intent; otherwise it comes from the
        // key written in onSaveInstanceState. A missing value gives 0, which builds no table.
        if (firstCreate) {
            tableStyle = getIntent().getIntExtra("schedule_table_style", 0);
        } else {
            tableStyle = savedInstanceState.getInt("mScheduleTableStyle", 0);
        }
        showTableStyle(tableStyle);
    }
    /**
     * 每周课表
     */
    private void buildWeekTable(){
        // Needs at least seven entries, one per weekday column in row 1.
        String[] weeks = getResources().getStringArray(R.array.weeks_all);
        binding.scheduleTable.setBackground(ContextCompat.getDrawable(this, R.drawable.table_line_black));
        // Eight passes. Pass 0 is a single full-width title of height 110, pass 1 holds the seven
        // day headers, and passes 2 to 7 give six rows of seven clickable blank cells.
        for (int i = 0; i < 7+1; i++){
            LinearLayout tableRow = new LinearLayout(this);
            tableRow.setOrientation(LinearLayout.HORIZONTAL);
            binding.scheduleTable.addView(tableRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if(i == 0){
                //标题第一栏
                TextView itemTv = new TextView(this);
                itemTv.setTextSize(this.getResources().getDimension(R.dimen.sp_5));
                itemTv.setTextColor(textColor);
                itemTv.setText(R.string.pt_template_scheduletable_month_class_title);
                itemTv.setGravity(Gravity.CENTER);
                tableRow.addView(itemTv, LinearLayout.LayoutParams.MATCH_PARENT, 110);
            }else {
                for(int j = 0; j < 7; j++) {
                    TextView itemTv = new TextView(this);
                    // Width 0 with weight 1 splits the row equally among the cells.
                    itemTv.setLayoutParams(new LinearLayout.LayoutParams(0, 110, 1));
                    itemTv.setTextSize(this.getResources().getDimension(R.dimen.sp_5));
                    itemTv.setTextColor(textColor);
                    itemTv.setGravity(Gravity.CENTER);
                    tableRow.addView(itemTv);
                    if(i == 1){
                        itemTv.setText(weeks[j]);
                    }else {
                        // Only cells below the header row take taps, so header text cannot be
                        // overwritten.
                        itemTv.setOnClickListener(this);
                    }

                    TextView line = new TextView(this);
                    line.setBackgroundColor(textColor);
                    // Adds a vertical divider 2 pixels wide after every cell, including the last
                    // one.
                    tableRow.addView(line, 2, LinearLayout.LayoutParams.MATCH_PARENT);
                }
            }

            //画横线
            TextView line1 = new TextView(this);
            line1.setBackgroundColor(textColor);
            // A 2-pixel horizontal rule follows each row, including the last.
            binding.scheduleTable.addView(line1, LinearLayout.LayoutParams.MATCH_PARENT, 2);
        }
    }
    /**
     * 样式四
     */
    private void buildStyle4Table(){
        binding.scheduleTable.setBackground(ContextCompat.getDrawable(this, R.drawable.table_line_black));
        // Eleven passes. Pass 0 is the class title, pass 1 is the morning label, passes 2 to 6 are
        // five cell rows, pass 7 is the afternoon label, and passes 8 to 10 are four cell rows.
        for (int i = 0; i < 1+1+5+4; i++){
            LinearLayout tableRow = new LinearLayout(this);
            tableRow.setOrientation(LinearLayout.HORIZONTAL);
            binding.scheduleTable.addView(tableRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            if(i == 0){
                //标题第一栏
                TextView itemTv = new TextView(this);
                itemTv.setTextSize(this.getResources().getDimension(R.dimen.sp_5));
                itemTv.setTextColor(textColor);
                itemTv.setText(R.string.pt_template_scheduletable_style4_classes);
                itemTv.setGravity(Gravity.CENTER);
                tableRow.addView(itemTv, LinearLayout.LayoutParams.MATCH_PARENT, 70);
            }else if(i == 1){
                //标题第一栏 上午
                TextView itemTv = new TextView(this);
                itemTv.setTextSize(this.getResources().getDimension(R.dimen.sp_5));
                itemTv.setTextColor(textColor);
                itemTv.setText(R.string.pt_template_scheduletable_style4_am);
                itemTv.setGravity(Gravity.CENTER);
                tableRow.addView(itemTv, LinearLayout.LayoutParams.MATCH_PARENT, 70);
            }else if(i == 1+1+5){
                //标题第一栏 下午
                TextView itemTv = new TextView(this);
                itemTv.setTextSize(this.getResources().getDimension(R.dimen.sp_5));
                itemTv.setTextColor(textColor);
                itemTv.setText(R.string.pt_template_scheduletable_style4_pm);
                itemTv.setGravity(Gravity.CENTER);
                tableRow.addView(itemTv, LinearLayout.LayoutParams.MATCH_PARENT, 70);
            }else {
                // Each cell row holds six equal clickable cells of height 85.
                for(int j = 0; j < 6; j++) {
                    TextView itemTv = new TextView(this);
                    itemTv.setLayoutParams(new LinearLayout.LayoutParams(0, 85, 1));
                    itemTv.setTextSize(this.getResources().getDimension(R.dimen.sp_5));
                    itemTv.setTextColor(textColor);
                    itemTv.setGravity(Gravity.CENTER);
                    tableRow.addView(itemTv);
                    itemTv.setOnClickListener(this);

                    TextView line = new TextView(this);
                    line.setBackgroundColor(textColor);
                    tableRow.addView(line, 2, LinearLayout.LayoutParams.MATCH_PARENT);
                }
            }

            //画横线
            TextView line1 = new TextView(this);
            line1.setBackgroundColor(textColor);
            binding.scheduleTable.addView(line1, LinearLayout.LayoutParams.MATCH_PARENT, 2);
        }
    }
    /**
     * 样式三
     */
    private void buildStyle3Table(){
        // The first array gives the seven header texts in row 0. The second gives the row labels
        // for column 0 and is read at indices 1 to 10, so it needs 11 entries; index 0 is never
        // shown.
        String[] classWeek = getResources().getStringArray(R.array.weeks_scheduletablestyle3_all);
        String[] weeks = getResources().getStringArray(R.array.classes_scheduletablestyle3_all);
        binding.scheduleTable.setBackground(ContextCompat.getDrawable(this, R.drawable.table_line_black));
        // Eleven rows of seven columns: a header row, then ten rows whose first column is a label.
        for (int i = 0; i < 1+5+1+4; i++){
            LinearLayout tableRow = new LinearLayout(this);
            tableRow.setOrientation(LinearLayout.HORIZONTAL);
            binding.scheduleTable.addView(tableRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            for(int j = 0; j < 7; j++) {
                TextView itemTv = new TextView(this);
                // Every cell starts at height 120 with weight 1. The header row and the label
                // column then replace this.
                itemTv.setLayoutParams(new LinearLayout.LayoutParams(0, 120, 1));
                itemTv.setTextSize(this.getResources().getDimension(R.dimen.sp_5));
                itemTv.setTextColor(textColor);
                itemTv.setGravity(Gravity.CENTER);
                tableRow.addView(itemTv);
                if(i == 0){
                    if(j == 0){
                        // The top-left header gets weight 0.8, so the label column comes out
                        // narrower than the day columns.
                        itemTv.setLayoutParams(new LinearLayout.LayoutParams(0, 85, 0.8f));
                    }else {
                        // Only the height changes here, so the other header cells keep weight 1.
                        itemTv.getLayoutParams().height = 85;
                    }
                    itemTv.setText(classWeek[j]);
                }else if(j == 0){
                    //第一列为课表时间
                    itemTv.setLayoutParams(new LinearLayout.LayoutParams(0, 90, 0.8f));
                    itemTv.setText(weeks[i]);
                }else {
                    itemTv.setOnClickListener(this);
                }

                TextView line = new TextView(this);
                line.setBackgroundColor(textColor);
                tableRow.addView(line, 2, LinearLayout.LayoutParams.MATCH_PARENT);
            }
            //画横线
            TextView line1 = new TextView(this);
            line1.setBackgroundColor(textColor);
            binding.scheduleTable.addView(line1, LinearLayout.LayoutParams.MATCH_PARENT, 2);
        }
    }
    /**
     * 样式六
     */
    private void buildStyle6Table(){
        // A header image goes above the grid, centered over the full width.
        ImageView imagePart = new ImageView(this);
        imagePart.setImageDrawable(ContextCompat.getDrawable(this, R.mipmap.pic_subject_table_style_06_head));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        binding.scheduleTable.addView(imagePart, lp);

        // The grid goes into its own bordered container, so the border does not enclose the header
        // image.
        LinearLayout tableLayout = new LinearLayout(this);
        tableLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.table_line_black));
        tableLayout.setOrientation(LinearLayout.VERTICAL);
        binding.scheduleTable.addView(tableLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Ten rows of six equal clickable cells, with no header text.
        for (int i = 0; i < 1+5+4; i++){
            LinearLayout tableRow = new LinearLayout(this);
            tableRow.setOrientation(LinearLayout.HORIZONTAL);
            tableLayout.addView(tableRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            for(int j = 0; j < 6; j++) {
                TextView itemTv = new TextView(this);
                itemTv.setLayoutParams(new LinearLayout.LayoutParams(0, 85, 1));
                itemTv.setTextSize(this.getResources().getDimension(R.dimen.sp_5));
                itemTv.setTextColor(textColor);
                itemTv.setGravity(Gravity.CENTER);
                tableRow.addView(itemTv);
                itemTv.setOnClickListener(this);

                TextView line = new TextView(this);
                line.setBackgroundColor(textColor);
                tableRow.addView(line, 2, LinearLayout.LayoutParams.MATCH_PARENT);
            }
            //画横线
            TextView line1 = new TextView(this);
            line1.setBackgroundColor(textColor);
            tableLayout.addView(line1, LinearLayout.LayoutParams.MATCH_PARENT, 2);
        }
    }

    /**
     * 样式二
     */
    private void buildStyle2Table(){
        // The bordered grid sits inside a 20-pixel margin. The outer table gets the same border
        // too, so two frames appear.
        LinearLayout tableLayout = new LinearLayout(this);
        tableLayout.setBackground(ContextCompat.getDrawable(this, R.drawable.table_line_black));
        tableLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(20, 20, 20, 20);
        binding.scheduleTable.addView(tableLayout, lp);
        binding.scheduleTable.setBackground(ContextCompat.getDrawable(this, R.drawable.table_line_black));
        // Ten rows of seven equal clickable cells, with no header text.
        for (int i = 0; i < 1+5+4; i++){
            LinearLayout tableRow = new LinearLayout(this);
            tableRow.setOrientation(LinearLayout.HORIZONTAL);
            tableLayout.addView(tableRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            for(int j = 0; j < 7; j++) {
                TextView itemTv = new TextView(this);
                itemTv.setLayoutParams(new LinearLayout.LayoutParams(0, 85, 1));
                itemTv.setTextSize(this.getResources().getDimension(R.dimen.sp_5));
                itemTv.setTextColor(textColor);
                itemTv.setGravity(Gravity.CENTER);
                tableRow.addView(itemTv);
                itemTv.setOnClickListener(this);

                TextView line = new TextView(this);
                line.setBackgroundColor(textColor);
                tableRow.addView(line, 2, LinearLayout.LayoutParams.MATCH_PARENT);
            }
            //画横线
            TextView line1 = new TextView(this);
            line1.setBackgroundColor(textColor);
            tableLayout.addView(line1, LinearLayout.LayoutParams.MATCH_PARENT, 2);
        }
    }
    /**
     * 样式一
     */
    private void buildStyle1Table(){
        // The first array gives the header texts at indices 1 to 5; index 0 is never read because
        // that cell is the slash view. The second gives the row labels at indices 1 to 8, so it
        // needs nine entries.
        String[] classWeek = getResources().getStringArray(R.array.weeks_scheduletablestyle1_all);
        String[] weeks = getResources().getStringArray(R.array.classes_scheduletablestyle1_all);
        binding.scheduleTable.setBackground(ContextCompat.getDrawable(this, R.drawable.table_line_black));
        // Nine rows of six columns: a header row, then eight rows with a label in column 0.
        for (int i = 0; i < 1+5+1+2; i++){
            LinearLayout tableRow = new LinearLayout(this);
            tableRow.setOrientation(LinearLayout.HORIZONTAL);
            binding.scheduleTable.addView(tableRow, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            for(int j = 0; j < 6; j++) {
                if(i == 0 && j == 0){
                    SlashLineTextView ft = new SlashLineTextView(this);
                    // A height of -1 means match parent, so the slash cell fills the header row's
                    // height set by its 85-high neighbors.
                    ft.setLayoutParams(new LinearLayout.LayoutParams(0, -1, 1));
                    tableRow.addView(ft);
                }else {
                    TextView itemTv = new TextView(this);
                    itemTv.setLayoutParams(new LinearLayout.LayoutParams(0, 85, 1));
                    itemTv.setTextSize(this.getResources().getDimension(R.dimen.sp_5));
                    itemTv.setTextColor(textColor);
                    itemTv.setGravity(Gravity.CENTER);
                    tableRow.addView(itemTv);
                    if(i == 0){
                        itemTv.setText(classWeek[j]);
                    }else if(j == 0){
                        itemTv.setText(weeks[i]);
                    }else {
                        // Only cells off the header row and the label column take taps.
                        itemTv.setOnClickListener(this);
                    }
                }

                //画竖线
                TextView line = new TextView(this);
                line.setBackgroundColor(textColor);
                tableRow.addView(line, 2, LinearLayout.LayoutParams.MATCH_PARENT);
            }
            //画横线
            TextView line1 = new TextView(this);
            line1.setBackgroundColor(textColor);
            binding.scheduleTable.addView(line1, LinearLayout.LayoutParams.MATCH_PARENT, 2);
        }
    }
    /**
     * 显示输入弹框
     */
    private void showInputDialog() {
        // Built again on every call, so the previous dialog's text is not kept.
        inputDialog = new BottomInputDialog(this, R.style.BottomInputDialogStyle);

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_schedule_input, null);
        EditText et = view.findViewById(R.id.et_input_content);
        TextView tv_confirm = view.findViewById(R.id.tv_confirm);
        TextView tv_number = view.findViewById(R.id.tv_number);

        tv_confirm.setText(R.string.pt_temp_schedule_table_input);

        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                int charLength = s.length();
                // The counter reads as current length over 9; for example, 4 characters show
                // "4/9".
                tv_number.setText(String.format("%s/" + "9", charLength));
                // Warns only when the length is exactly 9. Any limit on the length itself is set
                // outside this method.
                if (charLength == 9) {
                    getPresenter().showTypedToast(getString(R.string.pt_template_text_max_hint), ToastDialog.Type.WARN);
                }
            }
        });
        // Confirm passes this dialog's EditText, and onInputConfirm dismisses the dialog only on
        // success.
        tv_confirm.setOnClickListener(v -> onInputConfirm(et, v));
        inputDialog.setContentView(view);
        inputDialog.show();
    }

    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            // Reloads the custom names after the manage screen returns, whatever its result was. A
            // null result leaves both lists unchanged.
            List<CustomScheduleTable> result = DrawTableDao2.queryCustomScheduleTables();
            if (result != null) {
                // This is the same list object held in categoryItems, so clearing and refilling it
                // updates the custom tab in place.
                List<String> customContents = categoryItems.get(categoryItems.size() - 1);
                // The visible list is refilled with the custom names whatever tab is selected. The
                // highlight and selectedContent are left as they were.
                currentItems.clear();
                customContents.clear();
                for (CustomScheduleTable schedule : result) {
                    currentItems.add(schedule.scheduleName);
                    customContents.add(schedule.scheduleName);
                }
                scheduleAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Toggles a cell. If its trimmed text is not empty and equals the selected subject, it is
        // cleared; otherwise it becomes the selected subject. With "Math" selected, an empty cell
        // becomes "Math" and a second tap clears it; a cell holding "Art" becomes "Math".
        if(v instanceof TextView){
            TextView tv = (TextView)v;
            String text = tv.getText().toString().trim();
            if(!TextUtils.isEmpty(text) && text.equals(selectedContent)){
                text = "";
            }else{
                text = selectedContent;
            }
            tv.setText(text);
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // The key must match the one readTableStyle reads when the activity is recreated.
        outState.putInt("mScheduleTableStyle", tableStyle);
        super.onSaveInstanceState(outState);
    }
}
