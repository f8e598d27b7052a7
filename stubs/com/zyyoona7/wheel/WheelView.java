// Stand-in for WheelView of com.github.zyyoona7:wheelview, which no registry here serves: a
// vertical wheel of items; dragging scrolls it, lifting snaps to the nearest item and reports it.
// Only the members the app calls.
package com.zyyoona7.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WheelView<T> extends View {

    public interface OnItemSelectedListener<T> {
        void onItemSelected(WheelView<T> wheelView, T data, int position);
    }

    private static final int SHOWN_ROWS = 5;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<T> data = new ArrayList<>();
    private int selected = 0;
    private float offset = 0;
    private float lastY;
    private boolean showDivider = false;
    private boolean curved = false;
    private OnItemSelectedListener<T> listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setTextSize(float px) {
        paint.setTextSize(px);
        requestLayout();
        invalidate();
    }

    public void setData(List<T> data) {
        this.data = data == null ? new ArrayList<>() : data;
        selected = Math.max(0, Math.min(selected, this.data.size() - 1));
        invalidate();
    }

    public List<T> getData() {
        return data;
    }

    public void setShowDivider(boolean showDivider) {
        this.showDivider = showDivider;
        invalidate();
    }

    public void setCurved(boolean curved) {
        this.curved = curved;
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        selected = Math.max(0, Math.min(position, data.size() - 1));
        offset = 0;
        invalidate();
    }

    public int getSelectedItemPosition() {
        return selected;
    }

    public T getSelectedItemData() {
        return data.isEmpty() ? null : data.get(selected);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        this.listener = listener;
    }

    /** Ends a drag in progress at once, snapped to the nearest item. */
    public void forceFinishScroll() {
        if (offset != 0) {
            snap();
        }
    }

    private float rowHeight() {
        return paint.getTextSize() * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int h = resolveSize((int) (rowHeight() * SHOWN_ROWS), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float row = rowHeight();
        float cy = getHeight() / 2f;
        if (showDivider) {
            paint.setColor(Color.LTGRAY);
            canvas.drawLine(0, cy - row / 2, getWidth(), cy - row / 2, paint);
            canvas.drawLine(0, cy + row / 2, getWidth(), cy + row / 2, paint);
        }
        for (int i = 0; i < data.size(); i++) {
            float y = cy + (i - selected) * row - offset;
            if (y < -row || y > getHeight() + row) {
                continue;
            }
            float distance = Math.min(1f, Math.abs(y - cy) / (getHeight() / 2f));
            paint.setColor(i == selected && offset == 0 ? Color.BLACK : Color.GRAY);
            canvas.save();
            if (curved) {
                canvas.scale(1f, 1f - distance * 0.4f, getWidth() / 2f, y);
            }
            canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, y - (paint.descent() + paint.ascent()) / 2, paint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                offset += lastY - event.getY();
                lastY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (offset == 0) {
                    // A tap selects the row that was touched.
                    offset = event.getY() - getHeight() / 2f;
                }
                snap();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void snap() {
        if (data.isEmpty()) {
            offset = 0;
            return;
        }
        int target = Math.max(0, Math.min(data.size() - 1, selected + Math.round(offset / rowHeight())));
        offset = 0;
        boolean changed = target != selected;
        selected = target;
        invalidate();
        if (changed && listener != null) {
            listener.onItemSelected(this, data.get(selected), selected);
        }
    }
}
