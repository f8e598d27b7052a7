// Stand-in for com.SuperKotlin.pictureviewer.PhotoView (a zoomable picture view no registry here serves):
// hands on to PhotoView of com.github.chrisbanes.photoview:library (uk.co.senab.photoview), adding the members
// the app calls that it lacks.
package com.SuperKotlin.pictureviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The shown picture as a bitmap, or null when none (or not a bitmap) is shown. */
    public Bitmap getImageDrawable() {
        Drawable drawable = getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** Taps are taken by the zoom handling, so a click listener is told through its tap listener. */
    @Override
    public void setOnClickListener(OnClickListener listener) {
        super.setOnClickListener(listener);
        setOnViewTapListener(listener == null ? null : (view, x, y) -> listener.onClick(view));
    }
}
