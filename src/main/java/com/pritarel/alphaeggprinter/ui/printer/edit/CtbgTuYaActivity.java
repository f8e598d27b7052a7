/*
 * Runs a doodle editor over a picture received from the EventBus and sends the drawing back over
 * the same bus. A sticky Bitmap event loads a mutable copy into drawView. Toolbar clicks and the
 * pen RadioGroup switch drawView between stroke types 1 and 4 and their eraser types 5 and 6, or
 * open pen and colour setting screens. Those screens answer with int[] events. Confirming posts
 * READY_SEND_ACTION, then the final canvas snapshot, then CANCEL_SEND_ACTION from onBackPressed.
 */
package com.pritarel.alphaeggprinter.ui.printer.edit;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.RadioGroup;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.DialogHelper;
import com.pritarel.alphaeggprinter.ui.draw.DrawAddColorHSVActivity;
import com.pritarel.alphaeggprinter.ui.draw.DrawPenSetActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.CtbgTuYaBinding;

/**
 * 涂鸦编辑界面
 */
public class CtbgTuYaActivity extends BaseActivity<CtbgTuYaBinding> implements RadioGroup.OnCheckedChangeListener, View.OnLongClickListener {

    /**
     * Posted to the EventBus as single-element String arrays, so other subscribers know a doodle
     * result is coming or the edit ended.
     */
    public static final String READY_SEND_ACTION = "com.pritarel.alphaeggprinter.activity.Printer.erroredit.PrintTuYaActivity.READY_SEND_TUYA_PIC";
    public static final String CANCEL_SEND_ACTION = "com.pritarel.alphaeggprinter.activity.Printer.erroredit.PrintTuYaActivity.CANCEL_SEND_TUYA_PIC";
    
    /**
     * Set when OK is pressed so that onEventMainThread(Bitmap) ignores the snapshot this activity
     * posts itself, since it also subscribes to Bitmap events.
     */
    private boolean isSkip = false;
    /**
     * Set by onCheckedChanged when a tap changes the pen selection, so that tap's click handler
     * only switches the stroke type; a further tap on the already selected pen opens its settings.
     */
    private boolean penJustSelected = false;

    @SuppressLint("CheckResult")
    @Override
    public void initListener() {
        throttleClicksById(R.id.print_tuya_dismiss_image).subscribe(this::onCancelClicked);
        throttleClicksById(R.id.print_tuya_ok_bt_img).subscribe(this::onOkClicked);
        throttleClicksById(R.id.print_tuya_undo_image).subscribe(this::onUndoClicked);
        throttleClicksById(R.id.print_tuya_add_color_image).subscribe(this::openColorPicker);
        throttleClicksById(R.id.print_tuya_fun1).subscribe(this::openMarkerSettings);
        throttleClicksById(R.id.print_tuya_fun2).subscribe(this::openPenSettings);
        throttleClicksById(R.id.print_tuya_eraser_img).subscribe(this::toggleEraser);
    }

    // 画笔(1)与马克笔(4)分别切换到各自的橡皮擦(5/6)，反之亦然
    private void toggleEraser(Object unused) throws Exception {
        // Types outside 1, 4, 5 and 6 match no case and leave both the icon and the stroke type
        // unchanged.
        switch (binding.drawView.getmStrokeType()) {
            case 1:
                binding.eraserImage.setImageResource(R.mipmap.btn_eraser_on);
                binding.drawView.setStrokeType(5, false);
                break;
            case 4:
                binding.eraserImage.setImageResource(R.mipmap.btn_eraser_on);
                binding.drawView.setStrokeType(6, false);
                break;
            case 5:
                binding.eraserImage.setImageResource(R.mipmap.btn_eraser_off);
                binding.drawView.setStrokeType(1, false);
                break;
            case 6:
                binding.eraserImage.setImageResource(R.mipmap.btn_eraser_off);
                binding.drawView.setStrokeType(4, false);
                break;
        }
    }

    private void openPenSettings(Object unused) throws Exception {
        // The flag is cleared after every click, whether or not settings were opened, so only the
        // one selecting tap is skipped.
        if (!this.penJustSelected) {
            Intent intent = new Intent(this.context, DrawPenSetActivity.class);
            intent.putExtra("penColor", this.binding.drawView.getmStrokeColor());
            intent.putExtra("penSize", this.binding.drawView.getmDrawPenSize());
            this.context.startActivity(intent);
        }
        this.penJustSelected = false;
    }

    private void openMarkerSettings(Object unused) throws Exception {
        if (!this.penJustSelected) {
            Intent intent = new Intent(this.context, DrawPenSetActivity.class);
            intent.putExtra("penType", true);
            intent.putExtra("penColor", this.binding.drawView.getmStrokeColor());
            intent.putExtra("penSize", this.binding.drawView.getmMarkeDrawPenSize());
            intent.putExtra("penAlpha", this.binding.drawView.getMarkePenAlpha());
            this.context.startActivity(intent);
        }
        this.penJustSelected = false;
    }

    private void openColorPicker(Object unused) throws Exception {
        Intent intent = new Intent(this.context, DrawAddColorHSVActivity.class);
        intent.putExtra("currentDrawColor", this.binding.drawView.getmStrokeColor());
        this.context.startActivity(intent);
    }

    private void onUndoClicked(Object unused) throws Exception {
        // The button stays disabled for 500 ms, so rapid taps undo at most one step per half
        // second.
        binding.undoImage.setEnabled(false);
        binding.undoImage.postDelayed(this::enableUndoButton, 500L);
        binding.drawView.undo();
    }

    private void enableUndoButton() {
        // The delayed re-enable checks for a null view before touching it.
        if (binding.undoImage != null) {
            binding.undoImage.setEnabled(true);
        }
    }

    private void onOkClicked(Object v) throws Exception {
        // printCheckStartTime works as a shared debounce: while it is non-zero, both OK and Cancel
        // do nothing.
        if (printCheckStartTime == 0) {
            printCheckStartTime = System.currentTimeMillis();
            // Subscribers see, in order, READY_SEND_ACTION, the snapshot Bitmap and
            // CANCEL_SEND_ACTION, because onBackPressed posts the last one after the snapshot.
            EventBus.getDefault().post(new String[]{READY_SEND_ACTION});
            isSkip = true;
            // The 50 ms delay lets the READY event be handled before the snapshot is taken and
            // posted.
            getOrCreateMessageHandler().postDelayed(this::sendCanvasResult, 50L);
            // The debounce is released after 1000 ms even though the activity has already started
            // closing at 50 ms.
            getOrCreateMessageHandler().postDelayed(this::releaseDebounce, 1000L);
        }
    }

    private void sendCanvasResult() {
        Bitmap finalBitmap = binding.drawView.getFinalCanvasSnapshot();
        EventBus.getDefault().post(finalBitmap);
        onBackPressed();
    }

    private void releaseDebounce() {
        printCheckStartTime = 0;
    }

    private void onCancelClicked(Object unused) throws Exception {
        if (printCheckStartTime == 0) {
            printCheckStartTime = System.currentTimeMillis();
            onBackPressed();
            getOrCreateMessageHandler().postDelayed(this::clearDebounce, 1000L);
        }
    }

    private void clearDebounce() {
        printCheckStartTime = 0;
    }

    @Override
    public void onBackPressed() {
        // Every exit posts CANCEL_SEND_ACTION, including back presses after a successful OK.
        EventBus.getDefault().post(new String[]{CANCEL_SEND_ACTION});
        super.onBackPressed();
        // Requests a garbage collection, because large bitmaps become unreachable once the
        // activity is gone.
        System.gc();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Posted to drawView so the redraw runs on the UI thread after the view is laid out again.
        binding.drawView.post(this::lockCanvas);
    }

    private void lockCanvas() {
        binding.drawView.redraw(true);
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press on the eraser asks for confirmation before clearing the whole canvas.
        if (v.getId() == R.id.print_tuya_eraser_img) {
            final DialogHelper dialogHelper = new DialogHelper(activity);
            dialogHelper.showConfirmDialog("", getString(R.string.bt_draw_clear_tv),
                    getString(R.string.string_ok), view -> {
                        binding.drawView.clear();
                        dialogHelper.dismissDialogs();
                    }, getString(R.string.string_cancel), view -> dialogHelper.dismissDialogs(), false);
        }
        // Returns true for every view, so any long press is consumed and no click follows it.
        return true;
    }

    @Override
    public void initView() {
        // Starts with black ink and an unlocked canvas, so drawing is possible right away.
        applyStrokeColor(Color.BLACK);
        binding.drawView.setLocked(false);
        // Width and height are zero until layout, so the canvas size is read in a posted runnable.
        binding.drawView.post(this::syncCanvasSize);
        binding.eraserImage.setOnLongClickListener(this);
        binding.penGroup.setOnCheckedChangeListener(this);
    }

    private void syncCanvasSize() {
        binding.drawView.setBtDrawCanvasWh(binding.drawView.getWidth(), binding.drawView.getHeight());
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        switch (checkedId) {
            case R.id.print_tuya_fun1:
                penJustSelected = true;
                // Eraser mode carries across a pen switch: if the pen eraser (5) is active,
                // choosing the marker gives the marker eraser (6) instead of plain marker (4).
                if (5 == binding.drawView.getmStrokeType()) {
                    binding.drawView.setStrokeType(6, false);
                } else {
                    binding.drawView.setStrokeType(4, false);
                }
                break;
            case R.id.print_tuya_fun2:
                penJustSelected = true;
                // Mirrors the marker case, so marker eraser 6 becomes pen eraser 5.
                if (6 == binding.drawView.getmStrokeType()) {
                    binding.drawView.setStrokeType(5, false);
                } else {
                    binding.drawView.setStrokeType(1, false);
                }
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public CtbgTuYaBinding createBinding() {
        return CtbgTuYaBinding.inflate(getLayoutInflater());
    }

    /**
     * The picture to edit is posted sticky by the screen that opened this one, and taken off the
     * bus here; MAIN_ORDERED delivers it after onCreate when it is waiting at registration.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED, sticky = true)
    public void onEventMainThread(final Bitmap bitmap) {
        // Removing the sticky event keeps the same picture from being delivered again on a later
        // registration.
        EventBus.getDefault().removeStickyEvent(bitmap);
        // Consumes the skip flag once, so only the first Bitmap after OK is ignored.
        if (isSkip) {
            isSkip = false;
            return;
        }
        if (bitmap != null) {
            // Posted to drawView so the bitmap is set only after the view is ready.
            binding.drawView.post(() -> setEditBitmapCopy(bitmap));
        }
    }

    private void setEditBitmapCopy(Bitmap bitmap) {
        // Draws on a new mutable ARGB_8888 copy, so the sender's Bitmap is not changed by editing.
        final Bitmap copy = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        binding.drawView.setEditBitmap(copy);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(final int[] arr) {
        // arr[0] selects which setting changed and arr[1] carries its value; unknown codes are
        // ignored.
        if (arr[0] == DrawAddColorHSVActivity.RESULT_PEN_COLOR) {
            applyStrokeColor(arr[1]);
        } else if (arr[0] == DrawPenSetActivity.RESULT_PEN_ALPHA) {
            binding.drawView.setMarkePenAlpha(arr[1]);
        } else if (arr[0] == DrawPenSetActivity.RESULT_PEN_SIZE) {
            // The new size goes to the current stroke type; for example, while the marker eraser
            // (6) is active, only that eraser's size changes.
            binding.drawView.setStrokeSize(arr[1], binding.drawView.getmStrokeType());
        }
    }

    private void applyStrokeColor(int color) {
        binding.drawView.setStrokeColor(color);
    }
}
