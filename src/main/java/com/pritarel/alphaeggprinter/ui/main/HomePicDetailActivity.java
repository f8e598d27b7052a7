/*
 * Shows a swipeable full-screen gallery of image paths, starting at the tapped one and titling the
 * screen "n/total". It offers delete, replay, edit, share, save and print for the image on screen.
 * The path list and start index come from the launching intent on first creation and from saved
 * state afterwards. The same list object is handed to HomePicDetailAdapter, so removing a path
 * here shrinks the pager. currentPosition is updated in onPageSelected and is the one index every
 * action reads; database and Glide work runs on ThreadUtils workers and returns through
 * runOnUiThread before views are touched or screens started.
 */
package com.pritarel.alphaeggprinter.ui.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.SuperKotlin.pictureviewer.PhotoView;
import com.bumptech.glide.Glide;
import com.hjq.bar.TitleBar;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.DrawTable;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.DialogHelper;
import com.pritarel.alphaeggprinter.commons.base.AppUtils;
import com.pritarel.alphaeggprinter.commons.base.TopActivityHolder;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.draw.FlipDrawActivity;
import com.pritarel.alphaeggprinter.ui.draw.PlayDrawActivity;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.widget.customviews.ShareDialog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.HomePicDetailBinding;

public class HomePicDetailActivity extends BaseActivity<HomePicDetailBinding> implements ViewPager.OnPageChangeListener {

    /**
     * Path or URL per page; the adapter holds this same list, so edits here change its page count
     * directly.
     */
    private ArrayList<String> imagePaths;
    private HomePicDetailAdapter adapter;
    /**
     * Index of the page on screen; every toolbar and menu action reads it, so it must stay below
     * imagePaths.size().
     */
    private int currentPosition = 0; // 初始位置

    /**
     * Chooses the layout variant in initData and is saved in onSaveInstanceState, so a recreated
     * activity picks the same one.
     */
    private boolean showTitleLayout;
    /**
     * Second layout variant: it wires the adapter like showTitleLayout but leaves the bottom bar's
     * visibility as the layout sets it.
     */
    private boolean showTitleCloudLayout;
    /**
     * Rebuilt each time the title-bar menu opens and kept so savePic, the cancel button and
     * startFlipDraw can dismiss it.
     */
    private PopupWindow morePopup = null;
    /**
     * Set when editing starts; onRestart then rebuilds the pages once and clears it.
     */
    private boolean reloadOnRestart = false;
    /**
     * Compared with TopActivityHolder's activity name, so print events are handled only when this
     * screen is on top or no top name is known.
     */
    private final String simpleName = getClass().getSimpleName();



    @Override
    protected boolean useLightStatusBar() {
        return false;
    }
    @Override
    public void initView() {
    }

    /**
     * Each toolbar icon is wired through the inherited throttleClicksById stream. The returned
     * subscriptions are not stored, hence the CheckResult suppression.
     */
    @SuppressLint("CheckResult")
    @Override
    public void bindListeners() {
        throttleClicksById(R.id.show_delete_image)
                .subscribe(o -> onDeleteClicked(o));

        throttleClicksById(R.id.show_draw_play_image)
                .subscribe(o -> onPlayClicked(o));

        throttleClicksById(R.id.show_share_image)
                .subscribe(o -> onShareClicked(o));

        throttleClicksById(R.id.show_draw_edit_image)
                .subscribe(o -> onEditClicked(o));

        throttleClicksById(R.id.show_share_print)
                .subscribe(o -> onSharePrintClicked(o));
    }

    @Override
    public HomePicDetailBinding createBinding() {
        return HomePicDetailBinding.inflate(getLayoutInflater());
    }




    /**
     * The title bar's right view opens the bottom menu popup, anchored to the title bar.
     */
    @Override
    public void onTitleRightClick(TitleBar titleBar) {
        popSelectDialog(titleBar);


    }



    /**
     * firstCreate selects the source: the intent on a fresh start, the bundle after recreation.
     * The intent and the bundle use different list keys ("imgStrs" versus "largeImageStrs"), so
     * the bundle keys must stay in step with onSaveInstanceState.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
        if (firstCreate) {
            Intent intent = getIntent();
            if (intent == null) {
                showToast(getString(R.string.homePicDetail_at_picinfos_error_hint));
                return;
            }

            imagePaths = intent.getStringArrayListExtra("imgStrs");
            currentPosition = intent.getIntExtra("clickPosition", 0);
            showTitleLayout = intent.getBooleanExtra("showTitleLayout",false);
            showTitleCloudLayout = intent.getBooleanExtra("showTitleCloudLayout",false);
        } else {
            imagePaths = savedInstanceState.getStringArrayList("largeImageStrs");
            currentPosition = savedInstanceState.getInt("currentPosition", 0);
            showTitleLayout = savedInstanceState.getBoolean("showTitleLayout",false);
            showTitleCloudLayout = savedInstanceState.getBoolean("showTitleCloudLayout",false);
        }

        // 初始化 ViewPager
        if (showTitleLayout){
            // With showTitleLayout the bottom bar is shown, and the adapter receives both the
            // content view and the bar, so a tap on a page toggles the title and bottom bars
            // together.
            binding.titleLayout.setVisibility(View.VISIBLE);
            adapter = new HomePicDetailAdapter(
                    context,
                    imagePaths,
                    super.findViewById(R.id.home_pic_detail_contentview),
                    super.getTitleBar(),
                    binding.titleLayout);
        }else if (showTitleCloudLayout){
            // Same adapter wiring as the first variant; the bottom bar's visibility is left
            // untouched.
            adapter = new HomePicDetailAdapter(
                    context,
                    imagePaths,
                    super.findViewById(R.id.home_pic_detail_contentview),
                    super.getTitleBar(),
                    binding.titleLayout);
        }else {
            // Default variant: the bottom bar is hidden and the title bar's right view becomes the
            // "more" menu icon. The null content view makes page taps toggle nothing in
            // HomePicDetailAdapter.onClick.
            binding.titleLayout.setVisibility(View.GONE);
            getTitleBar().getRightView().setBackgroundResource(R.mipmap.home_pic_detail_more);
            adapter = new HomePicDetailAdapter(
                    this,
                    imagePaths,
                    null,
                    super.getTitleBar(),
                    null);
        }

        binding.viewPager.setAdapter(adapter);
        binding.viewPager.addOnPageChangeListener(this); // 设置监听器
        binding.viewPager.setCurrentItem(currentPosition); // 显示点击的图片

        // The title is set explicitly because setCurrentItem reports onPageSelected only when the
        // index changes, which it does not for a start index of 0. For example, index 2 with 5
        // paths shows "3/5".
        setTitle((currentPosition + 1) + "/" + imagePaths.size());
    }

    @Override
    public void onBackPressed() {
        binding.titleLayout.setVisibility(View.GONE);
        super.onBackPressed();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Before currentPosition moves, zoom is reset to 1 on the child views at the old index and on
     * either side of it, so a page swiped back to is not still zoomed. The bounds checks keep the
     * neighbour indices inside the pager's child count.
     */
    @Override
    public void onPageSelected(int position) {
        // 翻页重置缩放
        if (binding.viewPager.getChildAt(currentPosition) != null) {
            PhotoView currentView = (PhotoView) binding.viewPager.getChildAt(currentPosition);
            currentView.setScale(1); // 重置缩放
        }
        if (binding.viewPager.getChildCount() > (currentPosition + 1)){
            if (binding.viewPager.getChildAt(currentPosition + 1) != null) {
                PhotoView nextView = (PhotoView) binding.viewPager.getChildAt(currentPosition + 1);
                nextView.setScale(1); // 重置缩放
            }
        }
        if (binding.viewPager.getChildCount() > 0){
            if (currentPosition > 0){
                if (binding.viewPager.getChildAt(currentPosition - 1) != null) {
                    PhotoView lastView = (PhotoView) binding.viewPager.getChildAt(currentPosition - 1);
                    lastView.setScale(1); // 重置缩放
                }
            }
        }

        // The title is 1-based: moving to page index 3 of 8 paths shows "4/8".
        currentPosition = position;
        setTitle((currentPosition + 1) + "/" + imagePaths.size());
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 空实现
    }

    /**
     * These keys are the ones the restore branch of initData reads; renaming one side alone loses
     * the state on recreation.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putStringArrayList("largeImageStrs", imagePaths);
        outState.putInt("currentPosition", currentPosition);
        outState.putBoolean("showTitleLayout",showTitleLayout);
        outState.putBoolean("showTitleCloudLayout",showTitleCloudLayout);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds a fresh focusable, full-width bottom popup on every call. The window is dimmed to 0.6
     * alpha while it is open, and the dismiss listener restores it, so every path that closes the
     * popup also undims the screen.
     */
    public void popSelectDialog(View view) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.show_pic_detail_more_pop,null,false);
        morePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);

        morePopup.setContentView(popupView);

        TextView okTv = popupView.findViewById(R.id.shopic_detail_ok_tv);
        TextView shareTv = popupView.findViewById(R.id.shopic_detail_share_tv);
        TextView cancelBt = popupView.findViewById(R.id.shopic_detail_cancel_bt);

        okTv.setOnClickListener(this::savePic);

        cancelBt.setOnClickListener(this::dismissMorePopup);

        BaseActivity.setWindowAlpha(activity,0.6f);
        morePopup.setOnDismissListener(this::restoreWindowAlpha);

        morePopup.setTouchable(true);
        // A background drawable is set so that, with outside touch enabled, a tap outside the
        // popup dismisses it.
        morePopup.setBackgroundDrawable(new ColorDrawable(0));
        morePopup.setOutsideTouchable(true);

        morePopup.showAtLocation(view, Gravity.BOTTOM,0,0);
    }


    /**
     * Saves the current image under the last segment of its path, slash included, so
     * "/sdcard/pics/a.png" gives the name "/a.png". Glide decodes the full bitmap from the path or
     * URL on a worker. On an exception the stack trace is printed, and the popup stays open with
     * no message.
     */
    private void savePic(View v){
        String path = imagePaths.get(currentPosition);
        String picName = path.substring(path.lastIndexOf("/"),path.length());
        // Glide's blocking get() must not run on the main thread; the dialog goes back to it.
        ThreadUtils.execute(() -> {
        try {
            Bitmap resource = Glide.with(context).asBitmap().load(path).submit().get();
            BitmapUtils.saveImage(this,picName,resource);
            runOnUiThread(() -> {
            // The success dialog stays up for 2000 ms, and the menu closes at the same time.
            DialogHelper.showTimedDialog(activity,getString(R.string.homePicDetail_at_save_pic_success_hint),2000L);
            morePopup.dismiss();
            });
        }catch (Exception e){
            e.printStackTrace();
        }
        });

    }
    private void dismissMorePopup(View v){
        morePopup.dismiss();
    }
    /**
     * Dismiss listener for every way the popup closes; it undoes the 0.6 dimming.
     */
    private void restoreWindowAlpha(){
        BaseActivity.setWindowAlpha(activity,1.0f);
    }

    /**
     * Handles the print-check answer, a String[] whose first element is the tag. OK sends the
     * current page's rendered bitmap through the static PrintBitmapHolder to
     * PrinterPrintSetActivity, while NG sends it to ConnectPrinterActivity. A null bitmap, or an
     * empty path on OK, shows a tip dialog instead.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] args) {
        if ("VSON_BLE_DO_PRINT_CHECK_OK".equals(args[0])){
            String topActivity = TopActivityHolder.getInstance().getActivityName();
            if (!TextUtils.isEmpty(topActivity) && !simpleName.equals(topActivity)){
                return;
            }
            printCheckResponded = true;
            if (TextUtils.isEmpty(imagePaths.get(currentPosition))){
                showTipDialog(activity,getString(R.string.connect_printer_pic_null_hint));
                return;
            }
            // getBitmapAt applies the page's current image matrix, so the printed bitmap carries
            // the zoom and rotation shown on screen.
            Bitmap bitmapAt = adapter.getBitmapAt(currentPosition);
            if (bitmapAt != null){
                PrintBitmapHolder.bitmap = bitmapAt;
                openActivity(PrinterPrintSetActivity.class);
            }else {
                showTipDialog(activity,getString(R.string.connect_printer_pic_null_hint));
            }

        }else if ("VSON_BLE_DO_PRINT_CHECK_NG".equals(args[0])){
            String topActivity = TopActivityHolder.getInstance().getActivityName();
            if (!TextUtils.isEmpty(topActivity) && !simpleName.equals(topActivity)){
                return;
            }
            printCheckResponded = true;
            Bitmap bitmapAt = adapter.getBitmapAt(currentPosition);
            if (bitmapAt != null){
                PrintBitmapHolder.bitmap = bitmapAt;
                openActivity(ConnectPrinterActivity.class);
            }else {
                showTipDialog(activity,getString(R.string.connect_printer_pic_null_hint));
            }

        }
    }

    /**
     * Runs only after an edit was started. Setting the adapter again makes the pager rebuild its
     * pages, and local images load without Glide caching, so a file rewritten at the same path
     * shows its new content.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (reloadOnRestart){
            binding.viewPager.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            binding.viewPager.setCurrentItem(currentPosition);
            reloadOnRestart = false;
        }

    }

    private void onDeleteClicked(Object o) throws Exception {
        showDeleteDialog();
    }

    /**
     * The database lookup runs on a worker thread; views and activities are touched only after
     * runOnUiThread.
     */
    private void onPlayClicked(Object o) throws Exception {
        ThreadUtils.execute(() -> loadDrawTableForPlay());
    }

    /**
     * When the record's getI() equals its picName, the local row is replaced by
     * AppUtils.loadDrawTableByName before the pens are loaded. The callback receives the table and
     * its pen list.
     */
    private void loadDrawTableForPlay() {
        DrawTable table = DrawTableDao2.findByPicName(imagePaths.get(currentPosition));
        if (table != null && table.getI() != null && table.getI().equals(table.getPicName())){
            // 从服务器加载记录表
            table = AppUtils.loadDrawTableByName(context,table.getPicName());
        }
        DrawTableDao2.loadPens(table,(drawTable, list) -> onTableLoadedForPlay(drawTable, list));
    }

    /**
     * Both branches post to the UI thread, so this works whichever thread loadPens calls back on.
     * An empty list means there is nothing to replay. The width, height and pm are copied to
     * locals before posting.
     */
    private void onTableLoadedForPlay(DrawTable drawTable, List list) {
        if (list.size() < 1){
            runOnUiThread(() -> showNoRecordToast());
        }else {
            int w = drawTable.getW();
            int h = drawTable.getH();
            int pm = drawTable.getPm();
            runOnUiThread(() -> startPlayDraw(w, pm, h, list));
        }
    }

    private void showNoRecordToast() {
        activity.showTipDialogTimed(activity,getString(R.string.play_draw_no_record_play),1500L);
    }

    /**
     * Opens PlayDrawActivity with width, pm and height under its own extra keys, then waits 500 ms
     * before posting the image and the pens. EventBus post reaches only subscribers already
     * registered, so the delay gives the new screen time to register.
     */
    private void startPlayDraw(int w, int pm, int h, List list) {
        Intent intent = new Intent(context, PlayDrawActivity.class);
        intent.putExtra("com.pritarel.alphaeggprinter.activity.btDraw.PlayDrawActivity.w", w);
        intent.putExtra("com.pritarel.alphaeggprinter.activity.btDraw.PlayDrawActivity.pm", pm);
        intent.putExtra("com.pritarel.alphaeggprinter.activity.btDraw.PlayDrawActivity.h", h);
        context.startActivity(intent);
        getOrCreateMessageHandler().postDelayed(() -> postPicAndDrawData(list), 500L);
    }

    /**
     * Two separate posts, the decoded Bitmap and then the List, which subscribers tell apart by
     * type; the path is read from currentPosition when the post runs, not when the click happened.
     */
    private void postPicAndDrawData(List list) {
        EventBus.getDefault().post(BitmapFactory.decodeFile(imagePaths.get(currentPosition)));
        EventBus.getDefault().post(list);
    }

    private void onShareClicked(Object o) throws Exception {
        new ShareDialog(this, getString(R.string.app_name),imagePaths.get(currentPosition)).show();
    }

    /**
     * reloadOnRestart is set before the lookup starts, so the pager reloads if this screen comes
     * back into view.
     */
    private void onEditClicked(Object o) throws Exception {
        reloadOnRestart = true;
        ThreadUtils.execute(() -> prepareEditDraw());
    }

    /**
     * Same lookup as loadDrawTableForPlay, with a progress dialog shown while the record is
     * fetched.
     */
    private void prepareEditDraw() {
        DrawTable table = DrawTableDao2.findByPicName(imagePaths.get(currentPosition));
        if (table != null && table.getI() != null && table.getI().equals(table.getPicName())){
            showProgressDialog(activity, getString(R.string.play_draw_server_waiting_hint),false);
            // 从服务器加载记录表
            table = AppUtils.loadDrawTableByName(context,table.getPicName());
        }
        DrawTableDao2.loadPens(table,(drawTable, list) -> onEditTableLoaded(drawTable, list));
    }

    /**
     * Clears the progress dialog, then opens the editor on the UI thread.
     */
    private void onEditTableLoaded(DrawTable drawTable, List list) {
        dismissDialogs();
        runOnUiThread(() -> startFlipDraw());
    }

    /**
     * Closes the menu if it was ever opened, launches the editor with the current path, and
     * finishes this screen.
     */
    private void startFlipDraw() {
        if (morePopup != null){
            morePopup.dismiss();
        }
        BitmapUtils.startActivityWithPath(context,FlipDrawActivity.class,imagePaths.get(currentPosition));
        finish();
    }

    /**
     * Printing starts from the inherited print check; its OK and NG tags are handled in
     * onEventMainThread.
     */
    private void onSharePrintClicked(Object o) throws Exception {
        startPrintCheck();
    }

    /**
     * The confirm dialog shows the current path. Its delete button runs deleteCurrentPic, and the
     * other button only closes the dialog.
     */
    private void showDeleteDialog() {
        DialogHelper dialogHelper = new DialogHelper(activity);
        dialogHelper.showQrDialog(
                getString(R.string.show_pic_detail_delete_hint),
                "",
                imagePaths.get(currentPosition),
                getString(R.string.show_pic_detail_delete_delete),
                v -> deleteCurrentPic(dialogHelper, v),
                getString(R.string.show_pic_detail_delete_not_allow),
                v -> dialogHelper.dismissDialogs(),
                false);
    }

    /**
     * Removes the path from the shared list, rebinds the pager, and deletes the draw record. It
     * then posts ["PIC_main.delete", path] so other subscribers can drop the image too.
     */
    private void deleteCurrentPic(DialogHelper dialogHelper, View v) {
        String[] message = new String[2];
        message[0] = "PIC_main.delete";
        message[1] = imagePaths.get(currentPosition);
        // Removes the first equal entry, which is not necessarily the one at currentPosition when
        // paths repeat.
        imagePaths.remove(message[1]);
        // notifyDataSetChanged alone keeps existing pages, because PagerAdapter's default
        // getItemPosition reports them unchanged. Setting the adapter again forces every page to
        // be recreated.
        binding.viewPager.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        DrawTableDao2.deleteByPicName(message[1]);
        EventBus.getDefault().post(message);
        dialogHelper.dismissDialogs();

        // Steps back one page unless already on the first. Deleting index 4 of 5 leaves index 3
        // and "4/4"; deleting index 0 of 3 stays at 0 and shows the old second image as "1/2".
        // With nothing left, the screen closes.
        if (imagePaths.size() > 0){
            if (currentPosition > 0){
                currentPosition --;
            }
            binding.viewPager.setCurrentItem(currentPosition);
            setTitle((currentPosition + 1) + "/" + imagePaths.size());
        }else {
            onBackPressed();
        }
    }

}
