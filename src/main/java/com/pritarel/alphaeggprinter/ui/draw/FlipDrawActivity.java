/*
 * Runs a drawing screen where the user draws strokes on a pad view, either from a blank canvas or
 * by reopening a picture passed in as a URI together with any stroke record stored for it. Startup
 * goes initData, then loadDrawTable on a worker thread, then onDrawTableLoaded, then
 * onRecordsLoaded on the UI thread. That last step either restores the saved strokes into the undo
 * stack or shows the picture as an editable bitmap. The pad's undo list is the shared source for
 * playback, periodic caching, the back-press change check and saving. Saving writes a canvas
 * snapshot, announces its path over EventBus and, for recorded drawings, also stores the strokes
 * through DrawTableDao2 before the screen closes.
 */
package com.pritarel.alphaeggprinter.ui.draw;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.DrawTable;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.DialogHelper;
import com.pritarel.alphaeggprinter.commons.base.AppUtils;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.main.device.activity.MyDrawWorksActivity;
import com.pritarel.alphaeggprinter.util.ScreenUtil;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.util.FileUtils;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.widget.drawpadview.DrawPerPen;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.FlipDrawBinding;

public class FlipDrawActivity extends BaseActivity<FlipDrawBinding> implements RadioGroup.OnCheckedChangeListener, View.OnLongClickListener {
    private String action, type;
    private Uri uri;
    private ScheduledThreadPoolExecutor autoSaveExecutor;
    /**
     * Set to true only when onRecordsLoaded finds stored strokes. It gates playback and picks the
     * stroke-table branch of saveDrawing.
     */
    private boolean hasRecord = false;
    private String picPath = null;
    private Bitmap editBitmap;
    private boolean playStarted = false;
    /**
     * Set by onCheckedChanged just before the matching click handler runs. It lets a tap that
     * newly selects a pen only switch the stroke type, while a tap on the pen that is already
     * selected opens its settings screen.
     */
    private boolean penSetMode = false;
    /**
     * True when the source path is empty or contains "alphaeggedit". Both finish paths then open
     * MyDrawWorksActivity instead of simply finishing.
     */
    private boolean openWorksOnFinish = false;
    /**
     * Stroke count right after loading. onBackPressed compares the current undo list with it to
     * decide whether anything changed, for example 20 loaded and 20 now means no save prompt.
     */
    private int recordCount = 0;

    /**
     * Passes the canvas width, height and pressure max in the Intent. The snapshot bitmap and the
     * stroke list go over EventBus 500 ms after the launch instead.
     */
    private void startPlayActivity(List<DrawPerPen> list) {
        playStarted = true;
        Intent intent = new Intent(context, PlayDrawActivity.class);
        intent.putExtra("com.pritarel.alphaeggprinter.activity.btDraw.PlayDrawActivity.w", binding.drawPadView.getCanvasWith());
        intent.putExtra("com.pritarel.alphaeggprinter.activity.btDraw.PlayDrawActivity.pm", binding.drawPadView.getPressureMax());
        intent.putExtra("com.pritarel.alphaeggprinter.activity.btDraw.PlayDrawActivity.h", binding.drawPadView.getCanvasHeight());
        context.startActivity(intent);
        getOrCreateMessageHandler().postDelayed(() -> postCanvasEvents(list), 500);
    }

    /**
     * Runs on a worker thread and builds a new list with a new DrawPerPen for each stroke, using
     * the pad's current pressure max. Later adds or removes on the undo list therefore do not
     * change the list handed to playback.
     */
    private void prepareStrokesForPlay() {
        List<DrawPerPen> src = binding.drawPadView.getmUndoRedoStack().getUndoList();
        List<DrawPerPen> dst = new ArrayList<>();
        for (int i = 0; i < src.size(); i++) {
            dst.add(new DrawPerPen(src.get(i).getT(), src.get(i).getW(), src.get(i).getS(), src.get(i).getC(),
                    src.get(i).getI(), binding.drawPadView.getPressureMax()));
        }
        runOnUiThread(() -> startPlayActivity(dst));
    }

    private void onPlayClick(Object unused) throws Exception {
        // Playback needs strokes loaded from a record. A drawing started from scratch shows the
        // tip even if strokes have been drawn.
        if (!hasRecord || binding.drawPadView.getmUndoRedoStack().getUndoList().isEmpty()) {
            showTipDialogTimed(activity, getString(R.string.play_draw_no_record_play), 1500);
            return;
        }
        ThreadUtils.execute(this::prepareStrokesForPlay);
    }

    /**
     * Opens the pen settings with penType set, plus the marker size and alpha, only when
     * penSetMode is false. The flag is cleared either way, so the next tap on an already selected
     * marker opens the settings.
     */
    private void onMarkerClick(Object unused) throws Exception {
        if (!penSetMode) {
            Intent intent = new Intent(context, DrawPenSetActivity.class);
            intent.putExtra("penType", true);
            intent.putExtra("penColor", binding.drawPadView.getmStrokeColor());
            intent.putExtra("penSize", binding.drawPadView.getmMarkeDrawPenSize());
            intent.putExtra("penAlpha", binding.drawPadView.getMarkePenAlpha());
            context.startActivity(intent);
        }
        penSetMode = false;
    }

    /**
     * Same gating as onMarkerClick, but it sends only the color and the ballpoint size, with no
     * penType extra.
     */
    private void onBallpointClick(Object unused) throws Exception {
        if (!penSetMode) {
            Intent intent = new Intent(context, DrawPenSetActivity.class);
            intent.putExtra("penColor", binding.drawPadView.getmStrokeColor());
            intent.putExtra("penSize", binding.drawPadView.getmDrawPenSize());
            context.startActivity(intent);
        }
        penSetMode = false;
    }

    // Switches between each pen type (1, 4) and its eraser mode (5, 6)
    private void onEraserClick(Object unused) throws Exception {
        switch (binding.drawPadView.getmStrokeType()) {
            case 1:
                binding.drawEraserImg.setImageResource(R.mipmap.btn_eraser_on);
                binding.drawPadView.setStrokeType(5, false);
                return;
            case 4:
                binding.drawEraserImg.setImageResource(R.mipmap.btn_eraser_on);
                binding.drawPadView.setStrokeType(6, false);
                return;
            case 5:
                binding.drawEraserImg.setImageResource(R.mipmap.btn_eraser_off);
                binding.drawPadView.setStrokeType(1, false);
                return;
            case 6:
                binding.drawEraserImg.setImageResource(R.mipmap.btn_eraser_off);
                binding.drawPadView.setStrokeType(4, false);
                return;
            default:
        }
    }

    private void resetDismissGuard() {
        printCheckStartTime = 0;
    }

    /**
     * printCheckStartTime is shared with onSaveClick. Either action blocks both for one second,
     * after which the posted reset sets it back to 0.
     */
    private void onDismissClick(Object unused) throws Exception {
        if (printCheckStartTime == 0) {
            printCheckStartTime = System.currentTimeMillis();
            onBackPressed();
            getOrCreateMessageHandler().postDelayed(this::resetDismissGuard, 1000L);
        }
    }

    private void resetSaveGuard() {
        printCheckStartTime = 0;
    }

    /**
     * A second tap within one second is dropped, so saveDrawing cannot start twice from quick
     * repeated taps.
     */
    private void onSaveClick(Object unused) throws Exception {
        if (printCheckStartTime == 0) {
            printCheckStartTime = System.currentTimeMillis();
            saveDrawing();
            getOrCreateMessageHandler().postDelayed(this::resetSaveGuard, 1000L);
        }
    }

    private void enableUndoButton() {
        if (binding.drawUndoImage != null) {
            binding.drawUndoImage.setEnabled(true);
        }
    }

    private void onUndoClick(Object unused) throws Exception {
        // The undo button stays disabled for 500 ms before enableUndoButton turns it back on. This
        // limits undo to one step per half second.
        binding.drawUndoImage.setEnabled(false);
        getOrCreateMessageHandler().postDelayed(this::enableUndoButton, 500);
        binding.drawPadView.undo();
    }

    private void setPenColor(int color) {
        binding.drawPadView.setStrokeColor(color);
    }

    /**
     * Shutting down stops further periodic ticks. Setting the field to null lets scheduleAutoSave
     * create a fresh executor later.
     */
    private void cancelAutoSave() {
        if (autoSaveExecutor != null && !autoSaveExecutor.isShutdown()) {
            autoSaveExecutor.shutdown();
        }
        autoSaveExecutor = null;
    }

    /**
     * Runs on a worker thread for each auto-save tick and returns early when there are no strokes.
     * It sums getS over all strokes for the table, then writes the strokes as JSON to the fixed
     * cache key. Circular-reference detection is turned off so repeated objects are written out in
     * full rather than as references.
     */
    private void cacheDrawRecord() {
        if (binding.drawPadView.getmUndoRedoStack().getUndoList().size() <= 0) return;
        List<DrawPerPen> list = binding.drawPadView.getmUndoRedoStack().getUndoList();
        long size = 0;
        for (int i = 0; i < list.size(); i++) {
            size += list.get(i).getS();
        }
        DrawTable drawTable = new DrawTable(binding.drawPadView.getCanvasWith(), binding.drawPadView.getCanvasHeight(), size, picPath, picPath, Constant.MAX_LABEL_DOTS);
        String json = JSON.toJSONString(list, SerializerFeature.DisableCircularReferenceDetect);
        AppUtils.saveDrawCache(context, "alphaegg_DRAW_CACHE_FLIP_DRAW_FILE", drawTable.getE(), binding.drawPadView.getCanvasWith(), binding.drawPadView.getCanvasHeight(), json, picPath, Constant.MAX_LABEL_DOTS);
    }

    private void autoSaveTick() {
        if (binding.drawPadView == null) return;
        ThreadUtils.execute(this::cacheDrawRecord);
    }

    /**
     * Passes both the recorded size (w, h) and the current canvas size to the undo stack. It runs
     * on a worker thread and closes the progress dialog once the restore returns.
     */
    private void restoreUndoStack(int w, int h, List<DrawPerPen> list) {
        binding.drawPadView.getmUndoRedoStack().restore(binding.drawPadView.getPressureMax(), w, h, binding.drawPadView.getCanvasWith(), binding.drawPadView.getCanvasHeight(), list);
        dismissDialogs();
    }

    private void onRecordsLoaded(List<DrawPerPen> list, DrawTable drawTable) {
        // With strokes present, picPath is cleared. This lets scheduleAutoSave run and makes the
        // next save write to a new image path instead of overwriting the source.
        if (!list.isEmpty() && list.size() > 0) {
            hasRecord = true;
            picPath = "";
            int w = drawTable.getW();
            int h = drawTable.getH();
            recordCount = list.size();
            binding.drawPadView.setBtDrawCanvasWh(w, h);
            binding.drawPadView.setDrawMode(1001);
            ThreadUtils.execute(() -> restoreUndoStack(w, h, list));
        } else {
            dismissDialogs();
            hasRecord = false;
            // With no strokes, a bitmap decoded from a shared image in onDrawTableLoaded takes
            // priority. The picture at picPath is decoded only when that bitmap is null.
            if (this.editBitmap == null) {
                this.editBitmap = BitmapFactory.decodeFile(picPath);
            }
            if (this.editBitmap != null) {
                binding.drawPadView.setEditBitmap(this.editBitmap);
            }
        }
        // Caching starts 3 seconds after the load, and only for recorded drawings.
        if (hasRecord && binding.drawPadView != null) {
            binding.drawPadView.postDelayed(this::scheduleAutoSave, 3000);
        }
    }

    private void onDrawTableLoaded(DrawTable drawTable, List<DrawPerPen> list) {
        if (binding.drawPadView == null) return;
        // For a shared image, the URI string is first tried as a plain file path. If that file is
        // not found, a path is resolved from the URI and decoded scaled to the screen width. An
        // empty resolved path leaves editBitmap unchanged.
        if (Intent.ACTION_SEND.equals(action) && type != null && type.startsWith("image/") && this.uri != null) {
            try {
                this.editBitmap = BitmapFactory.decodeStream(new FileInputStream(new File(this.uri.toString())));
            } catch (FileNotFoundException e2) {
                String path = FileUtils.getPathFromUri(activity, this.uri);
                if (!TextUtils.isEmpty(path)) {
                    this.editBitmap = BitmapUtils.decodeScaledBitmap(path, ScreenUtil.getScreenWidth(activity));
                }
            }
        }
        runOnUiThread(() -> onRecordsLoaded(list, drawTable));
    }

    private void loadDrawTable() {
        DrawTable db = DrawTableDao2.findByPicName(picPath);
        if (db != null) {
            if (!TextUtils.isEmpty(db.getI()) && db.getI().equals(db.getPicName())) {
                db = AppUtils.readDrawTable(context, db.getPicName());
            }
            binding.drawPadView.setPressureMax(db.getPm());
        }
        // loadPens receives db even when no table was found. Its callback continues the startup
        // chain.
        DrawTableDao2.loadPens(db, (dbRef, dbList) -> onDrawTableLoaded(dbRef, dbList));
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        // Prompts only when there are strokes and their count differs from recordCount, so an undo
        // that drops 20 strokes to 19 also counts as a change. OK saves, and saveDrawing finishes
        // the screen itself. Cancel finishes without saving.
        if (binding.drawPadView.getmUndoRedoStack().getUndoList().size() > 0 && recordCount != binding.drawPadView.getmUndoRedoStack().getUndoList().size()) {
            DialogHelper dialog = new DialogHelper(activity);
            dialog.showConfirmDialog("", getString(R.string.upload_imgs_save_hint), getString(R.string.string_ok), v -> {
                dialog.dismiss();
                saveDrawing();
                cancelAutoSave();
            }, getString(R.string.string_cancel), v -> {
                dialog.dismiss();
                cancelAutoSave();
                activity.finish();
            }, false);
            return;
        }
        cancelAutoSave();
        activity.finish();
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // draw_fun1 selects stroke type 4 and draw_fun2 selects type 1. If the eraser of the other
        // pen (5 or 6) is active, the eraser of the new pen is chosen instead, so eraser mode
        // survives a pen switch.
        switch (checkedId) {
            case R.id.draw_fun1:
                penSetMode = true;
                if (5 == binding.drawPadView.getmStrokeType()) {
                    binding.drawPadView.setStrokeType(6, false);
                    return;
                } else {
                    binding.drawPadView.setStrokeType(4, false);
                    return;
                }
            case R.id.draw_fun2:
                penSetMode = true;
                if (6 == binding.drawPadView.getmStrokeType()) {
                    binding.drawPadView.setStrokeType(5, false);
                    return;
                } else {
                    binding.drawPadView.setStrokeType(1, false);
                    return;
                }
            default:
        }
    }

    /**
     * event[0] is a result code from the color or pen-setting screens and event[1] is its value. A
     * size change applies to whichever stroke type is active.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(int[] event) {
        if (event[0] == DrawAddColorHSVActivity.RESULT_PEN_COLOR) {
            setPenColor(event[1]);
        } else if (event[0] == DrawPenSetActivity.RESULT_PEN_ALPHA) {
            binding.drawPadView.setMarkePenAlpha(event[1]);
        } else if (event[0] == DrawPenSetActivity.RESULT_PEN_SIZE) {
            binding.drawPadView.setStrokeSize(event[1], binding.drawPadView.getmStrokeType());
        }
    }

    /**
     * Long-pressing the eraser asks before clearing the whole pad. Returning true consumes the
     * long press, so releasing does not also toggle the eraser.
     */
    @Override
    public boolean onLongClick(View view) {
        if (view.getId() == R.id.draw_eraser_img) {
            DialogHelper dialog = new DialogHelper(activity);
            dialog.showConfirmDialog("", getString(R.string.bt_draw_clear_tv), getString(R.string.string_ok), v -> {
                if (binding.drawPadView != null) {
                    binding.drawPadView.clear();
                }
                dialog.dismiss();
            }, getString(R.string.string_cancel), v -> dialog.dismiss(), false);
            return true;
        }
        return true;
    }

    private void enableCanvasTouch() {
        binding.drawPadView.setTouchEnabled(true);
    }

    @Override
    public FlipDrawBinding createBinding() {
        return FlipDrawBinding.inflate(getLayoutInflater());
    }

    /**
     * Writes the cache entry again with an empty JSON string before leaving. Earlier auto-saves of
     * the strokes are replaced by an entry with no stroke data.
     */
    private void finishAfterUpdate(Bitmap bitmap, DrawTable pd) {
        if (bitmap != null) {
            bitmap.recycle();
        }
        AppUtils.saveDrawCache(context, "alphaegg_DRAW_CACHE_FLIP_DRAW_FILE", pd.getE(), binding.drawPadView.getCanvasWith(), binding.drawPadView.getCanvasHeight(), "", picPath, pd.getPm());
        if (openWorksOnFinish) {
            openActivityAndFinish(MyDrawWorksActivity.class);
        } else {
            finish();
        }
    }

    private void onUpdateSuccess(Bitmap bitmap, DrawTable pd) {
        showTipDialog(activity, getString(R.string.flip_draw_update_pic_success));
        binding.drawPadView.postDelayed(() -> finishAfterUpdate(bitmap, pd), 1000);
    }

    /**
     * Runs on a worker thread after the image is saved. The table records the stroke count total
     * (sum of getS) and the pressure max. 101 strokes go to a pen file, while 100 or fewer are
     * stored inline as JSON.
     */
    private void saveTableAndPicture(Bitmap bitmap) {
        List<DrawPerPen> undoBuffer = binding.drawPadView.getmUndoRedoStack().getUndoList();
        long size = 0;
        for (int i = 0; i < undoBuffer.size(); i++) {
            size += undoBuffer.get(i).getS();
        }
        DrawTable db;
        // Large recordings are written to a separate file instead of being stored in the table
        if (undoBuffer.size() > 100) {
            db = new DrawTable(binding.drawPadView.getCanvasWith(), binding.drawPadView.getCanvasHeight(), size, picPath, picPath, binding.drawPadView.getPressureMax());
            AppUtils.savePenFile(context, db.getE(), binding.drawPadView.getCanvasWith(), binding.drawPadView.getCanvasHeight(), JSON.toJSONString(undoBuffer, SerializerFeature.DisableCircularReferenceDetect), picPath, binding.drawPadView.getPressureMax());
        } else {
            db = new DrawTable(binding.drawPadView.getCanvasWith(), binding.drawPadView.getCanvasHeight(), size, JSON.toJSONString(undoBuffer, SerializerFeature.DisableCircularReferenceDetect), picPath, binding.drawPadView.getPressureMax());
        }
        DrawTableDao2.save(db);
        runOnUiThread(() -> onUpdateSuccess(bitmap, db));
    }

    private void onSaveFinished(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
        if (openWorksOnFinish) {
            openActivityAndFinish(MyDrawWorksActivity.class);
        } else {
            finish();
        }
    }

    /**
     * A new image path is created when there is no source path or when strokes were loaded.
     * Otherwise the source picture is overwritten and the EventBus message says refresh instead of
     * add. Any failure is printed and shown as a toast, and the screen stays open.
     */
    private void saveDrawing() {
        try {
            Bitmap bitmap = binding.drawPadView.getFinalCanvasSnapshot();
            boolean isUpdate;
            if (TextUtils.isEmpty(this.picPath) || hasRecord) {
                isUpdate = false;
                this.picPath = BitmapUtils.createImagePath();
            } else {
                isUpdate = true;
            }
            this.picPath = BitmapUtils.saveBitmap(this, this.picPath, bitmap);
            EventBus.getDefault().post(new String[]{isUpdate ? "PIC_main.refresh" : "PIC_main.add", this.picPath});
            // Recorded drawings also store their strokes before closing. Plain picture edits only
            // show a tip and close after one second.
            if (hasRecord) {
                ThreadUtils.execute(() -> saveTableAndPicture(bitmap));
            } else {
                showTipDialog(activity, getString(R.string.save_success));
                binding.drawPadView.postDelayed(() -> onSaveFinished(bitmap), 1000L);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
            showToast(e2.toString());
        }
    }

    private void onAddColorClick(Object unused) throws Exception {
        Intent intent = new Intent(context, DrawAddColorHSVActivity.class);
        intent.putExtra("currentDrawColor", binding.drawPadView.getmStrokeColor());
        context.startActivity(intent);
    }

    private void postCanvasEvents(List<DrawPerPen> list) {
        EventBus.getDefault().post(binding.drawPadView.getFinalCanvasSnapshot());
        EventBus.getDefault().post(list);
    }

    /**
     * These three values are what initData reads back when the activity is recreated rather than
     * first created.
     */
    @Override
    protected void onSaveInstanceState(@NonNull Bundle bundle) {
        bundle.putString("action", this.action);
        bundle.putString("type", this.type);
        bundle.putParcelable("uri", this.uri);
        super.onSaveInstanceState(bundle);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Touch is re-enabled each time the screen returns from being stopped, posted to run after
        // the view's pending work.
        binding.drawPadView.post(this::enableCanvasTouch);
    }

    @Override
    public void initListeners() {
        setPenColor(Color.BLACK);
        binding.drawEraserImg.setOnLongClickListener(this);
        binding.drawFunGroup.setOnCheckedChangeListener(this);
    }

    @SuppressLint("CheckResult")
    @Override
    public void bindClickEvents() {
        throttleClicksById(R.id.draw_dismiss_image).subscribe(this::onDismissClick);
        throttleClicksById(R.id.draw_save_image).subscribe(this::onSaveClick);
        throttleClicksById(R.id.draw_undo_image).subscribe(this::onUndoClick);
        throttleClicksById(R.id.bt_draw_add_color_image).subscribe(this::onAddColorClick);
        throttleClicksById(R.id.draw_play_image).subscribe(this::onPlayClick);
        throttleClicksById(R.id.draw_fun1).subscribe(this::onMarkerClick);
        throttleClicksById(R.id.draw_fun2).subscribe(this::onBallpointClick);
        throttleClicksById(R.id.draw_eraser_img).subscribe(this::onEraserClick);
    }

    @Override
    public void initData(Bundle bundle) {
        // On first creation the values come from the launching Intent. On recreation they come
        // from the bundle written in onSaveInstanceState.
        if (firstCreate) {
            Intent intent = getIntent();
            if (intent != null) {
                this.action = intent.getAction();
                this.type = intent.getType();
                this.uri = intent.getParcelableExtra("android.intent.extra.STREAM");
            }
        } else {
            this.action = bundle.getString("action");
            this.type = bundle.getString("type");
            this.uri = bundle.getParcelable("uri");
        }
        // Without a URI nothing is loaded and no progress dialog is shown, so the pad starts blank
        // with picPath still null.
        if (this.uri == null) {
            return;
        }
        this.picPath = this.uri.toString();
        if (TextUtils.isEmpty(this.picPath) || this.picPath.contains("alphaeggedit")) {
            openWorksOnFinish = true;
        }
        showProgressDialog(activity, "", true);
        ThreadUtils.execute(this::loadDrawTable);
    }

    @Override
    public int getLayoutId() {
        // The layout comes from createBinding, so no resource id is returned.
        return 0;
    }

    // Periodically caches the strokes while the drawing has no picture path yet
    public void scheduleAutoSave() {
        // Returns without scheduling when picPath is set. onRecordsLoaded clears it for recorded
        // drawings, so caching applies to them.
        if (!TextUtils.isEmpty(this.picPath)) return;
        cancelAutoSave();
        autoSaveExecutor = ThreadUtils.scheduleAtFixedRate(this::autoSaveTick, 30, TimeUnit.SECONDS);
    }

    @Override
    protected void onDestroy() {
        // Releases the pad and stops the auto-save executor so no tick runs against a destroyed
        // view.
        if (binding.drawPadView != null) {
            binding.drawPadView.release();
        }
        cancelAutoSave();
        System.gc();
        super.onDestroy();
    }
}
