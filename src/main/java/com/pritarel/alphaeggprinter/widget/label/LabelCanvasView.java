/*
 * FrameLayout for the label being edited, with one helper that centres a new child while keeping
 * the size it already had.
 */
package com.pritarel.alphaeggprinter.widget.label;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The label being edited: a white area in the label's proportions that holds the added items.
 */
public class LabelCanvasView extends FrameLayout {

    public LabelCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds the view in the middle of the label, keeping its own width and height. */
    public void addViewToCenter(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // The existing width and height are copied into FrameLayout params; a view without params
        // wraps its content.
        LayoutParams params = lp == null
                ? new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new LayoutParams(lp.width, lp.height);
        params.gravity = Gravity.CENTER;
        addView(view, params);
    }
}
