/*
 * Hosts a free-hand drawing canvas with ballpoint, marker and eraser tools, plus saving, stroke
 * playback and recovery of unsaved work. About a second after initView it checks the draw cache
 * for a file name and offers to restore those pens; only after that choice does a 30-second
 * autosave start writing the undo list as JSON into the cache. Saving writes a bitmap file on the
 * UI thread, stores a DrawTable on a background thread, then returns to the UI thread either to
 * leave for the works list or to clear the canvas under a fresh image name. Pen settings screens
 * report their results back through EventBus int[] events, and save and dismiss share one
 * timestamp guard.
 */
package com.pritarel.alphaeggprinter.ui.draw;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.DrawTable;
import com.pritarel.alphaeggprinter.commons.base.AppUtils;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.DialogHelper;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.main.device.activity.MyDrawWorksActivity;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.widget.drawpadview.DrawPerPen;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.NewCanvasDrawBinding;

public class NewCanvasDrawActivity extends BaseActivity<NewCanvasDrawBinding> implements RadioGroup.OnCheckedChangeListener, View.OnLongClickListener {

    /**
     * Set by startAutoSave and nulled by stopAutoSave, so it is non-null only while periodic cache
     * writes are scheduled.
     */
    private ScheduledThreadPoolExecutor autoSaveExecutor;
    /**
     * Set by onCheckedChanged when a radio button becomes checked; the marker and ballpoint click
     * handlers skip opening the settings screen while it is set and then clear it.
     */
    private boolean isItemChoose = false;
    /**
     * Image name shared by saves and the cache: created in initView, reused by saveSnapshot when
     * non-empty, replaced by the cached name on restore and renewed after each non-exit save.
     */
    private String imgPath = null;

    /**
     * Runs on the UI thread; the 1000 ms delay lets the success tip show before the canvas is
     * cleared or the screen is left.
     */
    private void onSaveComplete(Bitmap bitmap, boolean isExit) {
        showTipDialog(activity, getString(R.string.save_success));
        mBinding.drawCanvas.postDelayed(() -> onSaveFlowFinished(bitmap, isExit), 1000);
    }

    /**
     * Runs on a background thread started by saveSnapshot, so it reads the undo list while the UI
     * may still be live. The size value is the sum of getS() over every pen in that list.
     */
    private void saveDrawTable(String drawImgPath, Bitmap bitmap, boolean isExit) {
        List<DrawPerPen> list = mBinding.drawCanvas.getmUndoRedoStack().getUndoList();
        long size = 0L;
        for (int i = 0; i < list.size(); i++) {
            size += list.get(i).getS();
        }

        // With more than 100 pens the JSON goes to a separate pen file and the table stores
        // drawImgPath in its place; for example 101 pens take the file branch, while 100 stay
        // inline in the table.
        DrawTable drawTable;
        // Large drawings keep their pen data in a separate file instead of the table
        if (list.size() > 100) {
            drawTable = new DrawTable(mBinding.drawCanvas.getCanvasWith(), mBinding.drawCanvas.getCanvasHeight(), size, drawImgPath, drawImgPath, Constant.drawType);
            // DisableCircularReferenceDetect makes fastjson write every repeated object in full
            // instead of "$ref" references, so each pen serializes on its own.
            AppUtils.savePenFile(context, drawTable.getE(), mBinding.drawCanvas.getCanvasWith(), mBinding.drawCanvas.getCanvasHeight(), JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect), drawImgPath, Constant.drawType);
        } else {
            drawTable = new DrawTable(mBinding.drawCanvas.getCanvasWith(), mBinding.drawCanvas.getCanvasHeight(), size, JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect), drawImgPath, Constant.drawType);
        }
        // The record is stored before the cache entry below is rewritten with an empty pen string
        // for the same image path.
        DrawTableDao2.save(drawTable);

        AppUtils.saveDrawCache(context, "alphaegg_DRAW_CACHE_NEW_CANVAS_FILE", drawTable.getE(), mBinding.drawCanvas.getCanvasWith(), mBinding.drawCanvas.getCanvasHeight(), "", drawImgPath, Constant.drawType);
        // Dialogs and views must be touched on the UI thread, so the completion step is posted
        // back there.
        runOnUiThread(() -> onSaveComplete(bitmap, isExit));
    }

    /** Saves the drawing, ignoring repeated clicks within one second. */
    private void onSaveClicked(Object v) throws Exception {
        if (printCheckStartTime == 0) {
            printCheckStartTime = System.currentTimeMillis();
            saveSnapshot(false);
            getOrCreateMessageHandler().postDelayed(NewCanvasDrawActivity.this::resetSaveGuard, 1000);
        }
    }

    /**
     * Posted 500 ms after an undo; the null check keeps the delayed call from failing if the
     * binding view is gone.
     */
    private void enableUndoButton() {
        if (mBinding.undoImage != null) {
            mBinding.undoImage.setEnabled(true);
        }
    }

    /**
     * Disabling the button for 500 ms spaces undo calls out beyond the click throttling.
     */
    private void onUndoClicked(Object v) throws Exception {
        mBinding.undoImage.setEnabled(false);
        mBinding.undoImage.postDelayed(NewCanvasDrawActivity.this::enableUndoButton, 500);
        mBinding.drawCanvas.undo();
    }

    /**
     * The current color is passed so the picker starts from it; the picked color comes back as an
     * int[] event handled in onEventMainThread.
     */
    private void onAddColorClicked(Object v) throws Exception {
        Intent intent = new Intent(context, DrawAddColorHSVActivity.class);
        intent.putExtra("currentDrawColor", mBinding.drawCanvas.getmStrokeColor());
        context.startActivity(intent);
    }

    /**
     * Posts the final bitmap first and then the pen list; non-sticky EventBus posts reach only
     * subscribers registered at that moment, which is why startPlayDraw schedules this 500 ms
     * after starting the playback screen.
     */
    private void postPlayData(List list) {
        EventBus.getDefault().post(mBinding.drawCanvas.getFinalCanvasSnapshot());
        EventBus.getDefault().post(list);
    }

    /**
     * Canvas width, height and pressure maximum travel as extras, while the stroke data itself
     * follows through EventBus.
     */
    private void startPlayDraw(List list) {
        Intent intent = new Intent(context, PlayDrawActivity.class);
        intent.putExtra("com.pritarel.alphaeggprinter.activity.btDraw.PlayDrawActivity.w", mBinding.drawCanvas.getCanvasWith());
        intent.putExtra("com.pritarel.alphaeggprinter.activity.btDraw.PlayDrawActivity.pm", mBinding.drawCanvas.getPressureMax());
        intent.putExtra("com.pritarel.alphaeggprinter.activity.btDraw.PlayDrawActivity.h", mBinding.drawCanvas.getCanvasHeight());
        context.startActivity(intent);
        getOrCreateMessageHandler().postDelayed(() -> postPlayData(list), 500);
    }

    /**
     * Runs on a background thread and builds new DrawPerPen objects copied from each undo entry,
     * stamping each with the canvas's current pressure maximum.
     */
    private void buildPlayList() {
        List<DrawPerPen> list = mBinding.drawCanvas.getmUndoRedoStack().getUndoList();
        List lists = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            lists.add(new DrawPerPen(list.get(i).getT(), list.get(i).getW(), list.get(i).getS(), list.get(i).getC(), list.get(i).getI(), mBinding.drawCanvas.getPressureMax()));
        }
        // Starting an activity must happen on the UI thread, so the copied list is handed over
        // there.
        runOnUiThread(() -> startPlayDraw(lists));
    }

    /**
     * An empty undo list shows a tip for 1500 ms and starts nothing.
     */
    private void onPlayClicked(Object v) throws Exception {
        if (mBinding.drawCanvas.getmUndoRedoStack().getUndoList().isEmpty()) {
            showTipDialogTimed(activity, getString(R.string.play_draw_no_record_play), 1500);
            return;
        }
        ThreadUtils.execute(NewCanvasDrawActivity.this::buildPlayList);
    }

    /**
     * Opens marker settings with penType true and the marker's size and alpha, but only when the
     * tap did not just check the radio button; the flag is always cleared afterwards.
     */
    private void onMarkerClicked(Object v) throws Exception {
        if (!isItemChoose) {
            Intent intent = new Intent(context, DrawPenSetActivity.class);
            intent.putExtra("penType", true);
            intent.putExtra("penColor", mBinding.drawCanvas.getmStrokeColor());
            intent.putExtra("penSize", mBinding.drawCanvas.getmMarkeDrawPenSize());
            intent.putExtra("penAlpha", mBinding.drawCanvas.getMarkePenAlpha());
            context.startActivity(intent);
        }
        isItemChoose = false;
    }

    /**
     * Same pattern as the marker handler but for the ballpoint, sending no penType or alpha and
     * using the ballpoint size.
     */
    private void onBallpointClicked(Object v) throws Exception {
        if (!isItemChoose) {
            Intent intent = new Intent(context, DrawPenSetActivity.class);
            intent.putExtra("penColor", mBinding.drawCanvas.getmStrokeColor());
            intent.putExtra("penSize", mBinding.drawCanvas.getmDrawPenSize());
            context.startActivity(intent);
        }
        isItemChoose = false;
    }

    /** Toggles between each pen type and its matching eraser. */
    private void onEraserClicked(Object v) throws Exception {
        switch (mBinding.drawCanvas.getmStrokeType()) {
            case 1:
                mBinding.eraserImage.setImageResource(R.mipmap.btn_eraser_on);
                mBinding.drawCanvas.setStrokeType(5, false);
                break;
            case 4:
                mBinding.eraserImage.setImageResource(R.mipmap.btn_eraser_on);
                mBinding.drawCanvas.setStrokeType(6, false);
                break;
            case 5:
                mBinding.eraserImage.setImageResource(R.mipmap.btn_eraser_off);
                mBinding.drawCanvas.setStrokeType(1, false);
                break;
            case 6:
                mBinding.eraserImage.setImageResource(R.mipmap.btn_eraser_off);
                mBinding.drawCanvas.setStrokeType(4, false);
                break;
        }
    }

    private void resetDismissGuard() {
        printCheckStartTime = 0;
    }

    /**
     * Shares the guard field with save, so within one second of either action both are ignored;
     * resetDismissGuard clears it after 1000 ms.
     */
    private void onDismissClicked(Object v) throws Exception {
        if (printCheckStartTime == 0) {
            printCheckStartTime = System.currentTimeMillis();
            onBackPressed();
            getOrCreateMessageHandler().postDelayed(NewCanvasDrawActivity.this::resetDismissGuard, 1000);
        }
    }

    private void resetSaveGuard() {
        printCheckStartTime = 0;
    }

    /**
     * The bitmap is written synchronously, a refresh event carrying its path is posted, and the
     * table write moves to a background thread. The bitmap is recycled only later, in
     * onSaveFlowFinished. Any exception is shown as a toast, and in that case no table write
     * starts.
     */
    private void saveSnapshot(boolean isExit) {
        try {
            Bitmap bitmap = mBinding.drawCanvas.getFinalCanvasSnapshot();
            if (TextUtils.isEmpty(imgPath)) {
                imgPath = BitmapUtils.createImageName();
            }
            String path = BitmapUtils.saveBitmap(this, imgPath, bitmap);
            EventBus.getDefault().post(new String[]{"PIC_main.refresh", path});
            ThreadUtils.execute(() -> saveDrawTable(path, bitmap, isExit));
        } catch (Exception e) {
            showToast(e.toString());
        }
    }

    private void setPenColor(int color) {
        mBinding.drawCanvas.setStrokeColor(color);
    }

    /**
     * Shutdown stops further scheduled runs; nulling the field lets startAutoSave tell that
     * nothing is scheduled.
     */
    private void stopAutoSave() {
        if (autoSaveExecutor != null && !autoSaveExecutor.isShutdown()) {
            autoSaveExecutor.shutdown();
        }
        autoSaveExecutor = null;
    }

    /**
     * Runs on a background thread every 30 seconds. An empty undo list writes nothing, so the
     * cache keeps its last contents; otherwise the full pen JSON is cached under the fixed key
     * with the current image name.
     */
    private void saveCacheTable() {
        if (mBinding.drawCanvas.getmUndoRedoStack().getUndoList().size() > 0) {
            List<DrawPerPen> list = mBinding.drawCanvas.getmUndoRedoStack().getUndoList();
            long size = 0;
            for (int i = 0; i < list.size(); i++) {
                size += list.get(i).getS();
            }
            DrawTable drawTable = new DrawTable(mBinding.drawCanvas.getCanvasWith(), mBinding.drawCanvas.getCanvasHeight(), size, imgPath, imgPath, Constant.drawType);
            AppUtils.saveDrawCache(context, "alphaegg_DRAW_CACHE_NEW_CANVAS_FILE", drawTable.getE(), mBinding.drawCanvas.getCanvasWith(), mBinding.drawCanvas.getCanvasHeight(), JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect), imgPath, Constant.drawType);
        }
    }

    /**
     * The null check guards a scheduled run after the canvas binding is gone, and the cache write
     * itself moves off the scheduler thread.
     */
    private void autoSaveIfNeeded() {
        if (mBinding.drawCanvas == null) {
            return;
        }
        ThreadUtils.execute(NewCanvasDrawActivity.this::saveCacheTable);
    }

    /**
     * Posted from initView so it runs after layout, when getWidth and getHeight return measured
     * sizes instead of 0.
     */
    private void updateCanvasSize() {
        mBinding.drawCanvas.setBtDrawCanvasWh(mBinding.drawCanvas.getWidth(), mBinding.drawCanvas.getHeight());
    }

    /**
     * Autosave starts only after the recovery choice, so a periodic write cannot replace the
     * cached pens before the user decides.
     */
    private void onRecoverFinished() {
        DialogHelper.showTip(activity, getString(R.string.draw_recover_finished_hint));
        startAutoSave();
    }

    /**
     * Callback from loadPens with the stored table and its pens. With an empty list nothing is
     * restored, but the finished tip is still shown and autosave started.
     */
    private void restoreDrawing(String fileName, DrawTable drawTable, List<DrawPerPen> list) {
        if (mBinding.drawCanvas == null) {
            return;
        }
        // The cache keeps the pens in the stored canvas size, and restore rescales them to the
        // current canvas.
        if (!list.isEmpty() && list.size() > 0) {
            int dotsWidth = drawTable.getW();
            int dotsHeight = drawTable.getH();
            // Adopting the cached name makes later saves and autosaves use the same image name as
            // the recovered drawing.
            imgPath = fileName;
            mBinding.drawCanvas.setDrawMode(1001);
            mBinding.drawCanvas.getmUndoRedoStack().restore(drawTable.getPm(), dotsWidth, dotsHeight, mBinding.drawCanvas.getCanvasWith(), mBinding.drawCanvas.getCanvasHeight(), list);
            dismissDialogs();
            // After restoring, the cache entry is rewritten with an empty pen string under the
            // same file name; the next autosave writes the pens again.
            AppUtils.saveDrawCache(context, "alphaegg_DRAW_CACHE_NEW_CANVAS_FILE",
                    "", mBinding.drawCanvas.getCanvasWith(), mBinding.drawCanvas.getCanvasHeight(), "", fileName, Constant.drawType);
        }
        runOnUiThread(this::onRecoverFinished);
    }

    /**
     * Reads the cached data for fileName and lets DrawTableDao2 parse it into a table and pen list
     * for restoreDrawing.
     */
    private void loadCachedDrawing(String fileName) {
        DrawTableDao2.loadPens(AppUtils.getDrawCache(context, "alphaegg_DRAW_CACHE_NEW_CANVAS_FILE", fileName),
                (drawTable, list) -> restoreDrawing(fileName, drawTable, list));
    }

    /**
     * Loading moves to a background thread while a progress dialog stays up; restoreDrawing
     * dismisses dialogs once pens are restored.
     */
    private void onRecoverClicked(DialogHelper dialogHelper, String finalFileName, View view) {
        dialogHelper.dismiss();
        showProgressDialog(activity, getString(R.string.draw_recovering_hint), false);
        ThreadUtils.execute(() -> loadCachedDrawing(finalFileName));
    }

    /**
     * Declining rewrites the entry with an empty pen string under the same name and then starts
     * autosave.
     */
    private void onDiscardRecoverClicked(DialogHelper dialogHelper, String finalFileName, View view) {
        dialogHelper.dismiss();
        AppUtils.saveDrawCache(context, "alphaegg_DRAW_CACHE_NEW_CANVAS_FILE", "", mBinding.drawCanvas.getCanvasWith(), mBinding.drawCanvas.getCanvasHeight(), "", finalFileName, Constant.drawType);
        startAutoSave();
    }

    /** Offers to restore an unsaved drawing left in the cache. */
    private void checkRecoverableDrawing() {
        String fileName = AppUtils.getDrawCacheName(context, "alphaegg_DRAW_CACHE_NEW_CANVAS_FILE");
        if (TextUtils.isEmpty(fileName)) {
            startAutoSave();
            return;
        }

        DialogHelper dialogHelper = new DialogHelper(activity);
        dialogHelper.showConfirmDialog("",
                getString(R.string.draw_recover_pens_hint),
                getString(R.string.string_ok),
                (view -> onRecoverClicked(dialogHelper, fileName, view)),
                getString(R.string.string_cancel),
                (view -> onDiscardRecoverClicked(dialogHelper, fileName, view)),
                false);
    }

    @Override
    public NewCanvasDrawBinding createBinding() {
        return NewCanvasDrawBinding.inflate(getLayoutInflater());
    }

    /**
     * Sets a black pen and an unlocked canvas, then schedules the canvas size update after layout
     * and the recovery check one second later.
     */
    @Override
    public void initView() {
        setPenColor(Color.BLACK);
        mBinding.drawCanvas.setLocked(false);
        mBinding.drawCanvas.post(this::updateCanvasSize);
        mBinding.eraserImage.setOnLongClickListener(this);
        mBinding.penRadioGroup.setOnCheckedChangeListener(this);
        imgPath = BitmapUtils.createImageName();
        mBinding.drawCanvas.postDelayed(this::checkRecoverableDrawing, 1000);
    }

    @SuppressLint("CheckResult")
    @Override
    public void bindListeners() {
        throttleClicksById(R.id.c_draw_dismiss_image)
                .subscribe(this::onDismissClicked);

        throttleClicksById(R.id.c_draw_save_image)
                .subscribe(this::onSaveClicked);

        throttleClicksById(R.id.c_draw_undo_image)
                .subscribe(this::onUndoClicked);

        throttleClicksById(R.id.c_draw_add_color_image)
                .subscribe(this::onAddColorClicked);

        throttleClicksById(R.id.c_draw_play_image)
                .subscribe(this::onPlayClicked);

        throttleClicksById(R.id.c_draw_fun1)
                .subscribe(this::onMarkerClicked);


        throttleClicksById(R.id.c_draw_fun2)
                .subscribe(this::onBallpointClicked);

        throttleClicksById(R.id.c_draw_eraser_img)
                .subscribe(this::onEraserClicked);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.c_draw_fun1: //记号笔、橡皮
                isItemChoose = true;
                if (5 == mBinding.drawCanvas.getmStrokeType()) {
                    mBinding.drawCanvas.setStrokeType(6, false);
                } else {
                    mBinding.drawCanvas.setStrokeType(4, false);
                }
                break;
            case R.id.c_draw_fun2: //圆珠笔、橡皮
                isItemChoose = true;
                if (6 == mBinding.drawCanvas.getmStrokeType()) {
                    mBinding.drawCanvas.setStrokeType(5, false);
                } else {
                    mBinding.drawCanvas.setStrokeType(1, false);
                }
                break;
        }
    }


    @Override
    protected void onDestroy() {
        if (mBinding.drawCanvas != null) {
            mBinding.drawCanvas.release();
        }
        stopAutoSave();
        System.gc();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(int[] event) {
        if (event[0] == DrawAddColorHSVActivity.RESULT_PEN_COLOR) {
            setPenColor(event[1]);
        } else if (event[0] == DrawPenSetActivity.RESULT_PEN_ALPHA) {
            mBinding.drawCanvas.setMarkePenAlpha(event[1]);
        } else if (event[0] == DrawPenSetActivity.RESULT_PEN_SIZE) {
            mBinding.drawCanvas.setStrokeSize(event[1], mBinding.drawCanvas.getmStrokeType());
        }
    }

    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == R.id.c_draw_eraser_img) {
            DialogHelper dialogHelper = new DialogHelper(activity);
            dialogHelper.showConfirmDialog(
                    "",
                    getString(R.string.bt_draw_clear_tv),
                    getString(R.string.string_ok), view -> onClearCanvasClicked(dialogHelper, view),
                    getString(R.string.string_cancel), view -> dialogHelper.dismiss(),
                    false);
        }
        return true;
    }

    /**
     * This path writes nothing to the cache; autosave was already stopped in onBackPressed.
     */
    private void onExitWithoutSaveClicked(DialogHelper dialogHelper, View view) {
        dialogHelper.dismiss();
        finish();
    }

    private void onClearCanvasClicked(DialogHelper dialogHelper, View view) {
        if (mBinding.drawCanvas != null) {
            mBinding.drawCanvas.clear();
        }
        dialogHelper.dismiss();
    }

    /**
     * Posted from onRestart so the canvas repaints once its view is running again, for example
     * after returning from a settings screen.
     */
    private void resumeCanvas() {
        mBinding.drawCanvas.redraw(true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mBinding.drawCanvas.post(this::resumeCanvas);
    }

    /**
     * Autosave is stopped before saving so a periodic cache write cannot run during the
     * save-and-exit flow.
     */
    private void onSaveAndExitClicked(DialogHelper dialogHelper, View view) {
        dialogHelper.dismiss();
        stopAutoSave();
        saveSnapshot(true);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    /**
     * Recycles the saved bitmap, then either opens the works list and finishes, or starts a new
     * drawing with a fresh name, an empty canvas and a restarted autosave.
     */
    private void onSaveFlowFinished(Bitmap bitmap, boolean isExit) {
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (isExit) {
            openActivityAndFinish(MyDrawWorksActivity.class);
            return;
        }

        imgPath = BitmapUtils.createImageName();
        mBinding.drawCanvas.clear();
        startAutoSave();
    }

    @Override
    public void onBackPressed() {
        if (mBinding.drawCanvas.getmUndoRedoStack().getUndoList().size() > 0) {
            stopAutoSave();
            DialogHelper dialogHelper = new DialogHelper(activity);
            dialogHelper.showConfirmDialog("",
                    getString(R.string.upload_imgs_save_hint),
                    getString(R.string.string_ok), view -> onSaveAndExitClicked(dialogHelper, view),
                    getString(R.string.string_cancel), view -> onExitWithoutSaveClicked(dialogHelper, view),
                    false);

        } else {
            super.onBackPressed();
        }
    }

    /** Caches the current pens every 30 seconds. */
    private void startAutoSave() {
        stopAutoSave();
        autoSaveExecutor = ThreadUtils.scheduleAtFixedRate(NewCanvasDrawActivity.this::autoSaveIfNeeded, 30, TimeUnit.SECONDS);
    }
}
