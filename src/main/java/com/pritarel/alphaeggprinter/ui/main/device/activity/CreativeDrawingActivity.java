/*
 * Builds a printable picture from movable stickers on a scrollable canvas, then saves it or sends
 * it to the printer screens. Text and image stickers are added to a frame inside the canvas.
 * Images come from the picker result, the material and doodle screens over EventBus, or an image
 * shared in through ACTION_SEND. The canvas also takes background template layers chosen on
 * another screen. currentSticker is the single selected sticker, and every formatting panel acts
 * on it only when it is a text sticker. captureCanvas renders the canvas for both saving and
 * printing. Printing posts a check request and, from the reply or a timeout, opens print settings
 * or printer connection with the bitmap in PrintBitmapHolder. printCheckStartTime is zero when
 * idle and gates the save and print buttons against repeated taps.
 */
package com.pritarel.alphaeggprinter.ui.main.device.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.commons.base.TopActivityHolder;
import com.pritarel.alphaeggprinter.glide.GlideImageLoader;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.ui.printer.edit.CtbgTuYaActivity;
import com.pritarel.alphaeggprinter.ui.printer.treasurebox.adapter.TextSizeAdapter;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.util.DensityUtils;
import com.pritarel.alphaeggprinter.util.FileNameUtils;
import com.pritarel.alphaeggprinter.util.FileUtils;
import com.pritarel.alphaeggprinter.util.ImagePickerHelper;
import com.pritarel.alphaeggprinter.util.KeyboardHelper;
import com.pritarel.alphaeggprinter.util.ScreenUtil;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.widget.dialog.BottomInputDialog;
import com.pritarel.alphaeggprinter.widget.printeredit.CtImageView;
import com.pritarel.alphaeggprinter.widget.printeredit.CtStickerView;
import com.pritarel.alphaeggprinter.widget.printeredit.CtTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.CreativeDrawingBinding;

/**
 * 创意绘图
 */
public class CreativeDrawingActivity extends BaseActivity<CreativeDrawingBinding> implements View.OnDragListener {

    /**
     * The sticker now in edit mode, or null when none is selected; the underline, align, font,
     * indent and spacing handlers change it only when it is a CtTextView.
     */
    private CtStickerView currentSticker;
    /**
     * The text input sheet from showTextInputDialog; it is dismissed whenever the soft keyboard
     * hides.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Action, type and Uri of the launching intent, written to the state bundle in
     * onSaveInstanceState so handleIntent can read them again after the activity is recreated.
     */
    private String intentAction;
    private String intentType;
    /**
     * Template layers from READY_SEND_CTBG_PIC: the top one becomes the frame background and the
     * middle and bottom ones load into their image views.
     */
    private String topPicUrl;
    private String midPicUrl;
    private String bottomPicUrl;
    private Uri sharedImageUri;
    /**
     * These flags decide whether the word and align tool icons show their selected image, through
     * updateWordIcon and updateAlignIcon.
     */
    private boolean fontSizeAboveMin = false;
    private boolean wordSpaceOn = false;
    private boolean alignCenter = false;
    private boolean indentOn = false;
    private boolean lineSpacingOn = false;
    /**
     * Built on first use in startShake and reused, then dropped by clearShakeAnimation.
     */
    private TranslateAnimation shakeAnimation;
    private TextSizeAdapter lineSpacingAdapter;
    /**
     * Labels for the line spacing list; the tapped position, not the label, sets the spacing
     * multiplier.
     */
    private List<String> lineSpacingItems = new ArrayList<>();
    /**
     * Image paths queued for addPendingImages; replaced on each picker result and cleared in
     * onPendingImagesDone once all are added.
     */
    private ArrayList<String> pendingImagePaths = new ArrayList<>();
    /**
     * Set by the doodle event so only the next Bitmap event is turned into a sticker; the Bitmap
     * handler clears it again.
     */
    private boolean awaitingTuyaPic = false;
    /**
     * When true, the next onFontSizeChanged call returns early, so mirroring a sticker's size on
     * the bar does not write it back.
     */
    private boolean skipFontSizeUpdate = false;
    /**
     * Set only when a shared image yields a file path; it picks the 3-second print timeout and
     * lets the String event handler act.
     */
    private boolean hasSharedImage = false;
    /**
     * Caret position worked out in onTextChanged and restored in afterTextChanged.
     */
    private int textInputLength = 0;
    /**
     * Set by a check reply (unless skipped), which stops onPrintCheckTimeout from opening the
     * connect screen and mutes the String event handler.
     */
    private boolean printFlowBlocked = false;
    /**
     * Set when the timeout path opens printer connection; exiting or destroying then posts
     * DO_PRINT_FINISH_EXIT once and clears it.
     */
    private boolean printPendingExit = false;
    private boolean printCheckPassed = false;
    /**
     * When true, a check reply leaves printFlowBlocked false and the timeout path does nothing
     * besides reopening the button gate.
     */
    private boolean printCheckSkipped = false;
    /**
     * Cap on sticker text: at this length the counter turns red and shakes, and the sticker gets
     * only the first 500 characters.
     */
    public static final int MAX_TEXT_LENGTH = 500;

    @Override
    protected boolean useLightStatusBar() { return true; }

    /**
     * Creates lineSpacingAdapter through initLineSpacingList; bindListeners sets a listener on
     * that adapter, so it has to exist by then.
     */
    @Override
    public void initView() {
        registerEventBus = true;
        hideSoftKeyboard();
        binding.ivBottomPic.setEnabled(false);
        binding.ivMidPic.setEnabled(false);
        initLineSpacingList();
    }

    @Override
    public CreativeDrawingBinding createBinding() { return CreativeDrawingBinding.inflate(getLayoutInflater()); }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @SuppressLint("CheckResult")
    @Override
    public void bindListeners() {
        throttleClicksById(R.id.iv_creative_drawing_back).subscribe(o -> onBackPressed());
        throttleClicksById(R.id.rl_creative_drawing).subscribe(o -> clearCurrentSticker());
        throttleClicksById(R.id.fl_creative_drawing).subscribe(o -> clearCurrentSticker());
        // Clear-all asks for confirmation first; onClearAllConfirm removes every sticker and
        // template layer.
        throttleClicksById(R.id.rb_creative_drawing_functions1).subscribe(o ->
                getDialogHelper().showConfirmDialog("", getString(R.string.rg_functions_1_msg),
                        getString(R.string.rg_functions_1_pos_txt), v -> onClearAllConfirm(v),
                        getString(R.string.rg_functions_1_neg_txt), v -> onClearCancel(v), Boolean.FALSE));
        throttleClicksById(R.id.rb_creative_drawing_functions2).subscribe(o -> openActivity(CtbgActivity.class));
        // Picked images come back to onActivityResult under request code 6002.
        throttleClicksById(R.id.rb_creative_drawing_functions3).subscribe(o -> ImagePickerHelper.pickImages(activity, true));
        throttleClicksById(R.id.rb_creative_drawing_functions4).subscribe(o -> openActivity(CtMaterialActivity.class));
        throttleClicksById(R.id.rb_creative_drawing_functions5).subscribe(o -> {
            // The selection is dropped before the doodle screen opens; its result arrives as
            // READY_SEND_TUYA_PIC followed by a Bitmap event.
            clearCurrentSticker();
            openActivity(CtbgTuYaActivity.class);
        });
        throttleClicksById(R.id.rb_creative_drawing_functions6).subscribe(o -> addNewTextSticker());
        // Save runs only when the gate is idle, marks it busy, and reopens it one second after a
        // successful save.
        throttleClicksById(R.id.iv_creative_drawing_save).subscribe(o -> {
            if (printCheckStartTime == 0) {
                printCheckStartTime = System.currentTimeMillis();
                Bitmap mergedBitmap = captureCanvas();
                if (mergedBitmap == null) {
                    showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
                    return;
                }
                String fileName = BitmapUtils.saveBitmap(context, BitmapUtils.createFileName(), mergedBitmap);
                // The saved file name goes out as a two-element event keyed "PIC_main.add" for
                // whichever subscriber lists saved pictures.
                EventBus.getDefault().post(new String[]{"PIC_main.add", fileName});
                showTipDialog(activity, getString(R.string.pt_ft_edit_save_hint));
                getOrCreateMessageHandler().postDelayed(() -> printCheckStartTime = 0, 1000);
            }
        });
        // Print resets the reply flags and posts a check request; the reply arrives in
        // onEventMainThread(String[]).
        throttleClicksById(R.id.iv_creative_drawing_print).subscribe(o -> {
            if (printCheckStartTime == 0) {
                printCheckStartTime = System.currentTimeMillis();
                printFlowBlocked = false;
                printCheckPassed = false;
                EventBus.getDefault().post("VSON_BLE_DO_PRINT_CHECK");
                // With a shared image the code waits 3 seconds and then acts on its own in
                // onPrintCheckTimeout if no reply came; otherwise it only reopens the gate after
                // one second.
                if (hasSharedImage) {
                    getOrCreateMessageHandler().postDelayed(() -> onPrintCheckTimeout(), 3000);
                } else {
                    getOrCreateMessageHandler().postDelayed(() -> resetClickTime(), 1000);
                }
            }
        });

        ScreenUtil.initWindow(getWindow());
        KeyboardHelper.with(activity).setListener(new KeyboardHelper.KeyboardListener() {
            @Override
            public void onKeyboardShown() {
                // Showing the keyboard hides the formatting bar so the two don't overlap.
                if (binding != null && binding.llExpandBar != null) {
                    binding.llExpandBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onKeyboardHidden() {
                if (bottomSheetDialog != null) {
                    bottomSheetDialog.dismiss();
                }
            }
        });

        binding.ivExpandBarClose.setOnClickListener(v -> hideWidgets(v));

        binding.ivTextWord.setOnClickListener(this::onWordToolClick);

        binding.cbBold.setOnCheckedChangeListener(this::onBoldChanged);

        binding.cbItalic.setOnCheckedChangeListener(this::onItalicChanged);

        binding.ivTextUnderline.setOnClickListener(this::onUnderlineToolClick);
        binding.cbStrikethrough.setOnCheckedChangeListener(this::onStrikethroughChanged);

        binding.ivTextAlign.setOnClickListener(this::onAlignToolClick);

        binding.vExpandBarMask.setOnClickListener(this::onDismissPanels);

        binding.ivFontReduce.setOnClickListener(this::onFontSizeDown);
        binding.ivFontAdd.setOnClickListener(this::onFontSizeUp);
        // Font size changes reported by the progress bar go through onFontSizeChanged.
        binding.pbFontSize.setNumChangeListener(value -> onFontSizeChanged(value));
        binding.rgUnderline.setOnCheckedChangeListener((group, checkedId) -> onUnderlineChanged(group, checkedId));

        binding.rgAlign.setOnCheckedChangeListener((group, checkedId) -> onAlignChanged(group, checkedId));

        binding.ivIndentLeft.setOnClickListener(this::onIndentLeftClick);
        binding.ivIndentRight.setOnClickListener(this::onIndentRightClick);
        lineSpacingAdapter.setListener((view, position, data) -> onLineSpacingSelected(view, position, data));
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Intent handling is delayed 200 ms on the handler rather than run at once.
        getOrCreateMessageHandler().postDelayed(() -> handleIntent(savedInstanceState), 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 6002) {
            if (data != null) {
                // Earlier queued paths are dropped so only this pick is added; with an empty pick,
                // loadPendingImages only scrolls and clears.
                pendingImagePaths.clear();
                List<String> pickedPaths = ImagePickerHelper.getPickedPaths(data);
                if (!isListEmpty(pickedPaths)) {
                    pendingImagePaths.addAll(pickedPaths);
                }
                loadPendingImages();
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        getDialogHelper().showConfirmDialog("",
                getString(R.string.lp_edit_exit_hint_msg),
                getString(R.string.lp_edit_exit_hint_pos_txt),
                v -> onExitConfirm(v),
                getString(R.string.lp_edit_exit_hint_neg_txt),
                v -> onExitCancel(v),
                Boolean.FALSE);
    }

    @Override
    protected void onDestroy() {
        hideSoftKeyboard();
        // The flag is cleared before posting, so this and onExitConfirm together post the
        // finish-exit event at most once.
        if (printPendingExit) {
            printPendingExit = false;
            EventBus.getDefault().post("DO_PRINT_FINISH_EXIT");
        }
        super.onDestroy();
    }

    @Override
    public boolean onDrag(View v, DragEvent event) {
        // No view id is handled, so every drag event returns false and is not consumed.
        switch (v.getId()) {

        }
        return false;
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 results are checked one by one: 0 is PERMISSION_GRANTED and posts a scan
        // start, while any refusal shows a toast and finishes the activity.
        if (requestCode == 2 && grantResults.length > 0) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == 0) {
                    EventBus.getDefault().post("VSON_BLE_START_SCAN");
                } else {
                    Toast.makeText(context, R.string.connect_bt_refuse_gps_hint, Toast.LENGTH_LONG).show();
                    activity.finish();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // Stored under the keys handleIntent reads back when firstCreate is false.
        outState.putString("action", intentAction);
        outState.putString("type", intentType);
        outState.putParcelable("uri", sharedImageUri);
        super.onSaveInstanceState(outState);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String[] event) {
        switch (event[0]) {
            // Any reply marks the check as answered; only when this screen is on top does it
            // capture the canvas and open print settings with the bitmap in PrintBitmapHolder.
            case "VSON_BLE_DO_PRINT_CHECK_OK":
                printCheckPassed = true;
                printFlowBlocked = !printCheckSkipped;
                if (TopActivityHolder.getInstance().getActivityName().equals(tag)) {
                    Bitmap printBitmap = captureCanvas();
                    if (printBitmap == null) {
                        showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
                        return;
                    }
                    PrintBitmapHolder.bitmap = printBitmap;
                    openActivity(PrinterPrintSetActivity.class);
                }
                break;
            // A negative reply captures the canvas too, but printBitmap opens printer connection
            // instead, after its own top-screen check.
            case "VSON_BLE_DO_PRINT_CHECK_NG":
                printCheckPassed = true;
                printFlowBlocked = !printCheckSkipped;
                printBitmap();
                break;
            case "READY_SEND_CTBG_PIC":
                // Template "000" means no layers. Otherwise a 6-entry event carries top, middle
                // and bottom URLs at indexes 3 to 5. A 5-entry event has no top layer, so index 3
                // is middle and 4 is bottom. Any other length keeps the previous URLs.
                if ("000".equals(event[1])) {
                    topPicUrl = null;
                    midPicUrl = null;
                    bottomPicUrl = null;
                } else {
                    if (event.length == 6) {
                        topPicUrl = event[3];
                        midPicUrl = event[4];
                        bottomPicUrl = event[5];
                    } else if (event.length == 5) {
                        topPicUrl = null;
                        midPicUrl = event[3];
                        bottomPicUrl = event[4];
                    }
                }

                // Margins of the drawing area depend on the chosen background template
                int topMargin = 0;
                int bottomMargin = 0;
                // Margins are in dp per template id. For example, "011" gives 60 dp on top and 250
                // dp below. An unknown id keeps both at 0.
                switch (event[1]) {
                    case "000":
                        topMargin = DensityUtils.dp2px(context, 10);
                        bottomMargin = DensityUtils.dp2px(context, 10);
                        break;
                    case "001":
                        topMargin = DensityUtils.dp2px(context, 40);
                        bottomMargin = DensityUtils.dp2px(context, 20);
                        break;
                    case "002":
                        topMargin = DensityUtils.dp2px(context, 40);
                        bottomMargin = DensityUtils.dp2px(context, 20);
                        break;
                    case "003":
                        topMargin = DensityUtils.dp2px(context, 40);
                        bottomMargin = DensityUtils.dp2px(context, 40);
                        break;
                    case "004":
                        topMargin = DensityUtils.dp2px(context, 60);
                        bottomMargin = DensityUtils.dp2px(context, 30);
                        break;
                    case "005":
                        topMargin = DensityUtils.dp2px(context, 40);
                        bottomMargin = DensityUtils.dp2px(context, 40);
                        break;
                    case "006":
                        topMargin = DensityUtils.dp2px(context, 10);
                        bottomMargin = DensityUtils.dp2px(context, 20);
                        break;
                    case "007":
                        topMargin = DensityUtils.dp2px(context, 10);
                        bottomMargin = DensityUtils.dp2px(context, 70);
                        break;
                    case "008":
                        topMargin = DensityUtils.dp2px(context, 80);
                        bottomMargin = DensityUtils.dp2px(context, 40);
                        break;
                    case "009":
                        topMargin = DensityUtils.dp2px(context, 62);
                        bottomMargin = DensityUtils.dp2px(context, 30);
                        break;
                    case "010":
                        topMargin = DensityUtils.dp2px(context, 52);
                        bottomMargin = DensityUtils.dp2px(context, 20);
                        break;
                    case "011":
                        topMargin = DensityUtils.dp2px(context, 60);
                        bottomMargin = DensityUtils.dp2px(context, 250);
                        break;
                    default:
                        break;
                }

                // The cast assumes the frame's parent is a RelativeLayout.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) binding.flCreativeDrawing.getLayoutParams();
                layoutParams.setMargins(0, topMargin, 0, bottomMargin);
                binding.flCreativeDrawing.setLayoutParams(layoutParams);

                if (!TextUtils.isEmpty(bottomPicUrl)) {
                    // Middle and bottom layers are scaled to the frame's current width; an empty
                    // URL clears the image instead.
                    GlideImageLoader.loadScaledBitmap(context, bottomPicUrl, binding.ivBottomPic, binding.flCreativeDrawing.getWidth());
                } else {
                    binding.ivBottomPic.setImageBitmap(null);
                }
                if (!TextUtils.isEmpty(midPicUrl)) {
                    GlideImageLoader.loadScaledBitmap(context, midPicUrl, binding.ivMidPic, binding.flCreativeDrawing.getWidth());
                } else {
                    binding.ivMidPic.setImageBitmap(null);
                }

                if (!TextUtils.isEmpty(topPicUrl)) {
                    // The top layer becomes the frame's own background, or the background is
                    // removed when it is empty.
                    GlideImageLoader.loadBackground(context, topPicUrl, binding.flCreativeDrawing);
                } else {
                    binding.flCreativeDrawing.setBackground(null);
                }

                break;
            case "READY_SEND_CT_MATERIAL_PIC":
                // The material image loads asynchronously and becomes a sticker once Glide
                // delivers the bitmap.
                GlideImageLoader.loadImage(context, event[1], new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        addBitmapSticker(resource);
                    }
                });
                break;
            case "com.pritarel.alphaeggprinter.activity.Printer.erroredit.PrintTuYaActivity.READY_SEND_TUYA_PIC":
                // The doodle bitmap follows as a separate Bitmap event
                awaitingTuyaPic = true;
            case "Constant.BT_STATE_ON":
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Bitmap bitmap) {
        // Bitmaps arrive here only after the doodle event; clearing the flag first means one
        // doodle event adds at most one sticker.
        if (bitmap != null && awaitingTuyaPic) {
            awaitingTuyaPic = false;
            if (binding.flCreativeDrawing != null) {
                // Posted to the frame so the sticker is added on a later pass of the main loop.
                binding.flCreativeDrawing.post(() -> addBitmapSticker(bitmap));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        // Ignored unless the screen was opened with a shared image and no check reply has blocked
        // the flow.
        if (!hasSharedImage || printFlowBlocked) {
            return;
        }
        switch (event) {
            case "com.pritarel.alphaeggprinter.ui.fragment.MainActivity.BT_DIS_CONN":
                showTipDialog(activity, getString(R.string.bt_draw_disconn_device_hint));
                break;
            case "DO_PRINT_FINISH_EXIT":
                // Finishing here also ends the whole process with System.exit after announcing
                // that no more data is expected.
                EventBus.getDefault().post("VSON_BLE_NO_RECEIVE");
                finish();
                System.exit(0);
                break;
        }
    }

    /**
     * Clears the selection first so the sticker leaves edit mode before drawing. The canvas width
     * and its bottom edge set the bitmap size. A white fill goes under the drawn views. The posted
     * scroll runs later, not before this capture. For a 1080-wide canvas whose bottom is at 2400,
     * the ARGB_8888 bitmap takes 1080 × 2400 × 4 = 10,368,000 bytes, and the final copy is made
     * from the same full region.
     */
    public Bitmap captureCanvas() {
        binding.svCreativeDrawing.post(() -> scrollCanvasToBottom());
        clearCurrentSticker();
        int canvasBottom = binding.rlCreativeDrawing.getBottom();
        Bitmap targetBmp;
        targetBmp = Bitmap.createBitmap(binding.rlCreativeDrawing.getWidth(), canvasBottom, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBmp);
        BitmapUtils.prepareCanvas(canvas);
        canvas.drawColor(Color.WHITE);
        binding.rlCreativeDrawing.draw(canvas);
        return Bitmap.createBitmap(targetBmp, 0, 0, targetBmp.getWidth(), canvasBottom);
    }

    /**
     * Width is 80 % of the screen, and 120 dp goes to buildLayoutParams as the bottom margin.
     * Focus is delayed 100 ms so the view is attached before it takes edit focus.
     */
    public void addNewTextSticker() {
        CtTextView newSticker = new CtTextView(context);
        newSticker.setOnViewClickListener(v -> onTextStickerSelected(newSticker, v));
        newSticker.setOnViewDoubleClickListener(v -> onTextDoubleClick(newSticker, v));
        newSticker.setRootView(binding.svCreativeDrawing);
        FrameLayout.LayoutParams params = buildLayoutParams((int) (ScreenUtil.getScreenWidth(context) * 0.8), DensityUtils.dp2px(activity, 120));
        binding.flCreativeDrawing.addView(newSticker, params);
        binding.svCreativeDrawing.postDelayed(() -> focusTextSticker(newSticker), 100);
    }

    private void addBitmapSticker(Bitmap bitmap) {
        clearCurrentSticker();
        addImageSticker(null, bitmap);
        binding.svCreativeDrawing.postDelayed(() -> scrollToBottomNow(), 100);
    }

    // Places a new sticker below the lowest existing one
    private FrameLayout.LayoutParams buildLayoutParams(int widthPx, int heightBottom) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(widthPx, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        Rect rect = new Rect();
        int maxTop = 0;
        int childBottom = 0;
        for (int i = 0; i < binding.flCreativeDrawing.getChildCount(); i++) {
            binding.flCreativeDrawing.getChildAt(i).getHitRect(rect);
            childBottom = binding.flCreativeDrawing.getChildAt(i).getBottom();
            if (childBottom > maxTop) {
                maxTop = childBottom;
            }
        }
        params.topMargin = maxTop + DensityUtils.dp2px(activity, 5);
        if (heightBottom > 0) {
            params.bottomMargin = heightBottom;
        }
        return params;
    }

    private void focusTextSticker(CtTextView sticker) {
        // The new sticker takes focus, the old selection leaves edit mode, and the view scrolls to
        // the canvas bottom where the sticker was placed.
        sticker.requestEditFocus();
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
        }
        currentSticker = sticker;
        binding.svCreativeDrawing.scrollTo(0, binding.rlCreativeDrawing.getBottom());
    }

    private void clearCurrentSticker() {
        if (currentSticker != null) {
            currentSticker.setInEdit(false);
            currentSticker = null;
        }
    }



    /**
     * A path is decoded at 80 % of the frame width, and a bitmap is scaled to that width with its
     * aspect kept. For example, a 1000 px frame gives widthPx 800, and a 400×300 bitmap scales to
     * 800×600. bottomOffset is then 800 − 600 = 200. If decoding returns null, heightPx stays 100
     * and bottomOffset becomes 700. The view is attached through a handler post, since this can
     * run on the worker from addPendingImages.
     */
    private void addImageSticker(String path, Bitmap bitmap) {
        int widthPx = (int) (binding.flCreativeDrawing.getWidth() * 0.8f);
        CtImageView imageSticker = new CtImageView(context);
        imageSticker.setOnViewClickListener(v -> onImageStickerSelected(imageSticker, v));
        imageSticker.setRootView(binding.svCreativeDrawing);
        int heightPx = 100;
        Bitmap selectedBitmap;
        if (!TextUtils.isEmpty(path)) {
            selectedBitmap = BitmapUtils.decodeScaledBitmap(path, widthPx);
        } else {
            selectedBitmap = Bitmap.createScaledBitmap(bitmap, widthPx,
                    bitmap.getHeight() * widthPx / bitmap.getWidth(), true);
        }
        if (selectedBitmap != null) {
            imageSticker.setOriginalBitmap(selectedBitmap);
            heightPx = selectedBitmap.getHeight();
        }
        int bottomOffset = widthPx > heightPx ? widthPx - heightPx : 0;
        getOrCreateMessageHandler().post(() -> addImageView(imageSticker, widthPx, bottomOffset));
    }

    private void addImageView(CtImageView imageSticker, int widthPx, int heightBottom) {
        // The sticker view is 80 px wider than its bitmap.
        FrameLayout.LayoutParams params = buildLayoutParams(widthPx + 80, heightBottom);
        binding.flCreativeDrawing.addView(imageSticker, params);
    }

    private void addPendingImages() {
        // Runs on a ThreadUtils worker. The 200 ms pause spaces out the posted adds, so each
        // buildLayoutParams can measure the earlier stickers and stack the next one below them.
        for (int i = 0; i < pendingImagePaths.size(); i++) {
            String imagePath = pendingImagePaths.get(i);
            addImageSticker(imagePath, null);
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Runs after the loop, so the scroll and queue clear happen once every add has been
        // posted.
        binding.svCreativeDrawing.post(() -> onPendingImagesDone());
    }

    private void loadPendingImages() {
        clearCurrentSticker();
        ThreadUtils.execute(() -> addPendingImages());
    }

    private void scrollCanvasToBottom() {
        binding.svCreativeDrawing.scrollTo(0, binding.rlCreativeDrawing.getBottom());
    }

    private void scrollToBottomNow() {
        binding.svCreativeDrawing.scrollTo(0, binding.rlCreativeDrawing.getBottom());
    }

    private void onTextStickerSelected(CtTextView targetSticker, CtStickerView actionView) {
        // The previous sticker leaves edit mode only if it is a different view, so tapping the
        // selected sticker again keeps it in edit.
        if (currentSticker != null && actionView != currentSticker) {
            currentSticker.setInEdit(false);
        }
        targetSticker.enterEdit();
        currentSticker = targetSticker;
    }

    private void onTextDoubleClick(CtTextView targetSticker, CtStickerView actionView) {
        // A double tap opens the text input sheet for that sticker.
        showTextInputDialog(targetSticker);
    }

    private void onImageStickerSelected(CtImageView imageSticker, CtStickerView actionView) {
        if (currentSticker != null && actionView != currentSticker) {
            currentSticker.setInEdit(false);
        }
        imageSticker.enterEdit();
        currentSticker = imageSticker;
    }

    private void hideAllPanels() {
        activity.hideSoftKeyboard();
        binding.llWordPanel.setVisibility(View.GONE);
        binding.llUnderlinePanel.setVisibility(View.GONE);
        binding.llAlignPanel.setVisibility(View.GONE);
    }

    private void onFontSizeDown(View view) {
        int progressValue = binding.pbFontSize.getProgress();
        // Steps the bar by one, bounded by 0 and the bar's maximum.
        if (progressValue > 0) {
            binding.pbFontSize.setProgress(Math.max(progressValue - 1, 0));
        }
    }

    private void onFontSizeUp(View view) {
        int progressValue = binding.pbFontSize.getProgress();
        if (progressValue < binding.pbFontSize.getMax()) {
            binding.pbFontSize.setProgress(Math.min(progressValue + 1, binding.pbFontSize.getMax()));
        }
    }

    private void updateWordIcon() {
        // Non-short-circuit OR; either flag makes the word icon show as selected.
        boolean hasActive = fontSizeAboveMin | wordSpaceOn;
        Drawable icon = ContextCompat.getDrawable(activity, hasActive ? R.mipmap.ic_box_text_word_selected : R.mipmap.ic_box_text_word_normal);
        binding.ivTextWord.setImageDrawable(icon);
    }

    private void updateAlignIcon() {
        boolean hasActive = alignCenter | indentOn | lineSpacingOn;
        Drawable icon = ContextCompat.getDrawable(activity, hasActive ? R.mipmap.ic_box_text_align_selected : R.mipmap.ic_box_text_align_normal);
        binding.ivTextAlign.setImageDrawable(icon);
    }

    private void printBitmap() {
        // Does nothing unless this activity is on top, so an instance in the background does not
        // open a second print flow.
        if (!TopActivityHolder.getInstance().getActivityName().equals(tag)) {
            return;
        }
        Bitmap printBitmap = captureCanvas();
        if (printBitmap == null) {
            showTipDialog(activity, getString(R.string.connect_printer_pic_null_hint));
            return;
        }
        PrintBitmapHolder.bitmap = printBitmap;
        openActivity(ConnectPrinterActivity.class);
    }

    // No print check reply arrived in time: go on to connecting a printer
    private void onPrintCheckTimeout() {
        // Runs 3 s after a print tap with a shared image. If no reply blocked the flow, it marks
        // printPendingExit and opens printer connection. Either way the button gate reopens,
        // unless the activity is finishing.
        if (activity != null && !activity.isFinishing()) {
            if (!printFlowBlocked && !printCheckSkipped) {
                printPendingExit = true;
                printBitmap();
                printFlowBlocked = false;
            }
            printCheckStartTime = 0;
        }
    }

    private void resetClickTime() {
        if (activity != null && !activity.isFinishing()) {
            printCheckStartTime = 0;
        }
    }

    private void onExitConfirm(View view) {
        dismissDialogs();
        // Tells the print flow to finish and exit, but only when this screen started the connect
        // step through the timeout.
        if (printPendingExit) {
            printPendingExit = false;
            EventBus.getDefault().post("DO_PRINT_FINISH_EXIT");
        }
        hideSoftKeyboard();
        finish();
    }

    private void onExitCancel(View view) {
        dismissDialogs();
    }

    private void onPendingImagesDone() {
        binding.svCreativeDrawing.scrollTo(0, binding.rlCreativeDrawing.getBottom());
        pendingImagePaths.clear();
    }

    // Loads an image shared to this activity through ACTION_SEND
    private void handleIntent(Bundle savedInstanceState) {
        // On first creation the values come from the launching intent; after recreation they come
        // from the bundle saved in onSaveInstanceState.
        if (firstCreate) { Intent intent = getIntent();
            if (intent != null) {
                intentAction = intent.getAction();
                intentType = intent.getType();
                sharedImageUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
        } else {
            intentAction = savedInstanceState.getString("action");
            intentType = savedInstanceState.getString("type");
            sharedImageUri = savedInstanceState.getParcelable("uri");
        }
        // Only an ACTION_SEND with an image MIME type is handled; other intents leave the canvas
        // empty.
        if (Intent.ACTION_SEND.equals(intentAction) && intentType != null) {
            if (intentType.startsWith("image/")) {
                String picPath;
                // On Android 10+ with scoped storage, the shared content is copied into a file
                // under Pictures and the Uri is replaced by that file's Uri (none when the copy
                // fails), so getPath can return a path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Environment.isExternalStorageLegacy()) {
                    String uriPath = FileNameUtils.getUriPath(sharedImageUri);
                    String fileName = uriPath.substring(uriPath.lastIndexOf("/") + 1);
                    File file = FileUtils.copyUriToFile(sharedImageUri, Environment.DIRECTORY_PICTURES, fileName, activity);
                    sharedImageUri = file == null ? null : Uri.fromFile(file);
                }
                // An empty or null path queues nothing and leaves hasSharedImage false, so
                // printing keeps the plain one-second gate.
                picPath = FileUtils.getPathFromUri(activity, sharedImageUri);
                if (!TextUtils.isEmpty(picPath)) {
                    pendingImagePaths.add(picPath);
                    loadPendingImages();
                    hasSharedImage = true;
                }
            }
        }
    }

    private void initLineSpacingList() {
        // Built-in spacing labels come from a string array resource and are shown as a horizontal
        // list.
        List<String> builtInItems = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.text_edit_line_spacing)));
        lineSpacingItems.addAll(builtInItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        binding.rvLineSpacing.setLayoutManager(linearLayoutManager);
        lineSpacingAdapter = new TextSizeAdapter();
        lineSpacingAdapter.setData(lineSpacingItems);
        binding.rvLineSpacing.setAdapter(lineSpacingAdapter);
    }

    private void onUnderlineChanged(RadioGroup view, int checkedId) {
        // checkedId is −1 when the group is cleared, which removes the underline. The icon shows
        // selected only when one of the three styles is checked.
        boolean hasUnderline = false; switch (checkedId) {
            case R.id.rb_conventional_expand_bar_underline_solid:
                if (binding.rbUnderlineSolid.isChecked()) {
                    hasUnderline = true;
                    if (currentSticker != null && currentSticker instanceof CtTextView) {
                        ((CtTextView) currentSticker).setUnderlineSolid();
                    }
                }
                break;
            case R.id.rb_conventional_expand_bar_underline_dotted:
                if (binding.rbUnderlineDotted.isChecked()) {
                    hasUnderline = true;
                    if (currentSticker != null && currentSticker instanceof CtTextView) {
                        ((CtTextView) currentSticker).setUnderlineDotted();
                    }
                }
                break;
            case R.id.rb_conventional_expand_bar_underline_wavy:
                if (binding.rbUnderlineWavy.isChecked()) {
                    hasUnderline = true; if (currentSticker != null && currentSticker instanceof CtTextView) {
                        ((CtTextView) currentSticker).setUnderlineWavy();
                    }
                }
                break;
            case -1:
                if (currentSticker != null && currentSticker instanceof CtTextView) {
                    ((CtTextView) currentSticker).cancelUnderline();
                }
                break;
        } Drawable icon = ContextCompat.getDrawable(activity, hasUnderline ? R.mipmap.ic_box_text_underline_selected : R.mipmap.ic_box_text_underline_normal);
        binding.ivTextUnderline.setImageDrawable(icon);
    }


    private void onAlignChanged(RadioGroup view, int checkedId) {
        // Left clears alignCenter, while center and right both set it, so any non-left choice
        // lights the align icon.
        int gravity = Gravity.START;
        switch (checkedId) {
            case R.id.rb_conventional_expand_bar_align_left:
                alignCenter = false;
                gravity = Gravity.START;
                break;
            case R.id.rb_conventional_expand_bar_align_center:
                alignCenter = true;
                gravity = Gravity.CENTER;
                break;
            case R.id.rb_conventional_expand_bar_align_right:
                alignCenter = true;
                gravity = Gravity.END;
                break;
        }
        if (currentSticker != null && currentSticker instanceof CtTextView) {
            ((CtTextView) currentSticker).setGravity(gravity);
        }
        updateAlignIcon();
    }

    /**
     * Moves the view 80 px left and back in 100 ms steps. A repeat count of 3 with REVERSE plays
     * four passes. The animation is built once and restarted on each call.
     */
    private void startShake(View target) {
        if (shakeAnimation == null) {
            shakeAnimation = new TranslateAnimation(0, -80, 0, 0);
            shakeAnimation.setInterpolator(new OvershootInterpolator());
            shakeAnimation.setDuration(100);
            shakeAnimation.setRepeatCount(3);
            shakeAnimation.setRepeatMode(Animation.REVERSE);
        }
        if (target != null) {
            target.clearAnimation();
            target.startAnimation(shakeAnimation);
        }
    }

    /**
     * Stops any running shake and drops the animation, so the next startShake builds it again.
     */
    private void clearShakeAnimation(View target) {
        if (target != null) {
            target.clearAnimation();
        }
        if (shakeAnimation != null) {
            shakeAnimation.cancel();
            shakeAnimation = null;
        }
    }

    /**
     * Each call builds a new sheet and stores it in bottomSheetDialog. The input starts with the
     * sticker's trimmed text and the caret at its end.
     */
    private void showTextInputDialog(CtTextView sticker) {
        if (sticker == null) {
            return;
        }
        bottomSheetDialog = new BottomInputDialog(this, R.style.BottomInputDialogStyle);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_creative_input, null);
        final EditText input = dialogView.findViewById(R.id.et_sticker_txt_input);
        final TextView counter = dialogView.findViewById(R.id.tv_sticker_txt_input_num);
        ImageView ttfToggle = dialogView.findViewById(R.id.iv_sticker_txt_input_ttf);

        String currentText = sticker.getText().toString().trim();
        input.setText(currentText);
        input.setSelection(currentText.length());
        ttfToggle.setOnClickListener(v -> onTextModeSelected(v));
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // start + count is the caret after the edit. Typing one character at position 5
                // gives 5 + 1 = 6.
                textInputLength = start + count;
            }

            @Override
            public void afterTextChanged(Editable s) {
                String newText = s.toString();
                int length = newText.length();
                int colorRes;
                // At 500 or more characters the counter turns red and shakes. The sticker gets
                // only the first 500, while the input field keeps what was typed. A paste that
                // reaches 520 shows "500/500".
                if (length >= MAX_TEXT_LENGTH) {
                    colorRes = R.color.color_E35754;
                    length = 500;
                    newText = newText.substring(0, MAX_TEXT_LENGTH);
                    startShake(counter);
                } else {
                    colorRes = R.color.black1;
                }
                counter.setTextColor(ContextCompat.getColor(activity, colorRes));
                counter.setText(String.format("%s/500", length));
                input.setSelection(textInputLength);
                // Edits go to currentSticker, which selection and focusTextSticker keep up to
                // date.
                if (currentSticker != null && currentSticker instanceof CtTextView) {
                    ((CtTextView) currentSticker).setContentText(newText);
                }
            }
        });
        showKeyboard(input, context);
        bottomSheetDialog.setContentView(dialogView);
        bottomSheetDialog.show();
    }

    /**
     * Closes the input sheet and keyboard and opens the word panel. The bar is set to the
     * sticker's size in sp minus 20, so 36 sp gives progress 16. skipFontSizeUpdate stops that
     * value from being written back to the sticker.
     */
    private void onTextModeSelected(View view) {
        binding.ivTextUnderline.setSelected(false);
        binding.ivTextAlign.setSelected(false);
        binding.llExpandBar.setVisibility(View.VISIBLE);
        binding.llWordPanel.setVisibility(View.VISIBLE);
        if (currentSticker != null && currentSticker instanceof CtTextView) {
            int progress = DensityUtils.px2sp(context, (int) ((CtTextView) currentSticker).getTextSize()) - 20;
            skipFontSizeUpdate = true;
            binding.pbFontSize.setProgress(progress);
        }
        hideSoftKeyboard();
        if (bottomSheetDialog != null) {
            bottomSheetDialog.dismiss();
        }
    }

    private void onClearAllConfirm(View view) {
        // Removes every sticker and all three template layers.
        binding.flCreativeDrawing.removeAllViews();
        binding.flCreativeDrawing.setBackground(null);
        binding.ivBottomPic.setImageBitmap(null);
        binding.ivMidPic.setImageBitmap(null);
        dismissDialogs();
    }

    private void onClearCancel(View view) {
        dismissDialogs();
    }

    private void hideWidgets(View view) {
        binding.vExpandBarMask.setVisibility(View.GONE);
        binding.llExpandBar.setVisibility(View.GONE);
        binding.llWordPanel.setVisibility(View.GONE);
    }

    private void onWordToolClick(View view) {
        // Closes any open panel and the keyboard, deselects the other two tools, then toggles the
        // word panel together with its mask.
        hideAllPanels();
        binding.ivTextUnderline.setSelected(false);
        binding.ivTextAlign.setSelected(false);
        if (binding.ivTextWord.isSelected()) {
            binding.ivTextWord.setSelected(false);
            binding.vExpandBarMask.setVisibility(View.GONE);
            binding.llExpandBar.setVisibility(View.GONE);
            binding.llWordPanel.setVisibility(View.GONE);
        } else {
            binding.vExpandBarMask.setVisibility(View.VISIBLE);
            binding.ivTextWord.setSelected(true);
            binding.llExpandBar.setVisibility(View.VISIBLE);
            binding.llWordPanel.setVisibility(View.VISIBLE);
        }
    }

    private void onBoldChanged(CompoundButton view, boolean isChecked) {
        if (currentSticker != null && currentSticker instanceof CtTextView) {
            if (isChecked) {
                ((CtTextView) currentSticker).setFontBold();
            } else {
                ((CtTextView) currentSticker).cancelFontBold();
            }
        }
    }

    private void onItalicChanged(CompoundButton view, boolean isChecked) {
        if (currentSticker != null && currentSticker instanceof CtTextView) {
            if (isChecked) {
                ((CtTextView) currentSticker).setFontItalic();
            } else {
                ((CtTextView) currentSticker).cancelFontItalic();
            }
        }
    }

    private void onUnderlineToolClick(View view) {
        // Same toggle as the word tool, for the underline panel.
        hideAllPanels();
        binding.ivTextWord.setSelected(false);
        binding.ivTextAlign.setSelected(false);
        if (binding.ivTextUnderline.isSelected()) {
            binding.ivTextUnderline.setSelected(false);
            binding.vExpandBarMask.setVisibility(View.GONE);
            binding.llExpandBar.setVisibility(View.GONE);
            binding.llUnderlinePanel.setVisibility(View.GONE);
        } else {
            binding.vExpandBarMask.setVisibility(View.VISIBLE);
            binding.ivTextUnderline.setSelected(true);
            binding.llExpandBar.setVisibility(View.VISIBLE);
            binding.llUnderlinePanel.setVisibility(View.VISIBLE);
        }
    }

    private void onStrikethroughChanged(CompoundButton view, boolean isChecked) {
        if (currentSticker != null && currentSticker instanceof CtTextView) {
            if (isChecked) {
                ((CtTextView) currentSticker).setStrikethroughLine();
            } else {
                ((CtTextView) currentSticker).cancelStrikethroughLine();
            }
        }
    }

    private void onAlignToolClick(View view) {
        // Same toggle as the word tool, for the align panel.
        hideAllPanels();
        binding.ivTextWord.setSelected(false);
        binding.ivTextUnderline.setSelected(false);
        if (binding.ivTextAlign.isSelected()) {
            binding.ivTextAlign.setSelected(false);
            binding.vExpandBarMask.setVisibility(View.GONE);
            binding.llExpandBar.setVisibility(View.GONE);
            binding.llAlignPanel.setVisibility(View.GONE);
        } else {
            binding.vExpandBarMask.setVisibility(View.VISIBLE);
            binding.ivTextAlign.setSelected(true);
            binding.llExpandBar.setVisibility(View.VISIBLE);
            binding.llAlignPanel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping the mask deselects every tool and hides the bar and the mask.
     */
    private void onDismissPanels(View view) {
        binding.ivTextUnderline.setSelected(false);
        binding.ivTextWord.setSelected(false);
        binding.ivTextAlign.setSelected(false);
        binding.llExpandBar.setVisibility(View.GONE);
        binding.vExpandBarMask.setVisibility(View.GONE);
    }

    private void onFontSizeChanged(int fontSize) {
        // Skips one call after onTextModeSelected mirrored the sticker's size onto the bar.
        if (skipFontSizeUpdate) {
            skipFontSizeUpdate = false;
            return;
        }
        // The reduce icon is active above 20 and the add icon below 100; a size above 20 also
        // lights the word icon.
        binding.ivFontReduce.setImageDrawable(ContextCompat.getDrawable(activity, fontSize > 20 ? R.mipmap.ic_font_reduce_selected : R.mipmap.ic_font_reduce_normal));
        binding.ivFontAdd.setImageDrawable(ContextCompat.getDrawable(activity, fontSize < 100 ? R.mipmap.ic_font_add_selected : R.mipmap.ic_font_add_normal));
        if (currentSticker != null && currentSticker instanceof CtTextView) {
            ((CtTextView) currentSticker).setTextSize(fontSize);
        }
        fontSizeAboveMin = fontSize > 20;
        updateWordIcon();
    }

    private void onLineSpacingSelected(View view, int position, String value) {
        lineSpacingAdapter.setSelectedPosition(position);
        lineSpacingAdapter.notifyDataSetChanged();
        if (currentSticker != null && currentSticker instanceof CtTextView) {
            ((CtTextView) currentSticker).setLineSpacing(position * 0.3f + 1);
        }
        lineSpacingOn = position > 0;
        updateAlignIcon();
    }

    private void onIndentLeftClick(View view) {
        if (currentSticker != null && currentSticker instanceof CtTextView) {
            ((CtTextView) currentSticker).setIndentLeft();
            // Indent is shown as on while the text's left padding is above zero, whichever indent
            // button was pressed.
            indentOn = ((CtTextView) currentSticker).getEtPaddingLeft() > 0;
            updateAlignIcon();
        }
    }

    private void onIndentRightClick(View view) {
        if (currentSticker != null && currentSticker instanceof CtTextView) {
            ((CtTextView) currentSticker).setIndentRight();
            indentOn = ((CtTextView) currentSticker).getEtPaddingLeft() > 0;
            updateAlignIcon();
        }
    }

}
