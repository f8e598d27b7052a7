/*
 * Editing canvas that draws a picture through two matrices: a fit matrix recomputed from the view
 * size, then a user matrix from the step buttons. Stickers are child views added through
 * addSticker, which records them as pending and selects them; the move, rotate and size steps act
 * on the selected sticker unless openFunctionThree switched to the picture. applyEdits and
 * cancelEdit both end the session through endSession, which resets mode and selection and swaps
 * the panels; cancelEdit also removes pending stickers and restores saved positions.
 * getEditedBitmap replays the whole view drawing through the inverse fit matrix, with the
 * exporting flag hiding frames.
 */
package com.pritarel.alphaeggprinter.widget.printeredit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.pritarel.alphaeggprinter.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Picture editor canvas: the picture (fitted to the view, with its own alpha), a template drawn
 * over it, and stickers (text, and shapes cut by the crop screen). An edit session (adding or
 * moving stickers, or moving the picture after openFunctionThree) is kept with applyEdits and
 * undone with cancelEdit. getEditedBitmap renders everything at the picture's own size.
 */
public class LPEditView extends FrameLayout {
    private static final float MOVE_STEP_DP = 5f;
    private static final float ROTATE_STEP = 15f;
    private static final float SCALE_STEP = 1.1f;

    private Bitmap image;
    /**
     * Drawn over the picture's fitted bounds, above the stickers.
     */
    private Bitmap muban;
    /**
     * The user's moves on the picture, in view pixels, applied after the fit.
     */
    private final Matrix userMatrix = new Matrix();
    /**
     * The user matrix as of the last applyEdits; cancelEdit goes back to it.
     */
    private final Matrix savedUserMatrix = new Matrix();
    private final Paint imagePaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Stickers added since the last applyEdits or cancelEdit; they stay editable and are the ones
     * cancelEdit removes.
     */
    private final List<View> pendingStickers = new ArrayList<>();
    private View foreSticker;
    /**
     * Translation x, translation y, rotation and scale of the selected sticker when it was
     * selected; scale x stands for both axes because the steps scale them together.
     */
    private float[] foreStickerSaved;
    private boolean canStickerEditAgain = false;
    private boolean modified = false;
    private boolean imageMode = false;
    /**
     * True only during getEditedBitmap without frames; it hides the edit frames.
     */
    private boolean exporting = false;
    private View addTextLayout, editLayout, toolbarLayout, mainPanel;

    public LPEditView(Context context) {
        this(context, null);
    }

    public LPEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default; this makes the picture drawing run.
        setWillNotDraw(false);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
        framePaint.setColor(Color.GRAY);
        framePaint.setPathEffect(new DashPathEffect(new float[]{12f, 8f}, 0));
    }

    public void setCanStickerEditAgain(boolean canStickerEditAgain) {
        this.canStickerEditAgain = canStickerEditAgain;
    }

    public void setAddTextLayout(View addTextLayout, View editLayout, View toolbarLayout, View mainPanel) {
        this.addTextLayout = addTextLayout;
        this.editLayout = editLayout;
        this.toolbarLayout = toolbarLayout;
        this.mainPanel = mainPanel;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.image = bitmap;
        invalidate();
    }

    public void setMubanImageBitmap(Bitmap bitmap) {
        this.muban = bitmap;
        invalidate();
    }

    public void refresh() {
        requestLayout();
        invalidate();
    }

    /** 0 to 100 percent opacity of the picture. */
    public void setUserChangeAlpha(int percent) {
        // Percent maps to alpha, e.g. 50 gives 127, clamped to 0..255.
        imagePaint.setAlpha(Math.max(0, Math.min(255, percent * 255 / 100)));
        invalidate();
    }

    public boolean isModified() {
        return modified;
    }

    public String getShowTypeMsg() {
        return getContext().getString(imageMode ? R.string.lp_edit_apply_picture_msg : R.string.lp_edit_apply_sticker_msg);
    }

    public View getmForeSticker() {
        return foreSticker;
    }

    /** Moving, rotating and sizing now apply to the picture itself. */
    public void openFunctionThree() {
        // Clearing the selection makes the step buttons act on the picture.
        selectSticker(null);
        imageMode = true;
        invalidate();
    }

    public void addText() {
        imageMode = false;
        LPStickerTextView sticker = new LPStickerTextView(getContext());
        sticker.setHint(R.string.lp_edit_text_hint);
        sticker.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        sticker.setTextColor(Color.BLACK);
        // Any typing marks the session as modified.
        sticker.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                modified = true;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addSticker(sticker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // Focus and keyboard come up at once so the user can type into the new sticker.
        sticker.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(sticker, 0);
        }
    }

    /** A shape cut by the crop screen becomes a new sticker; null (crop cancelled) does nothing. */
    public void applyCropResult(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        imageMode = false;
        ImageView sticker = new ImageView(getContext());
        sticker.setImageBitmap(bitmap);
        sticker.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // At most half the view's width, e.g. an 800x600 cut in a 1000 px view becomes 500 wide.
        int width = getWidth() > 0 ? Math.min(bitmap.getWidth(), getWidth() / 2) : bitmap.getWidth();
        // Height keeps the cut's proportions: 500 * 600 / 800 = 375; a zero-width bitmap avoids
        // the division.
        int height = bitmap.getWidth() == 0 ? width : width * bitmap.getHeight() / bitmap.getWidth();
        addSticker(sticker, new LayoutParams(width, height, Gravity.CENTER));
    }

    private void addSticker(View sticker, LayoutParams params) {
        sticker.setOnTouchListener(new StickerTouch());
        addView(sticker, params);
        pendingStickers.add(sticker);
        // The new sticker is selected, so the steps act on it at once.
        selectSticker(sticker);
        modified = true;
    }

    private void selectSticker(View sticker) {
        foreSticker = sticker;
        // Snapshot taken at selection so cancelEdit can put the sticker back.
        foreStickerSaved = sticker == null ? null : new float[]{sticker.getTranslationX(), sticker.getTranslationY(),
                sticker.getRotation(), sticker.getScaleX()};
        invalidate();
    }

    private boolean isEditable(View sticker) {
        // With canStickerEditAgain off, only stickers from the current session can be touched.
        return pendingStickers.contains(sticker) || canStickerEditAgain;
    }

    /** Keeps the session: the stickers stay where they are and the picture keeps its place. */
    public void applyEdits() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // When re-editing is off, kept text stickers lose focus and cursor so they no longer
            // take typing.
            if (!canStickerEditAgain && child instanceof LPStickerTextView) {
                child.setFocusable(false);
                ((LPStickerTextView) child).setCursorVisible(false);
            }
        }
        pendingStickers.clear();
        // The picture's current place becomes the one cancelEdit returns to.
        savedUserMatrix.set(userMatrix);
        endSession();
    }

    /** Leaves the editor without changes. */
    public void closeEditor() {
        endSession();
    }

    /** Undoes the session: new stickers go, the moved sticker and the picture go back. */
    public void cancelEdit() {
        for (View sticker : pendingStickers) {
            removeView(sticker);
        }
        pendingStickers.clear();
        // Only the selected sticker is put back, and only if it is still a child; new stickers
        // were removed just above.
        if (foreSticker != null && foreStickerSaved != null && indexOfChild(foreSticker) >= 0) {
            foreSticker.setTranslationX(foreStickerSaved[0]);
            foreSticker.setTranslationY(foreStickerSaved[1]);
            foreSticker.setRotation(foreStickerSaved[2]);
            foreSticker.setScaleX(foreStickerSaved[3]);
            foreSticker.setScaleY(foreStickerSaved[3]);
        }
        userMatrix.set(savedUserMatrix);
        endSession();
    }

    private void endSession() {
        modified = false;
        imageMode = false;
        selectSticker(null);
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
        // Edit panels are hidden and the toolbar and main panel shown again, whichever way the
        // session ended.
        show(addTextLayout, false);
        show(editLayout, false);
        show(toolbarLayout, true);
        show(mainPanel, true);
    }

    private static void show(View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    public void moveLeft() { move(-1, 0); }

    public void moveUp() { move(0, -1); }

    public void moveRight() { move(1, 0); }

    public void moveDown() { move(0, 1); }

    private void move(int dx, int dy) {
        // 5 dp per step, e.g. 15 px at density 3.
        float step = MOVE_STEP_DP * getResources().getDisplayMetrics().density;
        if (useSticker()) {
            foreSticker.setTranslationX(foreSticker.getTranslationX() + dx * step);
            foreSticker.setTranslationY(foreSticker.getTranslationY() + dy * step);
        } else {
            userMatrix.postTranslate(dx * step, dy * step);
        }
        changed();
    }

    public void rotateLeft() { rotate(-ROTATE_STEP); }

    public void rotateRight() { rotate(ROTATE_STEP); }

    private void rotate(float degrees) {
        if (useSticker()) {
            foreSticker.setRotation(foreSticker.getRotation() + degrees);
        } else {
            // The picture turns about the view's centre.
            userMatrix.postRotate(degrees, getWidth() / 2f, getHeight() / 2f);
        }
        changed();
    }

    public void enlarge() { scale(SCALE_STEP); }

    public void shrink() { scale(1f / SCALE_STEP); }

    private void scale(float factor) {
        if (useSticker()) {
            foreSticker.setScaleX(foreSticker.getScaleX() * factor);
            foreSticker.setScaleY(foreSticker.getScaleY() * factor);
        } else {
            userMatrix.postScale(factor, factor, getWidth() / 2f, getHeight() / 2f);
        }
        changed();
    }

    private boolean useSticker() {
        return !imageMode && foreSticker != null;
    }

    private void changed() {
        modified = true;
        invalidate();
    }

    /** Fits the picture into the view (centred, whole picture shown). */
    private Matrix fitMatrix() {
        Matrix fit = new Matrix();
        // Fits the whole picture centred, e.g. 2000x1000 in a 1000x1000 view scales by 0.5 and
        // shifts down 250; without a picture or size it stays identity.
        if (image != null && getWidth() > 0 && getHeight() > 0) {
            fit.setRectToRect(new RectF(0, 0, image.getWidth(), image.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        return fit;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            return;
        }
        Matrix matrix = fitMatrix();
        // The user matrix comes after the fit, so its moves are in view pixels.
        matrix.postConcat(userMatrix);
        canvas.drawBitmap(image, matrix, imagePaint);
        // In picture mode a dashed frame marks the moved picture's bounds.
        if (imageMode && !exporting) {
            RectF bounds = new RectF(0, 0, image.getWidth(), image.getHeight());
            matrix.mapRect(bounds);
            canvas.drawRect(bounds, framePaint);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (muban != null && image != null) {
            RectF bounds = new RectF(0, 0, image.getWidth(), image.getHeight());
            // Uses only the fit matrix, so the template stays put while the picture is moved.
            fitMatrix().mapRect(bounds);
            canvas.drawBitmap(muban, null, bounds, null);
        }
        if (foreSticker != null && !exporting) {
            canvas.save();
            // The sticker's own matrix carries its translation, rotation and scale, so the frame
            // follows them.
            canvas.translate(foreSticker.getLeft(), foreSticker.getTop());
            canvas.concat(foreSticker.getMatrix());
            canvas.drawRect(0, 0, foreSticker.getWidth(), foreSticker.getHeight(), framePaint);
            canvas.restore();
        }
    }

    /**
     * Renders picture, stickers and template at the picture's size on white.
     *
     * @param withFrames also draw the edit frames and the text cursor
     */
    public Bitmap getEditedBitmap(boolean withFrames) {
        if (image == null || getWidth() == 0 || getHeight() == 0) {
            return null;
        }
        // The output has the picture's own size, not the view's.
        Bitmap out = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        Matrix toImage = new Matrix();
        // The inverse fit maps view pixels to picture pixels, e.g. a 0.5 fit shifted by 250
        // becomes a 2x scale after undoing the shift.
        fitMatrix().invert(toImage);
        canvas.concat(toImage);
        exporting = !withFrames;
        // Without frames, cursors and the hints of empty text stickers are left out too.
        List<LPStickerTextView> hidden = new ArrayList<>();
        // Runs only when frames are left out.
        for (int i = 0; !withFrames && i < getChildCount(); i++) {
            if (getChildAt(i) instanceof LPStickerTextView) {
                LPStickerTextView sticker = (LPStickerTextView) getChildAt(i);
                hidden.add(sticker);
                sticker.setCursorVisible(false);
                if (sticker.length() == 0) {
                    sticker.setVisibility(INVISIBLE);
                }
            }
        }
        // Renders this view and its children through the inverse fit, so stickers land where they
        // appear on screen.
        draw(canvas);
        for (LPStickerTextView sticker : hidden) {
            // Cursors come back only on stickers that can still be edited.
            sticker.setCursorVisible(canStickerEditAgain || pendingStickers.contains(sticker));
            sticker.setVisibility(VISIBLE);
        }
        exporting = false;
        return out;
    }

    /** Selects an editable sticker on touch and drags it. */
    private class StickerTouch implements OnTouchListener {
        private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        private float downX, downY, lastX, lastY;
        private boolean dragging;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Touches on stickers that can't be edited are consumed and ignored.
            if (!isEditable(v)) {
                return true;
            }
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    if (foreSticker != v) {
                        selectSticker(v);
                    }
                    imageMode = false;
                    downX = lastX = event.getRawX();
                    downY = lastY = event.getRawY();
                    dragging = false;
                    // Keeps a scrolling parent from taking over the drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    // A text sticker also takes the touch itself, for the cursor.
                    return !(v instanceof LPStickerTextView);
                case MotionEvent.ACTION_MOVE:
                    // Dragging starts past the touch slop from the press and then follows every
                    // move.
                    if (dragging || Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > slop) {
                        dragging = true;
                        v.setTranslationX(v.getTranslationX() + event.getRawX() - lastX);
                        v.setTranslationY(v.getTranslationY() + event.getRawY() - lastY);
                        lastX = event.getRawX();
                        lastY = event.getRawY();
                        changed();
                        return true;
                    }
                    // Below the slop a text sticker still gets the move, for its text handling.
                    return !(v instanceof LPStickerTextView);
                default:
                    // After a drag the release is consumed, so a text sticker doesn't take the
                    // drag as a tap.
                    return dragging || !(v instanceof LPStickerTextView);
            }
        }
    }
}
