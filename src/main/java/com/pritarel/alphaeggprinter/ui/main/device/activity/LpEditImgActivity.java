/*
 * Hosts the label image editor. It loads an image from a path, or a white page sized to the edit
 * view, lets the user adjust contrast, brightness and saturation, crop, and add and style text
 * stickers, then saves the result. Colour changes redraw the untouched baseBitmap through one
 * combined ColorMatrix onto the mutable editBitmap on a worker thread, then give editBitmap back
 * to the view on the UI thread. Crop results and other replacement images arrive as Bitmap events
 * on EventBus, and the ignoreNextBitmap and awaitingCropResult flags decide where each one goes.
 * Saving renders the view's edited bitmap, writes it on a worker, announces the path as a String[]
 * event and then opens the works list.
 */
package com.pritarel.alphaeggprinter.ui.main.device.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bigkoo.pickerview.adapter.ArrayWheelAdapter;
import com.contrarywind.view.WheelView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.util.ScreenUtil;
import com.pritarel.alphaeggprinter.util.ThreadUtils;
import com.pritarel.alphaeggprinter.widget.printeredit.LPStickerTextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import databinding.ActivityLpEditImgBinding;

/**
 * 标签编辑器 画板编辑页面
 */
public class LpEditImgActivity extends BaseActivity<ActivityLpEditImgBinding> implements DialogInterface.OnShowListener, DialogInterface.OnDismissListener, ScreenUtil.OnKeyboardVisibilityListener, SeekBar.OnSeekBarChangeListener {
    /**
     * The value equals the literal key read in initData, so the constant and the literal reach the
     * same intent extra.
     */
    public static final String EXTRA_IMAGE_SAVE_PATH_KEY = "EXTRA_IMAGE_SAVE_PATH";//路径key

    private static final int REQUEST_CODE_COLOR = 20004;//选择颜色返回码

    //贴纸文本编辑状态
    private boolean canStickerEditAgain = false;

    //图片编辑参数
    private List<String> typefaceNames = new ArrayList<>();//文字字体
    /**
     * Source image path. An empty or null value makes loadImage build a blank white page instead.
     * It survives recreation under the "filePath" key.
     */
    private String imagePath;
    /**
     * Unmodified source pixels. Every colour adjustment redraws from this bitmap, so a new setting
     * replaces the old one instead of stacking on it.
     */
    private Bitmap baseBitmap = null;
    /**
     * Mutable copy shown by the edit view and drawn into by the colour canvas. Replacing it makes
     * onProgressChanged build a new canvas.
     */
    private Bitmap editBitmap = null;//需要编辑的图片
    private Bitmap alphaBitmap = null;
    private SeekBar seekBarOne;
    private SeekBar seekBarTwo;
    private SeekBar seekBarThree;
    private TextView labelOne;
    private TextView labelTwo;
    private TextView labelThree;
    private DecimalFormat decimalFormat;//创建格式化数据类的实例
    private ColorMatrix saturationMatrix;//饱和度
    private ColorMatrix contrastMatrix;//对比度
    private ColorMatrix brightnessMatrix;//亮度
    /**
     * Reset to identity on every redraw, then filled as saturation, then brightness, then
     * contrast.
     */
    private ColorMatrix combinedMatrix;
    private Canvas canvas;//画布
    /**
     * The editBitmap the canvas was made for, compared by reference to notice when loadImage, the
     * blank page or an incoming Bitmap event has swapped the bitmap.
     */
    private Bitmap canvasBitmap;//画布所画的图片
    private Paint paint;

    //记录文件存储路径
    private String savedImagePath;

    //popup
    private PopupWindow colorPopup;
    private PopupWindow typefacePopup;

    //edit select sticker
    private LPStickerTextView selectedTextSticker;

    private String tempPath;
    /**
     * True from the moment the crop screen opens until the delayed post of editBitmap, so this
     * activity's own Bitmap subscriber drops that post instead of treating it as a new image.
     */
    private boolean ignoreNextBitmap = false;
    /**
     * While true, the next Bitmap event or the crop cancel string goes to applyCropResult instead
     * of replacing the image. Either of them clears it.
     */
    private boolean awaitingCropResult = false;
    /**
     * Last values read from the seek bars. For contrast and saturation, 1 means unchanged.
     * Brightness holds the offset progress minus 128 once its bar moves.
     */
    float contrastValue = 1f;
    float brightnessValue = 1f;
    float saturationValue = 1f;
    /**
     * Set by show() and cleared by hide(). It is read only when placing the colour popup.
     */
    private boolean isShown = false;


    public LpEditImgActivity() {
    }

    /**
     * Negative button of the reload dialog opened by the first function tab.
     */
    private void onDialogCancel(View view) {
        dismissDialogs();
    }

    /**
     * The first function tab asks before reloading. On confirm, onSaveConfirmed rebuilds both
     * bitmaps from imagePath, which drops any colour edits drawn into editBitmap.
     */
    private void onFunctionsOneClick(Object v) throws Exception {
        showEditLayout();
        getDialogHelper().showConfirmDialog("", getString(R.string.rg_functions_1_msg), getString(R.string.rg_functions_1_pos_txt), this::onSaveConfirmed, getString(R.string.rg_functions_1_neg_txt), this::onDialogCancel, false);
    }

    private int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            inSampleSize = Math.round(Math.max((float) width / reqWidth, (float) height / reqHeight));
        }
        return inSampleSize;
    }

    private void onFunctionsTwoClick(Object v) throws Exception {
        showEditLayout();
        this.showColorPopup(this.binding.editView);
    }

    /**
     * Builds the popup and its three seek bars only on first use and then reuses them, so the bars
     * keep their positions between showings. The activity itself is the listener for all three
     * bars.
     */
    private void showColorPopup(View v) {
        if (this.colorPopup == null) {
            this.colorPopup = new PopupWindow();
            View view = LayoutInflater.from(this).inflate(R.layout.pop_lp360_edit_color_sb, null);
            this.colorPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            this.colorPopup.setContentView(view);
            this.seekBarOne = view.findViewById(R.id.sb_le_one);
            this.labelOne = view.findViewById(R.id.tv_le_one_);
            this.seekBarTwo = view.findViewById(R.id.sb_le_two);
            this.labelTwo = view.findViewById(R.id.tv_le_two_);
            this.seekBarThree = view.findViewById(R.id.sb_le_three);
            this.labelThree = view.findViewById(R.id.tv_le_three_);
            this.decimalFormat = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.ENGLISH));
            this.seekBarOne.setOnSeekBarChangeListener(this);
            this.seekBarTwo.setOnSeekBarChangeListener(this);
            this.seekBarThree.setOnSeekBarChangeListener(this);
        }

        this.colorPopup.setTouchable(true);
        // A transparent background together with outside touchable lets a tap outside the popup
        // close it.
        this.colorPopup.setBackgroundDrawable(new ColorDrawable(0));
        this.colorPopup.setOutsideTouchable(true);
        // The popup sits above editLayout and is raised by the navigation bar height while isShown
        // is true.
        if (isShown) {
            this.colorPopup.showAtLocation(v, Gravity.BOTTOM, 0, this.binding.editLayout.getHeight() + ScreenUtil.getNavigationBarHeight(this.activity));
        } else {
            this.colorPopup.showAtLocation(v, Gravity.BOTTOM, 0, this.binding.editLayout.getHeight());
        }
    }

    /**
     * Builds a fresh typeface and size popup on each call, and only when a text sticker is
     * selected. The window is dimmed to half opacity while the popup is open, and
     * onTypefacePopupDismiss restores it.
     */
    private void showTypefacePopup(View v) {
        final DecimalFormat dcmFmt = new DecimalFormat(".0", new DecimalFormatSymbols(Locale.ENGLISH));
        // When the foreground sticker is not a text sticker, the sticker picked earlier stays
        // selected and is the one edited.
        if (this.binding.editView.getmForeSticker() instanceof LPStickerTextView) {
            this.selectedTextSticker = (LPStickerTextView) this.binding.editView.getmForeSticker();
        }

        if (this.selectedTextSticker != null) {
            float textSize = this.selectedTextSticker.getTextSize();
            // Maps text size to bar position with progress = size * 20 - 100, the inverse of the
            // listener below. Size 10 gives 100, size 5 gives 0, and the int cast drops any
            // fraction.
            int progress = (int) (textSize * 20.0F - 100.0F);
            View view = LayoutInflater.from(this.activity).inflate(R.layout.typeface_select_dialog, null);
            this.typefacePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
            setWindowAlpha(this.activity, 0.5F);
            this.typefacePopup.setBackgroundDrawable(new BitmapDrawable());
            this.typefacePopup.setOutsideTouchable(true);
            this.typefacePopup.setFocusable(true);
            this.typefacePopup.setTouchable(true);
            this.typefacePopup.update();
            // Outside touches are consumed here and close the popup.
            this.typefacePopup.setTouchInterceptor(this::onPopupTouch);
            final TextView confirmView = view.findViewById(R.id.tv_confirm);
            final SeekBar textSizeBar = view.findViewById(R.id.sb_text_size);
            final TextView textSizeText = view.findViewById(R.id.tv_text_size);
            WheelView wheelView = view.findViewById(R.id.wv_typeface);
            wheelView.setCyclic(false);
            // Wheel positions index typefaceNames, and onTypefaceSelected uses the same index to
            // fetch the name.
            wheelView.setAdapter(new ArrayWheelAdapter<>(this.typefaceNames));
            wheelView.setOnItemSelectedListener(this::onTypefaceSelected);
            textSizeBar.setProgress(progress);
            textSizeText.setText(dcmFmt.format(textSize));
            textSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Bar 0 gives size 5.0 and bar 100 gives 10.0. Each step adds 0.05, although
                    // the label shows only one decimal place.
                    float textSize = (float) (progress + 100) / 20.0F;
                    textSizeText.setText(dcmFmt.format(textSize));
                    if (selectedTextSticker != null) {
                        selectedTextSticker.setTextSize(textSize);
                    }

                }

                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            confirmView.setOnClickListener(this::onTypefaceConfirmClick);
            this.typefacePopup.setOnDismissListener(this::onTypefacePopupDismiss);
            // Anchored to the screen bottom with no offset, unlike the colour popup, which sits
            // above editLayout.
            this.typefacePopup.showAtLocation(v, Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Leaves only the edit layout visible. Most tab handlers and the exit and done dialogs call it
     * first.
     */
    private void showEditLayout() {
        this.binding.addTextLayout.setVisibility(View.GONE);
        this.binding.mainPanel.setVisibility(View.GONE);
        this.binding.editLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the HSV colour screen, seeded with the selected text sticker's colour or with the
     * primary colour when no sticker is selected. The chosen colour comes back in
     * onActivityResult.
     */
    private void openColorPicker() {
        int color = this.getResources().getColor(R.color.colorPrimaryBefore);
        if (this.binding.editView.getmForeSticker() instanceof LPStickerTextView) {
            this.selectedTextSticker = (LPStickerTextView) this.binding.editView.getmForeSticker();
        }

        if (this.selectedTextSticker != null) {
            color = this.selectedTextSticker.getTextColor();
        }

        Bundle bundle = new Bundle();
        bundle.putInt("currentDrawColor", color);
        this.openActivityForResultWithExtras(LpEditColorHSVActivity.class, REQUEST_CODE_COLOR, bundle);
    }

    /**
     * Runs after the edit view is laid out because initData posts it through the view, and the
     * blank page takes the view's width and height. If decoding returns null, baseBitmap becomes
     * null and nothing is posted to the view.
     */
    private void loadImage() {
        this.binding.editView.setCanStickerEditAgain(this.canStickerEditAgain);
        if (TextUtils.isEmpty(this.imagePath)) {
            this.getOrCreateMessageHandler().post(LpEditImgActivity.this::createBlankBitmap);
            return;
        }
        this.baseBitmap = BitmapUtils.decodeSampledBitmap(this.imagePath, ScreenUtil.getScreenMaxSize(this));
        if (this.baseBitmap != null) {
            this.baseBitmap = BitmapUtils.prepareBitmap(this.baseBitmap);
            this.baseBitmap.setHasAlpha(true);
            // editBitmap is a mutable copy, so the colour canvas can draw into it while baseBitmap
            // keeps the original pixels.
            this.editBitmap = this.baseBitmap.copy(this.baseBitmap.getConfig(), true);
            this.getOrCreateMessageHandler().post(this::applyEditBitmap);
        }
    }

    private void loadInitialImage() {
        this.loadImage();
    }

    /**
     * Posted rather than run inline so the view has a size. A width or height of 0 would make
     * createBitmap throw.
     */
    private void createBlankBitmap() {
        this.baseBitmap = Bitmap.createBitmap(this.binding.editView.getWidth(), this.binding.editView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas1 = new Canvas(this.baseBitmap);
        canvas1.drawColor(Color.WHITE);
        this.baseBitmap.setHasAlpha(true);
        this.editBitmap = this.baseBitmap.copy(this.baseBitmap.getConfig(), true);
        this.binding.editView.setImageBitmap(this.editBitmap);
    }

    private void applyEditBitmap() {
        this.binding.editView.setImageBitmap(this.editBitmap);
    }

    /**
     * Because onBackPressed never calls super, this confirm handler is the only place the back key
     * leads to finish.
     */
    private void onExitConfirmed(View view) {
        dismissDialogs();
        this.finish();
    }

    private void onExitCancelled(View view) {
        this.dismissDialogs();
    }

    /**
     * Runs one second after the save event is posted, and replaces this screen with the works
     * list.
     */
    private void openMyDrawWorks() {
        this.dismissDialogs();
        openActivityAndFinish(MyDrawWorksActivity.class);
    }

    /**
     * Runs on a worker thread. The path from createImagePath is handed to saveBitmap and replaced
     * by its return value, which is then posted in a String[] event whose first item names the
     * action. A null bitmap skips all three steps.
     */
    private void saveBitmapAndNotify(Bitmap bmp) {
        if (bmp != null) {
            this.savedImagePath = BitmapUtils.saveBitmap(this, this.savedImagePath, bmp);
            EventBus.getDefault().post(new String[]{"PIC_main.add", this.savedImagePath});
            // Posting through the view brings the navigation back to the main thread after a one
            // second pause.
            this.binding.editView.postDelayed(this::openMyDrawWorks, 1000);
        }
    }

    private void updateImageOnUi() {
        this.binding.editView.setImageBitmap(this.editBitmap);
    }

    /**
     * Runs on a worker and takes the same activity lock as onProgressChanged, so the matrices are
     * not changed while a draw is in progress. postConcat places each added matrix after the
     * earlier ones, so saturation acts first and contrast last.
     */
    private synchronized void applyColorMatrix() {
        combinedMatrix.reset();
        combinedMatrix.postConcat(saturationMatrix);
        combinedMatrix.postConcat(brightnessMatrix);
        combinedMatrix.postConcat(contrastMatrix);
        paint.setColorFilter(new ColorMatrixColorFilter(combinedMatrix));
        // Each redraw starts from baseBitmap, so setting contrast 2 after 1.5 gives contrast 2,
        // not 3. The two bitmaps share a size because one is a copy of the other, so the draw
        // covers the whole image.
        canvas.drawBitmap(baseBitmap, 0, 0, paint);//将原图画在画布的左上角，并应用添加的样式
        // The view is given the bitmap again on the UI thread so that it shows the changed pixels.
        runOnUiThread(this::updateImageOnUi);
    }

    /**
     * Returning true for ACTION_OUTSIDE consumes the event. Every other touch goes on to the
     * popup.
     */
    private boolean onPopupTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
            this.typefacePopup.dismiss();
            return true;
        } else {
            return false;
        }
    }

    /**
     * The index is a wheel position and is valid in typefaceNames because the wheel adapter wraps
     * that same list.
     */
    private void onTypefaceSelected(int index) {
        if (this.selectedTextSticker != null) {
            this.selectedTextSticker.setTextTypeface(this.typefaceNames.get(index));
        }

    }

    private void onTypefaceConfirmClick(View v) {
        if (this.typefacePopup != null) {
            this.typefacePopup.dismiss();
        }

    }

    /**
     * Restores full window opacity, which was set to 0.5 when the popup opened, however the popup
     * was closed.
     */
    private void onTypefacePopupDismiss() {
        setWindowAlpha(this.activity, 1.0F);
    }

    private void onBackClick(Object v) throws Exception {
        this.onBackPressed();
    }

    /**
     * Broadcasts editBitmap on EventBus. This activity's own Bitmap subscriber also receives the
     * post and drops it while ignoreNextBitmap is true. The flag is cleared here in every case.
     */
    private void postEditBitmap() {
        EventBus.getDefault().post(this.editBitmap);
        this.ignoreNextBitmap = false;

    }

    /**
     * Both flags are set before the 200 ms delayed post runs. As a result the echo of editBitmap
     * is dropped, and the Bitmap event after it is taken as the crop result.
     */
    private void onCropClick(Object v) throws Exception {
        this.showEditLayout();
        this.openActivity(LpImgCropActivity.class);
        this.ignoreNextBitmap = true;
        // The cropped shape that comes back goes to the edit view.
        this.awaitingCropResult = true;
        this.getOrCreateMessageHandler().postDelayed(this::postEditBitmap, 200L);
    }

    /**
     * The add-text layout is shown and the other two panels are hidden.
     */
    private void onShowMainPanel(Object v) throws Exception {
        this.binding.addTextLayout.setVisibility(View.VISIBLE);
        this.binding.editLayout.setVisibility(View.GONE);
        this.binding.mainPanel.setVisibility(View.GONE);
    }

    /**
     * Confirming the close dialog applies the view's pending edits before the dialog closes.
     */
    private void onCloseConfirmed(View view) {
        this.binding.editView.applyEdits();
        this.dismissDialogs();
    }

    private void onCloseCancelled(View view) {
        this.dismissDialogs();
    }

    /**
     * Asks only when the view reports changes, using a message supplied by the view. Otherwise the
     * editor closes at once.
     */
    private void onCloseClick(Object v) throws Exception {
        if (this.binding.editView.isModified()) {
            getDialogHelper().showConfirmDialog("", this.binding.editView.getShowTypeMsg(), getString(R.string.rb_close_pos_txt), this::onCloseConfirmed, getString(R.string.rb_close_neg_txt), this::onCloseCancelled, false);
        } else {
            this.binding.editView.closeEditor();
        }

    }

    private void onAddClick(Object v) throws Exception {
        this.binding.editView.addText();
    }

    /**
     * Applies setVertical to the selected text sticker. As in the other text tools, an earlier
     * selection is reused when the foreground sticker is not text.
     */
    private void onVerticalTextClick(Object v) throws Exception {
        if (this.binding.editView.getmForeSticker() instanceof LPStickerTextView) {
            this.selectedTextSticker = (LPStickerTextView) this.binding.editView.getmForeSticker();
        }

        if (this.selectedTextSticker != null) {
            this.selectedTextSticker.setVertical();
        }

    }

    private void onTextColorClick(Object v) throws Exception {
        this.openColorPicker();
    }

    private void onTypefaceClick(Object v) throws Exception {
        this.showTypefacePopup(this.binding.typefaceButton);
    }

    /**
     * Confirming the done dialog starts the save.
     */
    private void onDoneConfirmed(View view) {
        this.dismissDialogs();
        this.saveEditedImage();
    }

    /**
     * Uses the same selection rule as onVerticalTextClick, then aligns the text left. The center
     * and right handlers below differ only in the gravity they set.
     */
    private void onAlignLeftClick(Object v) throws Exception {
        if (this.binding.editView.getmForeSticker() instanceof LPStickerTextView) {
            this.selectedTextSticker = (LPStickerTextView) this.binding.editView.getmForeSticker();
        }

        if (this.selectedTextSticker != null) {
            this.selectedTextSticker.setGravity(Gravity.LEFT);
        }

    }

    private void onAlignCenterClick(Object v) throws Exception {
        if (this.binding.editView.getmForeSticker() instanceof LPStickerTextView) {
            this.selectedTextSticker = (LPStickerTextView) this.binding.editView.getmForeSticker();
        }

        if (this.selectedTextSticker != null) {
            this.selectedTextSticker.setGravity(Gravity.CENTER_HORIZONTAL);
        }

    }

    private void onAlignRightClick(Object v) throws Exception {
        if (this.binding.editView.getmForeSticker() instanceof LPStickerTextView) {
            this.selectedTextSticker = (LPStickerTextView) this.binding.editView.getmForeSticker();
        }

        if (this.selectedTextSticker != null) {
            this.selectedTextSticker.setGravity(Gravity.RIGHT);
        }

    }

    private void onMoveLeftClick(Object v) throws Exception {
        this.binding.editView.moveLeft();
    }

    private void onMoveUpClick(Object v) throws Exception {
        this.binding.editView.moveUp();
    }

    private void onMoveRightClick(Object v) throws Exception {
        this.binding.editView.moveRight();
    }

    private void onMoveDownClick(Object v) throws Exception {
        this.binding.editView.moveDown();
    }

    private void onRotateLeftClick(Object v) throws Exception {
        this.binding.editView.rotateLeft();
    }

    private void onRotateRightClick(Object v) throws Exception {
        this.binding.editView.rotateRight();
    }

    private void onEnlargeClick(Object v) throws Exception {
        this.binding.editView.enlarge();
    }

    private void onShrinkClick(Object v) throws Exception {
        this.binding.editView.shrink();
    }

    private void onEditCancelClick(Object v) throws Exception {
        this.binding.editView.cancelEdit();
    }

    private void onEditOkConfirmed(View view) {
        this.binding.editView.applyEdits();
        this.dismissDialogs();
    }

    private void onEditOkCancelled(View view) {
        this.dismissDialogs();
    }

    /**
     * Same as onCloseClick, except that an unchanged view applies its edits instead of closing the
     * editor.
     */
    private void onEditOkClick(Object v) throws Exception {
        if (this.binding.editView.isModified()) {
            getDialogHelper().showConfirmDialog("", this.binding.editView.getShowTypeMsg(), getString(R.string.rg_edit_ok_pos_txt), this::onEditOkConfirmed, getString(R.string.rg_edit_ok_neg_txt), this::onEditOkCancelled, false);
        } else {
            this.binding.editView.applyEdits();
        }

    }

    private void onDoneClick(Object v) throws Exception {
        this.showEditLayout();
        getDialogHelper().showConfirmDialog("", getString(R.string.lp_edit_done_msg), getString(R.string.lp_edit_done_pos_txt), this::onDoneConfirmed, getString(R.string.lp_edit_done_neg_txt), this::onDoneCancelled, false);
    }

    private void onDoneCancelled(View view) {
        this.dismissDialogs();
    }

    /**
     * The template image is cleared before reloading, so the refresh shows only the reloaded base
     * image.
     */
    private void onSaveConfirmed(View view) {
        this.binding.editView.setMubanImageBitmap(null);
        this.loadImage();
        this.binding.editView.refresh();
        this.dismissDialogs();
    }

    /**
     * Reads the edited bitmap on the UI thread, where the view lives, then writes it on a worker.
     * An empty path from createImagePath ends the screen without saving.
     */
    public void saveEditedImage() {
        this.savedImagePath = BitmapUtils.createImagePath();
        if (!TextUtils.isEmpty(this.savedImagePath)) {
            this.showProgressDialog(this.activity, this.getString(R.string.lp_edit_saving_hint), false);
            Bitmap bitmap = this.binding.editView.getEditedBitmap(false);
            ThreadUtils.execute(() -> {
                this.saveBitmapAndNotify(bitmap);
            });
        } else {
            this.finish();
        }

    }

    @Override
    public ActivityLpEditImgBinding createBinding() {
        return ActivityLpEditImgBinding.inflate(this.getLayoutInflater());
    }

    @Override
    public void initView() {
        // Hands the edit view the four panels it switches between, then wires the opacity bar.
        ScreenUtil.adjustStatusBar(this.binding.rootLayout, this);
        this.binding.editView.setAddTextLayout(this.binding.addTextLayout, this.binding.editLayout, this.binding.toolbarLayout, this.binding.mainPanel);
        this.binding.alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The view receives the raw progress value, and the label shows the same number
                // with a percent sign.
                LpEditImgActivity.this.binding.alphaLabel.setText(LpEditImgActivity.this.getString(R.string.lp_edit_alpha_txt) + progress + "%");
                if (alphaBitmap == null && editBitmap != null) {
                    alphaBitmap = Bitmap.createBitmap(editBitmap.getWidth(), editBitmap.getHeight(), editBitmap.getConfig());
                }

                LpEditImgActivity.this.binding.editView.setUserChangeAlpha(progress);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    @Override
    @SuppressLint("CheckResult")
    public void bindEvents() {
        // Each id is bound to exactly one handler through throttleClicksById. The five
        // rg_functions ids are the top level tabs, and the rb and rg_edit ids act through the edit
        // view or on the selected text sticker.
        this.throttleClicksById(R.id.iv_le_edit_back).subscribe(this::onBackClick);
        this.throttleClicksById(R.id.iv_le_edit_done).subscribe(this::onDoneClick);
        this.throttleClicksById(R.id.rg_functions_1).subscribe(this::onFunctionsOneClick);
        this.throttleClicksById(R.id.rg_functions_2).subscribe(this::onFunctionsTwoClick);
        this.throttleClicksById(R.id.rg_functions_3).subscribe(this::onFunctionsThreeClick);
        this.throttleClicksById(R.id.rg_functions_4).subscribe(this::onCropClick);
        this.throttleClicksById(R.id.rg_functions_5).subscribe(this::onShowMainPanel);
        this.throttleClicksById(R.id.rb_close).subscribe(this::onCloseClick);
        this.throttleClicksById(R.id.rb_add).subscribe(this::onAddClick);
        this.throttleClicksById(R.id.rb_text_vertical).subscribe(this::onVerticalTextClick);
        this.throttleClicksById(R.id.rb_text_color).subscribe(this::onTextColorClick);
        this.throttleClicksById(R.id.rb_text_typeface).subscribe(this::onTypefaceClick);
        this.throttleClicksById(R.id.rb_text_left).subscribe(this::onAlignLeftClick);
        this.throttleClicksById(R.id.rb_text_center).subscribe(this::onAlignCenterClick);
        this.throttleClicksById(R.id.rb_text_right).subscribe(this::onAlignRightClick);
        this.throttleClicksById(R.id.rb_move_left).subscribe(this::onMoveLeftClick);
        this.throttleClicksById(R.id.rb_move_up).subscribe(this::onMoveUpClick);
        this.throttleClicksById(R.id.rb_move_right).subscribe(this::onMoveRightClick);
        this.throttleClicksById(R.id.rb_move_down).subscribe(this::onMoveDownClick);
        this.throttleClicksById(R.id.rb_move_rotate_left).subscribe(this::onRotateLeftClick);
        this.throttleClicksById(R.id.rb_move_rotate_right).subscribe(this::onRotateRightClick);
        this.throttleClicksById(R.id.rb_move_big).subscribe(this::onEnlargeClick);
        this.throttleClicksById(R.id.rb_move_small).subscribe(this::onShrinkClick);
        this.throttleClicksById(R.id.rg_edit_cancel).subscribe(this::onEditCancelClick);
        this.throttleClicksById(R.id.rg_edit_ok).subscribe(this::onEditOkClick);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // Typeface names are added first because the wheel shows this list and onTypefaceSelected
        // indexes into it.
        this.typefaceNames.add("Normal");
        this.typefaceNames.add("Sans");
        this.typefaceNames.add("Serif");
        this.typefaceNames.add("Monospace");

        // On first creation the settings come from the intent. After that they come from the state
        // written in onSaveInstanceState, so savedInstanceState must be present whenever
        // firstCreate is false.
        if (this.firstCreate) {
            Intent intent = this.getIntent();
            if (intent != null) {
                this.canStickerEditAgain = intent.getBooleanExtra("canStickerEditAgain", false);
                this.imagePath = intent.getStringExtra("EXTRA_IMAGE_SAVE_PATH");
            }
        } else {
            this.canStickerEditAgain = savedInstanceState.getBoolean("canStickerEditAgain", false);
            this.imagePath = savedInstanceState.getString("filePath");
        }

        // Loading waits until the edit view is laid out, because the blank page needs the view's
        // size.
        this.binding.editView.post(this::loadInitialImage);
    }

    @Override
    public void hide() {
        this.isShown = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful colour result is applied. A missing "current_color" extra gives 0, and
        // with no text sticker selected the colour is dropped.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_COLOR && data != null) {
            int color = data.getIntExtra("current_color", 0);
            if (this.selectedTextSticker != null) {
                this.selectedTextSticker.setTextColor(color);
            }

        }
    }

    @Override
    @SuppressLint("MissingSuperCall")
    public void onBackPressed() {
        // Never calls super, so back only shows the exit dialog, and finishing waits for
        // onExitConfirmed.
        this.showEditLayout();
        getDialogHelper().showConfirmDialog("", getString(R.string.lp_edit_exit_hint_msg), getString(R.string.lp_edit_exit_hint_pos_txt), this::onExitConfirmed, getString(R.string.lp_edit_exit_hint_neg_txt), this::onExitCancelled, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Bitmap bitmap) {
        // The checks run in order: drop the echo from postEditBitmap, hand a crop result to the
        // view, or adopt the bitmap as the new base. A set ignoreNextBitmap is cleared even when
        // the bitmap is null.
        if (this.ignoreNextBitmap) {
            this.ignoreNextBitmap = false;
        } else if (bitmap != null) {
            if (this.awaitingCropResult) {
                this.binding.editView.applyCropResult(bitmap);
                this.awaitingCropResult = false;
            } else {
                this.baseBitmap = bitmap;
                // The copy keeps the base and edit bitmaps separate. The new editBitmap also makes
                // onProgressChanged rebuild its canvas on the next change.
                this.editBitmap = bitmap.copy(bitmap.getConfig(), true);
                this.binding.editView.refresh();
                this.binding.editView.setImageBitmap(this.editBitmap);
            }

        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    /**
     * Handles all three seek bars of the color popup. The paint and matrices are created on the
     * first change; the canvas is made again whenever editBitmap has been replaced. They are
     * changed and drawn under this activity's lock, so workers draw one at a time.
     */
    @Override
    public synchronized void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (this.canvas == null || this.canvasBitmap != this.editBitmap) {
            this.canvasBitmap = this.editBitmap;
            this.canvas = new Canvas(this.editBitmap);
            BitmapUtils.prepareCanvas(this.canvas);//初始化画布
            this.paint = new Paint();
            this.paint.setAntiAlias(true);
        }

        if (this.combinedMatrix == null) {
            this.combinedMatrix = new ColorMatrix();
        }

        if (this.saturationMatrix == null) {
            this.saturationMatrix = new ColorMatrix();
        }

        if (this.contrastMatrix == null) {
            this.contrastMatrix = new ColorMatrix();
        }

        if (this.brightnessMatrix == null) {
            this.brightnessMatrix = new ColorMatrix();
        }

        float offset;
        switch (seekBar.getId()) {
            case R.id.sb_le_one:
                // Contrast is progress * 4 / max, so a bar at a quarter of max gives 1.0 (no
                // change) and a full bar gives 4.0. The offset (1 - c) * 128 keeps mid grey fixed:
                // with c = 2, 128 * 2 - 128 = 128, while 200 becomes 272 and is clamped to 255.
                this.contrastValue = (float) (progress * 4) / (float) seekBar.getMax();
                offset = (1.0F - this.contrastValue) * 128.0F;
                this.labelOne.setText(this.decimalFormat.format(this.contrastValue));
                this.contrastMatrix.set(new float[]{this.contrastValue, 0.0F, 0.0F, 0.0F, offset, 0.0F, this.contrastValue, 0.0F, 0.0F, offset, 0.0F, 0.0F, this.contrastValue, 0.0F, offset, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
                break;
            case R.id.sb_le_three:
                // Saturation is progress * 2 / max. Half of max gives 1.0, which leaves colours
                // unchanged, and 0 gives grey.
                this.saturationValue = (float) (progress * 2) / (float) seekBar.getMax();
                this.labelThree.setText(this.decimalFormat.format(this.saturationValue));
                this.saturationMatrix.setSaturation(this.saturationValue);
                break;
            case R.id.sb_le_two:
                // Brightness adds progress - 128 to each colour channel, so a progress of 128
                // changes nothing. The label divides the value by 128, so progress 192 adds 64 and
                // shows 0.50.
                this.brightnessValue = (float) (progress - 128);
                this.labelTwo.setText(this.decimalFormat.format(this.brightnessValue / 128.0F));
                this.brightnessMatrix.set(new float[]{1.0F, 0.0F, 0.0F, 0.0F, this.brightnessValue, 0.0F, 1.0F, 0.0F, 0.0F, this.brightnessValue, 0.0F, 0.0F, 1.0F, 0.0F, this.brightnessValue, 0.0F, 0.0F, 0.0F, 1.0F, 0.0F});
        }


        // Drawing runs off the UI thread, and each bar change queues one redraw.
        ThreadUtils.execute(LpEditImgActivity.this::applyColorMatrix);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // These keys must match the ones initData reads when the activity is recreated.
        outState.putBoolean("canStickerEditAgain", this.canStickerEditAgain);
        outState.putString("filePath", this.imagePath);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void show() {
        // Marks the screen as shown, which lifts the colour popup by the navigation bar height,
        // and asks the edit view to refresh.
        this.isShown = true;
        if (binding.editView != null) {
            binding.editView.refresh();
        }
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    @Subscribe(
            threadMode = ThreadMode.MAIN
    )
    public void onEventMainThread(String[] action) {
        // The base handler runs first. action[0] is read without a length check, so any String[]
        // posted to this subscriber needs at least one item.
        super.onEventMainThread(action);
        if ("LP_CANCEL_CROP_IMG".equals(action[0])) {
            if (this.awaitingCropResult) {
                // A null crop result tells the view that cropping was cancelled, and the wait for
                // a crop result ends.
                this.binding.editView.applyCropResult(null);
                this.awaitingCropResult = false;
            }
        }

    }

    private void onFunctionsThreeClick(Object v) throws Exception {
        // Like the other tabs, the third function tab shows the edit layout before the view runs
        // its third function.
        this.showEditLayout();
        this.binding.editView.openFunctionThree();
    }
}
