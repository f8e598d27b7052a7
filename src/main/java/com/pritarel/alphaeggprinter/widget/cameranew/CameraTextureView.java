/*
 * TextureView for the camera preview. setAspectRation fixes the shape that onMeasure keeps,
 * fitting the largest such rectangle into the space offered; setFinalPicSize only stores a size
 * for callers to read back. While a TouchCallBack is set, every touch event goes to it and is
 * consumed.
 */
package com.pritarel.alphaeggprinter.widget.cameranew;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Size;
import android.view.MotionEvent;
import android.view.TextureView;

/**
 * Camera preview that keeps the preview's aspect ratio, remembers the size the picture is cut to,
 * and hands every touch to a callback (tap to focus).
 */
public class CameraTextureView extends TextureView {

    public interface TouchCallBack {
        void onTouch(MotionEvent event);
    }

    private int ratioWidth;
    private int ratioHeight;
    /**
     * Null until setFinalPicSize runs.
     */
    private Size finalPicSize;
    private TouchCallBack callBack;

    public CameraTextureView(Context context) {
        this(context, null);
    }

    public CameraTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Width-to-height ratio of the view, e.g. the preview size turned to portrait. */
    public void setAspectRation(int width, int height) {
        ratioWidth = width;
        ratioHeight = height;
        // requestLayout makes onMeasure run again with the new ratio.
        requestLayout();
    }

    public void setFinalPicSize(int width, int height) {
        finalPicSize = new Size(width, height);
    }

    public Size getFinalPicSize() {
        return finalPicSize;
    }

    public void setCallBack(TouchCallBack callBack) {
        this.callBack = callBack;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (callBack != null) {
            callBack.onTouch(event);
            // Returning true for ACTION_DOWN makes the view receive the rest of the gesture, so
            // the callback also sees the moves and the lift.
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // A ratio not yet set leaves the view at the full offered size.
        if (ratioWidth == 0 || ratioHeight == 0) {
            setMeasuredDimension(width, height);
        } else if (width < height * ratioWidth / ratioHeight) {
            setMeasuredDimension(width, width * ratioHeight / ratioWidth);
        } else {
            setMeasuredDimension(height * ratioWidth / ratioHeight, height);
        }
    }
}
