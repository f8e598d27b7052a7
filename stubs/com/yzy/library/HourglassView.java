// Stand-in for HourglassView (com.yzy.library), which no registry here serves: an hourglass whose sand runs
// from the top bulb to the bottom one over a fixed time, telling its StateListener when a run starts and ends.
package com.yzy.library;

import android.animation.ValueAnimator;
import android.animation.AnimatorListenerAdapter;
import android.animation.Animator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class HourglassView extends View {

    public interface StateListener {
        void onStart();

        void onEnd();
    }

    private static final long RUN_MS = 2000;

    private final Paint glassPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private StateListener listener;
    private ValueAnimator animator;
    /** 0: all sand on top, 1: all sand at the bottom. */
    private float progress;

    public HourglassView(Context context) {
        this(context, null);
    }

    public HourglassView(Context context, AttributeSet attrs) {
        super(context, attrs);
        glassPaint.setStyle(Paint.Style.STROKE);
        glassPaint.setStrokeWidth(4);
        glassPaint.setColor(Color.DKGRAY);
        sandPaint.setColor(Color.parseColor("#FFB300"));
    }

    public void setStateListener(StateListener listener) {
        this.listener = listener;
    }

    /** Turns the hourglass over and lets the sand run once. */
    public void start() {
        stop();
        animator = ValueAnimator.ofFloat(0f, 1f).setDuration(RUN_MS);
        animator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onEnd();
                }
            }
        });
        if (listener != null) {
            listener.onStart();
        }
        animator.start();
    }

    /** Stops the sand where it is. */
    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), cx = w / 2, cy = h / 2;
        // sand: a shrinking triangle on top, a growing one at the bottom
        path.reset();
        float top = cy * progress;
        path.moveTo(cx - (cx * (1 - progress)), top);
        path.lineTo(cx + (cx * (1 - progress)), top);
        path.lineTo(cx, cy);
        path.close();
        canvas.drawPath(path, sandPaint);
        path.reset();
        path.moveTo(cx, h - (cy * progress));
        path.lineTo(cx + cx * progress, h);
        path.lineTo(cx - cx * progress, h);
        path.close();
        canvas.drawPath(path, sandPaint);
        // glass outline
        path.reset();
        path.moveTo(0, 0);
        path.lineTo(w, 0);
        path.lineTo(0, h);
        path.lineTo(w, h);
        path.close();
        canvas.drawPath(path, glassPaint);
    }
}
