/*
 * Draws a label bitmap with an optional overlay on top, both stretched to the view. Single-finger
 * moves shift the view through its translation.
 */
package com.pritarel.alphaeggprinter.widget.label;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

/**
 * An image on the label canvas: the label bitmap scaled to the view, the overlay bitmap (if any)
 * drawn over it. It can be dragged about the canvas with one finger.
 */
public class LabelImageView extends View {
    /**
     * Bitmap filtering smooths the scaling to the view size.
     */
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect bounds = new Rect();
    private Bitmap labelBitmap;
    private Bitmap overlayBitmap;
    private float lastX;
    private float lastY;

    public LabelImageView(Context context) {
        super(context);
    }

    public void setBitmapShow(Bitmap overlayBitmap, Bitmap labelBitmap) {
        this.overlayBitmap = overlayBitmap;
        this.labelBitmap = labelBitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both bitmaps are stretched to the whole view, ignoring their own proportions.
        bounds.set(0, 0, getWidth(), getHeight());
        if (labelBitmap != null) {
            canvas.drawBitmap(labelBitmap, null, bounds, paint);
        }
        // Drawn second so the overlay lies over the label.
        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, null, bounds, paint);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Raw screen coordinates are used because the view's own coordinates move with it
                // while dragging.
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Adds the finger's movement since the last event, e.g. raw x 300 to 310 moves the
                // view 10 px right.
                setTranslationX(getTranslationX() + event.getRawX() - lastX);
                setTranslationY(getTranslationY() + event.getRawY() - lastY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            // Other actions, including up and cancel, get the default View handling.
            default:
                return super.onTouchEvent(event);
        }
    }
}
