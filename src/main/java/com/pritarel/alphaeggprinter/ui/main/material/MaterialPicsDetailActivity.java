/*
 * Shows a list of picture URLs in a swipeable pager titled "n/total", with edit, rotate, share and
 * print actions on the page being viewed. initData reads the URLs, the start position and the
 * bottom-layout flag from the intent on first creation, or from the saved state otherwise, and
 * builds MaterialPreviewPagerAdapter. onPageSelected keeps currentPosition in step with the pager,
 * and each action asks the adapter for that page's bitmap. Printing calls startPrintCheck and
 * continues in onEventMainThread when an OK or NG String[] event arrives. In both cases the bitmap
 * goes to the next screen through the static PrintBitmapHolder.bitmap.
 */
package com.pritarel.alphaeggprinter.ui.main.material;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.SuperKotlin.pictureviewer.PhotoView;
import com.hjq.bar.TitleBar;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.TopActivityHolder;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.main.device.activity.CreativeDrawingActivity;
import com.pritarel.alphaeggprinter.ui.main.material.adapter.MaterialPreviewPagerAdapter;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.widget.customviews.ShareDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.MaterialPicsDetailBinding;

public class MaterialPicsDetailActivity extends BaseActivity<MaterialPicsDetailBinding> implements ViewPager.OnPageChangeListener {


    /**
     * Both come from the title bar in initView; initData and onPageSelected write titleView, so
     * they rely on initView having run first.
     */
    TextView leftView;
    TextView titleView;
    /**
     * These extra keys are used by LpSeekSuCaiActivity and MaterialFragment when they open this
     * screen.
     */
    public static final String EXTRA_POSITION_KEY = "EXTRA_SHOW_IMG_TYPE_POSITION";
    public static final String EXTRA_PIC_LIST_KEY = "EXTRA_SHOW_IMG_TYPE_PIC_STRS";
    public static final String EXTRA_BOTTOM_LAYOUT_KEY = "EXTRA_SHOW_BOTTOM_LAYOUT";

    /**
     * Can be null if the extra is missing; onPageSelected returns early in that case.
     */
    private ArrayList<String> picUrls;
    private MaterialPreviewPagerAdapter picAdapter;
    /**
     * Index of the page being viewed; every action and the print replies use it to get the page
     * bitmap from the adapter.
     */
    private int currentPosition = 0;
    private boolean showBottomLayout;
    /**
     * Compared with TopActivityHolder's activity name to decide whether a print-check reply is
     * handled by this screen.
     */
    private final String simpleName = getClass().getSimpleName();

    @Override
    protected boolean useLightStatusBar() {
        return false;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onTitleBarCreated(TitleBar titleBar) {

    }

    @Override
    public void initView() {
        leftView = getTitleBar().getLeftView();
        titleView = getTitleBar().getTitleView();
    }

    @Override
    public MaterialPicsDetailBinding createBinding() {
        return MaterialPicsDetailBinding.inflate(getLayoutInflater());
    }

    @SuppressLint("CheckResult")
    @Override
    public void bindEvents() {
        throttleClicksById(R.id.sucai_show_printer_edit_image).subscribe(o -> onEditClick(o));
        throttleClicksById(R.id.sucai_show_printer_rotate_image).subscribe(o -> onRotateClick(o));
        throttleClicksById(R.id.sucai_show_printer_share_image).subscribe(o -> onShareClick(o));
        throttleClicksById(R.id.sucai_show_printer_print_image).subscribe(o -> onPrintClick(o));
    }

    @Override
    public void onPageSelected(int position) {
        if (picUrls == null) {
            return;
        }
        // Reset the zoom of the previously shown page and its neighbours
        if (binding.picsViewPager.getChildAt(currentPosition) != null) {
            ((PhotoView) binding.picsViewPager.getChildAt(currentPosition)).setScale(1);
        }
        // The next page is reset only when the pager holds a child at currentPosition + 1.
        if (binding.picsViewPager.getChildCount() > currentPosition + 1 && binding.picsViewPager.getChildAt(currentPosition + 1)!= null) {
            ((PhotoView) binding.picsViewPager.getChildAt(currentPosition + 1)).setScale(1);
        }
        // The currentPosition > 0 test keeps the index from becoming -1 when the old page was the
        // first.
        if (binding.picsViewPager.getChildCount() > 0 && currentPosition > 0 && binding.picsViewPager.getChildAt(currentPosition - 1)!= null) {
            ((PhotoView) binding.picsViewPager.getChildAt(currentPosition - 1)).setScale(1);
        }
        // Updated after the resets, so the resets use the page being left.
        currentPosition = position;
        // For example, selecting index 2 of 5 URLs shows "3/5".
        titleView.setText((position + 1) + "/" + picUrls.size());
    }
    @Override
    public void initData(Bundle savedInstanceState) {
        // On re-creation the values come from the keys written in onSaveInstanceState.
        if (firstCreate) {
            Intent intent = getIntent();
            if (intent != null) {
                picUrls = getIntent().getStringArrayListExtra(EXTRA_PIC_LIST_KEY);
                currentPosition = intent.getIntExtra(EXTRA_POSITION_KEY, 0);
                showBottomLayout = intent.getBooleanExtra(EXTRA_BOTTOM_LAYOUT_KEY, false);
            }
        } else {
            picUrls = savedInstanceState.getStringArrayList("showTypePicList");
            currentPosition = savedInstanceState.getInt("showPicPosition", 0);
            showBottomLayout =savedInstanceState.getBoolean("showBottomLayout", false);
        }
        // The adapter receives the bottom layout view together with the flag.
        picAdapter = new MaterialPreviewPagerAdapter(this,picUrls,showBottomLayout, binding.bottomLayout);
        if (!showBottomLayout && binding.bottomLayout != null) {
            binding.bottomLayout.setVisibility(View.GONE);
        }
        binding.picsViewPager.setAdapter(picAdapter);
        binding.picsViewPager.addOnPageChangeListener(this);
        // An out-of-range start position is ignored, e.g. position 5 with 3 URLs leaves the pager
        // on page 0 with the title unset.
        if (!BaseActivity.isListEmpty(picUrls) && currentPosition < picUrls.size()){
            binding.picsViewPager.setCurrentItem(currentPosition);
            titleView.setText((currentPosition + 1) + "/" + picUrls.size());
        }
        // Tapping a page closes the viewer through onBackPressed.
        picAdapter.setPageTapListener((view, i) -> onPicClick(view, i));

    }

    private void onPicClick(View view, int i) {
        onBackPressed();
    }

    /**
     * Opens the drawing screen, then after 80 ms posts the tag event followed by the current
     * page's bitmap.
     */
    private void onEditClick(Object o) throws Exception{
        Intent intent = new Intent(context, CreativeDrawingActivity.class);
        context.startActivity(intent);
        getOrCreateMessageHandler().postDelayed(() -> postCurrentBitmap(), 80);
    }
    private void postCurrentBitmap() {
        EventBus.getDefault().post(new String[]{"com.pritarel.alphaeggprinter.activity.Printer.erroredit.PrintTuYaActivity.READY_SEND_TUYA_PIC"});
        // If the page has no bitmap, only the tag event is posted.
        Bitmap pageBitmap = picAdapter.getPageBitmap(currentPosition);
        if (pageBitmap != null) {
            EventBus.getDefault().post(pageBitmap);
        }
    }

    private void onRotateClick(Object o)throws Exception {
        // The adapter rotates the page at currentPosition.
        picAdapter.rotatePage(currentPosition);
    }

    private void onShareClick(Object o)throws Exception {
        // The current page's bitmap is saved to a file, and that path is what the share dialog
        // receives. A page with no picture yet has nothing to share.
        Bitmap pageBitmap = this.picAdapter.getPageBitmap(this.currentPosition);
        if (pageBitmap == null) {
            return;
        }
        // The bitmap is saved under the name alphaeggshare, and the resulting path goes to the
        // share dialog along with the app name.
        String path = BitmapUtils.saveBitmap(this, "alphaeggshare", true, pageBitmap);
        new ShareDialog(this, getString(R.string.app_name), path).show();
    }

    private void onPrintClick(Object o)throws Exception {
        // The reply arrives as an OK or NG event in onEventMainThread.
        startPrintCheck();
    }

    @Override
    public void onBackPressed() {
        // The title and back views are hidden before the normal back handling runs.
        titleView.setVisibility(View.GONE);
        leftView.setVisibility(View.GONE);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The pager's child views are removed and a garbage collection is requested before the
        // base class finishes destruction.
        if (binding.picsViewPager != null) {
            binding.picsViewPager.removeAllViews();
        }
        System.gc();
        super.onDestroy();
    }

    @Subscribe(threadMode =  ThreadMode.MAIN)
    @Override
    public void onEventMainThread(String[] broadCastMsg) {
        // Reply to startPrintCheck. OK leads to print settings and NG to printer connection; both
        // hand over the current page's bitmap. A reply is handled only when the top activity name
        // is empty or equals simpleName.
        if ("VSON_BLE_DO_PRINT_CHECK_OK".equals(broadCastMsg[0])) {
            String activityName = TopActivityHolder.getInstance().getActivityName();
            if (TextUtils.isEmpty(activityName) || simpleName.equals(activityName)) {
                // printCheckResponded records that a reply to the check was handled.
                printCheckResponded = true;
                // OK checks that the current URL is non-empty and then that a bitmap exists;
                // either one missing shows the same tip.
                if (TextUtils.isEmpty(this.picUrls.get(this.currentPosition))) {
                    showTipDialog(this.activity, getString(R.string.connect_printer_pic_null_hint));
                } else {
                    Bitmap bitmap = picAdapter.getPageBitmap(currentPosition);
                    if (bitmap != null) {
                        // The bitmap is handed over through a static holder rather than the
                        // intent.
                        PrintBitmapHolder.bitmap = bitmap;
                        openActivity(PrinterPrintSetActivity.class);
                    } else {
                        showTipDialog(this.activity, getString(R.string.connect_printer_pic_null_hint));
                    }
                }
            }
        } else if ("VSON_BLE_DO_PRINT_CHECK_NG".equals(broadCastMsg[0])) {
            String activityName = TopActivityHolder.getInstance().getActivityName();
            if (TextUtils.isEmpty(activityName) || simpleName.equals(activityName)) {
                printCheckResponded = true;
                // NG skips the URL check and needs only a bitmap before opening the connection
                // screen.
                Bitmap bitmap = picAdapter.getPageBitmap(currentPosition);
                if (bitmap != null) {
                    PrintBitmapHolder.bitmap = bitmap;
                    openActivity(ConnectPrinterActivity.class);
                } else {
                    showTipDialog(this.activity, getString(R.string.connect_printer_pic_null_hint));
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // These keys must match the ones read in initData when savedInstanceState is used.
        outState.putStringArrayList("showTypePicList", this.picUrls);
        outState.putInt("showPicPosition", this.currentPosition);
        outState.putBoolean("showBottomLayout", this.showBottomLayout);
        super.onSaveInstanceState(outState);
    }
}
