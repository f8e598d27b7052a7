/*
 * Hosts four text-editing tool fragments behind a tab strip and turns the visible one's content
 * into a saved image or a print preview. The tab strip is a MagicIndicator navigator with no
 * pager, so tab clicks move the indicator by hand. switchFragment then hides the current fragment,
 * shows or first adds the chosen one, and tracks it in currentIndex. Save and print both ask the
 * current fragment, through TreasureBoxEditable, for the view to render. Printing renders and
 * saves the bitmap on a worker thread, then returns to the UI thread to restore the editor and
 * open the preview. PrintBitmapHolder's static fields carry the bitmap and the previewing flag
 * across screens.
 */
package com.pritarel.alphaeggprinter.ui.printer.treasurebox;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.FragmentTransaction;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.BaseFragment;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.print.PreviewPageActivity;
import com.pritarel.alphaeggprinter.ui.printer.treasurebox.fragment.SearchFragment;
import com.pritarel.alphaeggprinter.ui.printer.treasurebox.fragment.TextStyleFragment;
import com.pritarel.alphaeggprinter.ui.printer.treasurebox.fragment.ConventionalExpandBarFragment;
import com.pritarel.alphaeggprinter.ui.printer.treasurebox.fragment.LimitedTextFragment;
import com.pritarel.alphaeggprinter.util.ScreenUtil;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.util.BitmapUtils;

import java.io.File;

import logging.AppLog;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.CommonPagerTitleView;

import org.greenrobot.eventbus.EventBus;

import databinding.ActivityTreasureBoxBinding;

public class TreasureBoxActivity extends BaseActivity<ActivityTreasureBoxBinding> {

    /**
     * Titles come from the string array, while fragments is fixed in initFragments. Their order
     * must line up, because a tab's index selects the fragment at the same index.
     */
    private String[] tabTitles;
    /**
     * Index of the fragment currently shown. It starts at 0, so the first fragment is the one
     * added in initViews.
     */
    private int currentIndex;
    private BaseFragment[] fragments;
    private String sharedText;

    @Override
    public void initFragments() {
        fragments = new BaseFragment[] {
                ConventionalExpandBarFragment.newInstance(),
                LimitedTextFragment.newInstance(),
                SearchFragment.newInstance(),
                TextStyleFragment.newInstance(),
        };
    }

    private void initIndicator() {
        tabTitles = getResources().getStringArray(R.array.text_edit);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {

            @Override
            public int getCount() {
                // Guards against null so the navigator reports no tabs if the titles were not
                // loaded.
                return tabTitles == null ? 0 : tabTitles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                // No indicator line is drawn; selection shows only through the title's selected
                // state.
                return null;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                CommonPagerTitleView pagerTitleView = new CommonPagerTitleView(TreasureBoxActivity.this.context);
                pagerTitleView.setContentView(R.layout.layout_text_edit_indicator_title);
                // Padding is in pixels.
                pagerTitleView.setPadding(20, 0, 20, 0);
                TextView indicatorTitle = pagerTitleView.findViewById(R.id.tv_indicator_title);
                indicatorTitle.setText(tabTitles[index]);
                // The listener toggles the title's selected state as the navigator selects or
                // deselects this tab; enter and leave progress is ignored.
                pagerTitleView.setOnPagerTitleChangeListener(new CommonPagerTitleView.OnPagerTitleChangeListener() {
                    @Override
                    public void onDeselected(int index, int totalCount) {
                        indicatorTitle.setSelected(false);
                    }

                    @Override
                    public void onLeave(int index, int totalCount, float percent, boolean leftToRight) {

                    }

                    @Override
                    public void onSelected(int index, int totalCount) {
                        indicatorTitle.setSelected(true);
                    }

                    @Override
                    public void onEnter(int index, int totalCount, float percent, boolean leftToRight) {

                    }
                });
                pagerTitleView.setOnClickListener(v -> onTabClick(index, v));
                return pagerTitleView;
            }

            private void onTabClick(int index, View v) {
                // With no ViewPager driving it, the indicator is told of the selection directly. A
                // zero-offset scroll then settles it on that tab before the fragment is switched.
                binding.magicIndicator.onPageSelected(index);
                binding.magicIndicator.onPageScrolled(index, 0, 0);
                switchFragment(index);
            }

        });
        binding.magicIndicator.setNavigator(commonNavigator);
    }

    private void switchFragment(int position) {
        // Clicking the active tab does nothing, which also keeps the hide and show below from
        // acting on the same fragment.
        if (position == currentIndex) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(fragments[currentIndex]);
        if (!fragments[position].isAdded()) {
            // 尚未加入时先加入Activity
            transaction.add(R.id.fl_text_edit, fragments[position]);
        }
        try {
            // currentIndex changes before commit is attempted; an exception from commit is logged
            // and not rethrown.
            currentIndex = position;
            transaction.show(fragments[position]).commit();
        } catch (Exception e) {
            AppLog.error(e.toString());
        }

    }

    @Override
    public ActivityTreasureBoxBinding createBinding() {
        setSuppressDialog(true);
        return ActivityTreasureBoxBinding.inflate(getLayoutInflater());
    }

    @Override
    protected boolean useLightStatusBar() {
        return true;
    }

    /**
     * Holds whatever text was passed to setSharedText; this class itself never reads it.
     */
    public String getSharedText() {
        return sharedText;
    }

    @Override
    public void bindListeners() {
        ScreenUtil.initWindow(activity.getWindow());
        binding.btnBack.setOnClickListener(this::onBackClick);
        binding.btnSave.setOnClickListener(this::onSaveClick);
        binding.btnPrint.setOnClickListener(this::onPrintClick);
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        initIndicator();

        // Adds and shows the fragment at currentIndex directly, because switchFragment returns
        // early for the index that is already current.
        if (binding.magicIndicator != null) {
            binding.magicIndicator.onPageSelected(currentIndex);
            binding.magicIndicator.onPageScrolled(currentIndex, 0, 0);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_text_edit, fragments[currentIndex])
                    .show(fragments[currentIndex])
                    .commit();
        }
    }

    private void onBackClick(View v) {
        PrintBitmapHolder.previewing = false;
        finish();
    }

    private void onSaveClick(View v) {
        // Every fragment in the array must implement TreasureBoxEditable, or this cast throws. A
        // null content view ends the save with no feedback.
        View contentView = ((TreasureBoxEditable)fragments[currentIndex]).getContentView();
        if (contentView == null) {
            return;
        }
        // Posted as a String[] whose first element is a fixed tag and second the path returned by
        // saveImage, so EventBus subscribers for String[] receive it.
        String[] data = new String[2];
        data[0] = "PIC_main.add";
        data[1] = BitmapUtils.saveImage(context, BitmapUtils.createFileName(),
                BitmapUtils.viewToBitmap(contentView));
        // 发送保存完成的消息
        EventBus.getDefault().post(data);
        showTipDialog(activity, getString(R.string.pt_ft_edit_save_hint));
    }

    private void onPrintClick(View v) {
        View contentView = ((TreasureBoxEditable)fragments[currentIndex]).getContentView();
        if (contentView == null) {
            return;
        }
        // 使内容区域失焦
        contentView.clearFocus();
        // Hiding the cursor before rendering keeps the caret out of the captured bitmap;
        // showPreview turns it back on.
        if (contentView instanceof AppCompatEditText) {
            ((AppCompatEditText)contentView).setCursorVisible(false);
        }
        // The loading indicator stays up until showPreview hides it on the UI thread.
        getPresenter().showLoading();
        ThreadUtils.execute(() -> generatePreviewImage(contentView));
    }

    /**
     * Runs on the ThreadUtils worker. The bitmap is stored in PrintBitmapHolder even when saving
     * the file fails, but the preview opens only on success.
     */
    private void generatePreviewImage(View contentView) {
        // 生成预览图
        final String picPath = new File(getExternalFilesDir(null), "editable_treasure_box_print_preview.png").getAbsolutePath();
        Bitmap generatedBitmap = BitmapUtils.viewToBitmap(contentView);
        boolean success = BitmapUtils.saveBitmap(generatedBitmap, picPath);
        PrintBitmapHolder.printBitmap = generatedBitmap;

        // Focus, cursor, dialogs and starting the preview activity are all handled back on the UI
        // thread.
        runOnUiThread(() -> showPreview(contentView, success, picPath));
    }

    private void showPreview(View contentView, boolean success, String previewPicPath) {
        getPresenter().hideLoading();
        contentView.requestFocus();

        if (contentView instanceof AppCompatEditText) {
            ((AppCompatEditText)contentView).setCursorVisible(true);
        }
        if (success) {
            Intent intent = new Intent(context, PreviewPageActivity.class);
            // previewing is set before the preview opens, and it is cleared when this activity is
            // left through the back button or a back press.
            PrintBitmapHolder.previewing = true;
            intent.putExtra("print_preview_title", getString(R.string.pt_template_print_preview_title));
            intent.putExtra("print_preview_pic_path", previewPicPath);
            intent.putExtra("print_preview_pic_show", true);
            intent.putExtra("print_do_print_error", true);
            startActivity(intent);
        } else {
            // A failed save shows a tip dialog instead of the preview.
            activity.showTipDialog(this.activity, getString(R.string.connect_printer_pic_null_hint));
        }
    }

    public void setSharedText(String sharedText) {
        this.sharedText = sharedText;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PrintBitmapHolder.previewing = false;
    }
}
