/*
 * Draws the bar's current progress as text centred over the thumb when setShowText(true) is set,
 * painting on top of what the normal SeekBar drawing produces; turning it off takes effect on the
 * next redraw.
 */
package com.pritarel.alphaeggprinter.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A SeekBar that can show its progress value above the thumb, e.g. while it is dragged.
 */
public class TextSeekBar extends AppCompatSeekBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showText;

    public TextSeekBar(Context context) {
        this(context, null);
    }

    public TextSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Text size is 12sp turned into pixels with the screen's font scale, so it grows with the
        // user's text-size setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setShowText(boolean showText) {
        this.showText = showText;
        // Forces a redraw so the number appears or disappears at once, not on the next progress
        // change.
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showText && getThumb() != null) {
            // The bar draws its thumb after shifting to the left padding minus the thumb offset;
            // adding both to the thumb's bounds gives its centre in view coordinates.
            float x = getPaddingLeft() - getThumbOffset() + getThumb().getBounds().centerX();
            // A baseline of minus the ascent puts the top of the digits at the view's top edge.
            canvas.drawText(String.valueOf(getProgress()), x, -textPaint.ascent(), textPaint);
        }
    }
}
