/*
 * Base sticker that takes every touch inside it itself, so its children never receive touches. A
 * press starts tracking, moves past the touch slop drag it by translation in edit mode only, and a
 * release without a drag either removes it, when on the top-right handle in edit mode, or reports
 * a tap. Edit mode also draws the dashed frame and handle over the children. onTap is the hook
 * subclasses override to handle taps differently.
 */
package com.pritarel.alphaeggprinter.widget.printeredit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A sticker on the creative canvas. While in edit mode it shows a dashed frame and a delete handle
 * (top right) and can be dragged; a tap reports a click to the listener.
 */
public class CtStickerView extends FrameLayout {

    public interface OnViewClickListener {
        void onViewClick(CtStickerView view);
    }

    /** Room around the content for the frame and the handle (the image sticker adds it twice to its width). */
    protected static final int FRAME = 40;

    /**
     * Protected so subclasses can read it; it gates dragging, the delete handle and the frame.
     */
    protected boolean inEdit = false;
    private OnViewClickListener onViewClickListener;
    private View rootView;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public CtStickerView(Context context) {
        super(context);
        setWillNotDraw(false);
        // Padding of 40 px at the sides and 20 px above and below leaves room for the frame and
        // the handle outside the content.
        setPadding(FRAME, FRAME / 2, FRAME, FRAME / 2);
        // Moves shorter than this from the press point count as part of a tap, not a drag.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
        framePaint.setColor(Color.GRAY);
        framePaint.setPathEffect(new DashPathEffect(new float[]{12f, 8f}, 0));
    }

    public void setInEdit(boolean inEdit) {
        this.inEdit = inEdit;
        invalidate();
    }

    public void enterEdit() {
        setInEdit(true);
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.onViewClickListener = listener;
    }

    /** The scrolling container, kept from scrolling while the sticker is dragged. */
    public void setRootView(View rootView) {
        this.rootView = rootView;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (inEdit) {
            // Set again on every draw because the handle below leaves the paint in FILL style.
            framePaint.setStyle(Paint.Style.STROKE);
            // The frame sits in the middle of the padding: 20 px in from the sides, 10 px from top
            // and bottom.
            canvas.drawRect(FRAME / 2f, FRAME / 4f, getWidth() - FRAME / 2f, getHeight() - FRAME / 4f, framePaint);
            framePaint.setStyle(Paint.Style.FILL);
            // Handle centred at (width-20, 20) with radius 18, inside the FRAME square that
            // ACTION_UP treats as delete.
            canvas.drawCircle(getWidth() - FRAME / 2f, FRAME / 2f, FRAME / 2f - 2, framePaint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Taking every touch keeps the child image or text from reacting, so the sticker moves as
        // a whole.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getRawX();
                downY = lastY = event.getRawY();
                dragging = false;
                // Only in edit mode is the container kept from scrolling; otherwise it may still
                // take the gesture.
                if (rootView instanceof ViewGroup) {
                    ((ViewGroup) rootView).requestDisallowInterceptTouchEvent(inEdit);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging starts once the finger is past the slop from the press point, e.g. slop
                // 8 and a move of (6, 6) gives 8.49; after that every move counts.
                if (inEdit && (dragging || Math.hypot(event.getRawX() - downX, event.getRawY() - downY) > touchSlop)) {
                    dragging = true;
                    setTranslationX(getTranslationX() + event.getRawX() - lastX);
                    setTranslationY(getTranslationY() + event.getRawY() - lastY);
                }
                // Updated even before the drag starts, so the first drag step adds only the last
                // small move, not the whole distance since the press.
                lastX = event.getRawX();
                lastY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // Delete zone: x beyond width-40 and y under 40 in the sticker's own
                    // coordinates, which is the top-right FRAME square.
                    if (inEdit && event.getX() > getWidth() - FRAME && event.getY() < FRAME && getParent() instanceof ViewGroup) {
                        ((ViewGroup) getParent()).removeView(this);
                    } else {
                        onTap();
                    }
                }
                return true;
            default:
                // Every other action is consumed as well, so the parent never gets part of a
                // sticker gesture.
                return true;
        }
    }

    /**
     * Called for a release without a drag outside the delete zone.
     */
    protected void onTap() {
        if (onViewClickListener != null) {
            onViewClickListener.onViewClick(this);
        }
    }
}
