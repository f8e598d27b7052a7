/*
 * Collects every stroke into one Path that onDraw repaints on each frame. Each finger-down cancels
 * the pending glyphDone task and each lift re-posts it, so strokes begun within GLYPH_DONE_DELAY
 * of the last lift join the same glyph. When the task finally runs, finishGlyph hands this view to
 * the listener while the path still holds the strokes, then resets the path for the next glyph.
 */
package com.pritarel.alphaeggprinter.widget.templatefac;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Finger writing pad. When the finger has stayed up for a moment after the last stroke, the
 * listener is told that a glyph is complete (it can draw this view into a bitmap at that point),
 * and the pad is then cleared for the next glyph.
 */
public class HandWritingView extends View {

    /**
     * In milliseconds, counted from the last lift.
     */
    private static final long GLYPH_DONE_DELAY = 800;

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Set on finger-down and cleared after reporting, so finishGlyph never reports an empty pad.
     */
    private boolean hasStrokes;
    private OnContentChangeListener listener;
    /**
     * One shared Runnable instance, so removeCallbacks matches the task that postDelayed queued.
     */
    private final Runnable glyphDone = this::finishGlyph;

    public HandWritingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokePaint.setColor(Color.BLACK);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // A 12 dp stroke, converted to pixels for the screen density.
        strokePaint.setStrokeWidth(12 * context.getResources().getDisplayMetrics().density);
    }

    public void setOnContentChangeListener(OnContentChangeListener listener) {
        this.listener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke that starts before the timer fires becomes part of the current
                // glyph.
                removeCallbacks(glyphDone);
                path.moveTo(x, y);
                // A tap without moving still leaves a dot.
                path.lineTo(x + 0.1f, y + 0.1f);
                hasStrokes = true;
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                path.lineTo(x, y);
                // Lifting at t=0 and touching again at t=500 cancels the timer; lifting again at
                // t=900 re-arms it to fire at t=1700.
                postDelayed(glyphDone, GLYPH_DONE_DELAY);
                break;
            default:
                // Other actions, such as extra pointers, are not consumed and do not redraw.
                return false;
        }
        invalidate();
        // Returning true on ACTION_DOWN is what makes the later move and up events arrive here.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawPath(path, strokePaint);
    }

    private void finishGlyph() {
        if (!hasStrokes) {
            return;
        }
        if (listener != null) {
            // Called before the reset, so the listener still sees the strokes when it draws this
            // view.
            listener.onContentChange(this);
        }
        path.reset();
        hasStrokes = false;
        invalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A pending glyphDone is dropped so it does not run after the view leaves the window.
        removeCallbacks(glyphDone);
        super.onDetachedFromWindow();
    }

    public interface OnContentChangeListener {
        void onContentChange(HandWritingView view);
    }
}
