/*
 * Replays recorded pen strokes on a draw pad and lets the user send the result to printing. Once
 * the pad has been laid out, the original pad size, share flag and pressure maximum are read from
 * the intent on first creation, or from the saved bundle afterwards. A list of pen snapshots
 * arriving on the event bus then loads the playback data and starts it. Bitmap events keep the
 * latest image, and print-check result events hand that image to the print settings screen or to
 * the printer connection screen. Pause and restart flags make sure the pad is redrawn once when
 * the user returns.
 */
package com.pritarel.alphaeggprinter.ui.draw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.DialogHelper;
import com.pritarel.alphaeggprinter.commons.base.TopActivityHolder;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.util.DensityUtils;
import com.pritarel.alphaeggprinter.util.NetworkUtils;
import com.pritarel.alphaeggprinter.util.ScreenUtil;
import com.pritarel.alphaeggprinter.widget.drawpadview.DrawPerPen;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.PlayDrawBinding;

/**
 * 回放画板界面
 */
public class PlayDrawActivity extends BaseActivity<PlayDrawBinding> implements View.OnTouchListener {

    public static final String EXTRA_DRAW_WIDTH = "com.pritarel.alphaeggprinter.activity.btDraw.PlayDrawActivity.w";
    public static final String EXTRA_DRAW_HEIGHT = "com.pritarel.alphaeggprinter.activity.btDraw.PlayDrawActivity.h";
    /**
     * Stored in showShare with a default of true; when the value is false, the share and save
     * icons and the whole title bar are hidden.
     */
    public static final String EXTRA_PLAY_PENS_NO_SHARE = "com.pritarel.alphaeggprinter.activity.btDraw.PlayDrawActivity.PLAY_PENS_NO_SHARE";
    public static final String EXTRA_PRESSURE_MAX = "com.pritarel.alphaeggprinter.activity.btDraw.PlayDrawActivity.pm";

    /**
     * This is the size of the pad the strokes were recorded on, and it is passed to setPlayData
     * together with the canvas size. If neither the intent nor the saved bundle gives a value, it
     * falls back to the canvas size.
     */
    private int drawWidth = 0;      //原画板尺寸
    private int drawHeight = 0;
    private boolean showShare = false;          //是否可以分享
    private int pressureMax = Constant.MAX_LABEL_DOTS;
    /**
     * First set from the laid-out pad width, then overwritten with the pad's own view size when
     * playback data arrives.
     */
    private int canvasWidth = 0;                 //显示画板尺寸
    private int canvasHeight = 0;
    /**
     * Holds the most recent bitmap from the event bus; a print-check result places it in
     * PrintBitmapHolder before opening the next screen.
     */
    private Bitmap pendingBitmap;
    /**
     * Set after print settings is opened, so that the next bitmap event is dropped once instead of
     * replacing pendingBitmap.
     */
    private boolean skipBitmapEvent = false;
    private boolean paused = false;
    private boolean restarted = false;

    @Override public int getLayoutId() { return 0; }
    @Override public PlayDrawBinding createBinding() { return PlayDrawBinding.inflate(getLayoutInflater()); }

    @Override
    public void initViews() {
        binding.titleBar.setVisibility(View.VISIBLE);
        binding.titleText.setText(R.string.play_draw_tv_title);
        binding.contentLayout.setVisibility(View.VISIBLE);
        binding.drawPadView.setOnTouchListener(this);
        binding.drawPadView.setLocked(false);
    }

    @Override public void restoreState(Bundle savedInstanceState) {
        // Posted so that it runs after the pad has been measured; before layout, getWidth returns
        // 0 and the canvas size would be zero.
        binding.drawPadView.post(() -> restoreDrawState(savedInstanceState));
    }

    @SuppressLint("CheckResult")
    @Override
    public void bindListeners() {
        throttleClicksById(R.id.play_draw_back_img).subscribe(this::handleBack);
        throttleClicksById(R.id.play_draw_title_txt).subscribe(this::guardTitleClick);
        throttleClicksById(R.id.play_draw_title_save_img).subscribe(unused->{});
        throttleClicksById(R.id.play_draw_title_print_img).subscribe(this::printDrawing);
        throttleClicksById(R.id.play_draw_title_share_img).subscribe(this::shareDrawing);
        throttleClicksById(R.id.play_draw_play_slow).subscribe(this::playSlow);
        throttleClicksById(R.id.play_draw_play_play).subscribe(this::playNormal);
        throttleClicksById(R.id.play_draw_play_quick).subscribe(this::playQuick);
    }

    @Override
    public void onBackPressed() {
        binding.drawPadView.stop();//把画笔停止
        if(binding.drawPadView!=null &&binding.drawPadView.getmUndoRedoStack() !=null)
            binding.drawPadView.getmUndoRedoStack().clear(true);
        System.gc();//提醒系统及时回收
        super.onBackPressed();
    }

    private void handleBack(Object o){
        onBackPressed();
    }

    private void resetTitleGuard() {
        printCheckStartTime = 0L;
    }

    /**
     * Records only the time of the first click and schedules a reset 5000 ms later; further clicks
     * inside that window neither change the time nor schedule another reset.
     */
    private void guardTitleClick(Object o){
        if (printCheckStartTime == 0L) {
            printCheckStartTime = System.currentTimeMillis();
            getOrCreateMessageHandler().runDelayed(this::resetTitleGuard,5000L);
        }
    }

    private void printDrawing(Object o){
        startPrintCheck();
    }

    private void shareDrawing(Object o){
        if(!NetworkUtils.isNetworkConnected(context)) {
            DialogHelper.showMessage((Activity) context, context.getString(R.string.no_network));
        }
    }

    private void playSlow(Object o){ binding.drawPadView.playSlower(); }

    private void playNormal(Object o) {
        binding.drawPadView.play(binding.playControlLayout, binding.playStartView, binding.playStopView);
    }

    private void playQuick(Object o){
        binding.drawPadView.playFaster();
    }

    @Override
    protected void onDestroy() {
        if(binding.drawPadView !=null)
            binding.drawPadView.stop();//把画笔停止
        System.gc();//提醒系统及时回收
        super.onDestroy();
    }

    private void restoreDrawState(Bundle savedInstanceState) {
        canvasWidth = binding.drawPadView.getWidth();
        // The height is the screen height minus 120 dp of chrome. For example, if dp2px gives 360
        // px on a 1920 px screen, canvasHeight is 1560.
        canvasHeight = ScreenUtil.getScreenHeight(activity) - DensityUtils.dp2px(context, 120.0F);
        binding.drawPadView.setBtDrawCanvasWh(canvasWidth, canvasHeight);
        // The saved bundle keys here match the ones written in onSaveInstanceState, and each one
        // has the same default as its intent extra.
        if (firstCreate) {
            Intent intent = getIntent();
            if (intent != null) {
                drawWidth = intent.getIntExtra(EXTRA_DRAW_WIDTH, canvasWidth);
                drawHeight = intent.getIntExtra(EXTRA_DRAW_HEIGHT, canvasHeight);
                showShare = intent.getBooleanExtra(EXTRA_PLAY_PENS_NO_SHARE, true);
                pressureMax = intent.getIntExtra(EXTRA_PRESSURE_MAX, Constant.MAX_LABEL_DOTS);
            }
        } else {
            drawWidth = savedInstanceState.getInt("drawW", canvasWidth);
            drawHeight = savedInstanceState.getInt("drawH", canvasHeight);
            showShare = savedInstanceState.getBoolean("showShare", true);
            pressureMax = savedInstanceState.getInt("drawPM", Constant.MAX_LABEL_DOTS);
        }
        hideShareComponentsIfNeeded();
    }

    private void hideShareComponentsIfNeeded() {
        if (!showShare) {
            binding.titleShareImage.setVisibility(View.INVISIBLE);
            binding.titleSaveImage.setVisibility(View.INVISIBLE);
            binding.drawPadView.post(this::hideTitleBar);
        }
    }

    private void hideTitleBar() {
        binding.titleBar.setVisibility(View.GONE);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] state) {
        // state[0] carries the result name. An OK result leads to print settings, and an NG result
        // leads to the printer connection screen, both carrying the same pending bitmap.
        if ("VSON_BLE_DO_PRINT_CHECK_OK".equals(state[0])) {
            String topName = TopActivityHolder.getInstance().getActivityName();
            // The event is handled only when no top activity name is recorded or the top activity
            // is this one, so other screens listening for the same event do not also react here.
            if (TextUtils.isEmpty(topName) || tag.equals(topName)){
                printCheckResponded = true;
                if(pendingBitmap==null){
                    showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
                    return;
                }
                PrintBitmapHolder.bitmap = pendingBitmap;
                openActivity(PrinterPrintSetActivity.class);
                // The next bitmap event is skipped once, so the image that was just handed over is
                // not replaced by it.
                skipBitmapEvent = true;
            }
        } else if ("VSON_BLE_DO_PRINT_CHECK_NG".equals(state[0])) {
            String topName = TopActivityHolder.getInstance().getActivityName();
            if (TextUtils.isEmpty(topName) || tag.equals(topName)) {
                printCheckResponded = true;
                if(pendingBitmap==null){
                    showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
                    return;
                }
                PrintBitmapHolder.bitmap = pendingBitmap;
                openActivity(ConnectPrinterActivity.class);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<DrawPerPen> penSnapshots) {
        // Because of erasure, EventBus delivers every posted List to this method; a non-empty list
        // whose first element is not a DrawPerPen is ignored.
        if (!BaseActivity.isListEmpty(penSnapshots) && !(penSnapshots.get(0) instanceof DrawPerPen)) return;
        if (penSnapshots != null && penSnapshots.size() > 0) {
            canvasWidth = binding.drawPadView.getmViewWith();
            canvasHeight = binding.drawPadView.getmViewHeight();
            // The pad's current view size is used as the canvas, so the recorded drawWidth by
            // drawHeight strokes are loaded against the size actually on screen.
            binding.drawPadView.getmUndoRedoStack().setPlayData(pressureMax, "", drawWidth, drawHeight, canvasWidth, canvasHeight, penSnapshots);
            binding.drawPadView.post(this::startPlayback);
        } else {
            showTipDialogTimed(activity, getString(R.string.play_draw_no_record_play), 1500L);
            // An empty or null list shows a tip for 1500 ms, and the activity closes after that
            // same delay.
            binding.drawPadView.postDelayed(this::closeActivity, 1500L);
        }
    }

    private void startPlayback() {
        binding.drawPadView.play(binding.playControlLayout, binding.playStartView, binding.playStopView);
    }

    private void closeActivity() {
        finish();
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putInt("drawW", drawWidth);
        outState.putInt("drawH", drawHeight);
        outState.putBoolean("showShare", showShare);
        outState.putInt("drawPM", pressureMax);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the pause so that resumeIfPaused knows to redraw the pad if onRestart does not
        // handle it first.
        paused = true;
        binding.drawPadView.stop();//把画笔停止
        if(binding.drawPadView!=null &&binding.drawPadView.getmUndoRedoStack().isPlaying())
            binding.drawPadView.play(binding.playControlLayout, binding.playStartView, binding.playStopView);
    }

    // 从别的页面回到Activity，等同于resume
    @Override
    protected void onRestart() {
        super.onRestart();
        restarted = true;
        // 安全的恢复画笔
        binding.drawPadView.post(this::resumeCanvas);
    }

    private void resumeCanvas() {
        // 安全的恢复画笔
        binding.drawPadView.setTouchEnabled(true);
        binding.drawPadView.redraw(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // The 60 ms delay lets a posted resumeCanvas from onRestart run first, so the
            // restarted flag is already set when resumeIfPaused checks it.
            binding.drawPadView.postDelayed(this::resumeIfPaused, 60L);
        } catch (Exception e) {
            logError( "---onResume--->" + e.toString());
        }
    }

    private void resumeIfPaused() {
        // The pad is redrawn only when it was paused without a restart, because resumeCanvas has
        // already handled the restart case. Both flags are cleared on every call, so the next
        // pause starts fresh.
        if (paused && !restarted) {
            // 安全的恢复画笔
            binding.drawPadView.setTouchEnabled(true);
            binding.drawPadView.redraw(true);
        }
        paused = false;
        restarted = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Bitmap bitmap) {
        // A set flag drops exactly one bitmap and clears itself; otherwise the bitmap replaces
        // pendingBitmap, including with null.
        if(skipBitmapEvent){
            skipBitmapEvent = false;
            return;
        }
        pendingBitmap = bitmap;
    }

    @Override public boolean onTouch(View view, MotionEvent motionEvent) {
        if(motionEvent.getAction()== MotionEvent.ACTION_DOWN){
            // Each finger-down on the pad switches the play controls between GONE and VISIBLE.
            binding.playControlLayout.setVisibility(binding.playControlLayout.getVisibility()== View.GONE? View.VISIBLE: View.GONE);
        }
        // Returning true consumes every touch event, so the pad's own onTouchEvent never receives
        // them.
        return true;
    }
}
