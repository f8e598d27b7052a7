/*
 * Keeps whatever width the parent measures and sets the height from the aspect ratio given by
 * setInitSize.
 */
package com.pritarel.alphaeggprinter.widget.templatefac;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Template thumbnail that takes the width it is given and a height in the w:h ratio set by
 * setInitSize.
 */
public class RatioImageView extends AppCompatImageView {

    private int initWidth;
    private int initHeight;

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInitSize(int width, int height) {
        initWidth = width;
        initHeight = height;
        // Re-runs onMeasure so the new ratio takes effect.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A size that could not be read (-1 or 0) leaves the measured size as it is.
        if (initWidth > 0 && initHeight > 0) {
            int width = getMeasuredWidth();
            // A width of 300 with an initial size of 400×600 gives round(300 × 600 / 400) = 450.
            // The float cast keeps the division from truncating, and the height constraint from
            // the parent is not consulted.
            setMeasuredDimension(width, Math.round((float) width * initHeight / initWidth));
        }
    }
}
