/*
 * Draws a sample S-shaped stroke across the view with the public colour, size and alpha fields, so
 * a pen setting can be seen before drawing. It reuses one Paint and one Path and rebuilds the path
 * from the current view size on each draw.
 */
package com.pritarel.alphaeggprinter.widget.drawpadview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows a sample stroke in the pen's colour, size and opacity. The owner sets the fields and calls
 * invalidate().
 */
public class PenPreviewView extends View {
    /**
     * Public so the owner can set them directly; nothing redraws until invalidate().
     */
    public int penColor = Color.BLACK;
    public float penSize = 10;
    public int penAlpha = 255;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public PenPreviewView(Context context) {
        this(context, null);
    }

    public PenPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        paint.setColor(penColor);
        // Set after the colour, so penAlpha replaces any alpha the colour carried.
        paint.setAlpha(penAlpha);
        paint.setStrokeWidth(Math.max(1f, penSize));
        // The margin is at least the pen size, so the round caps stay inside the view, and never
        // under 8 pixels.
        float m = Math.max(penSize, 8f);
        path.reset();
        path.moveTo(m, h / 2f);
        // Runs from the left middle to the right middle, pulled up near the first third and down
        // near the second.
        path.cubicTo(w / 3f, m, w * 2f / 3f, h - m, w - m, h / 2f);
        canvas.drawPath(path, paint);
    }
}
