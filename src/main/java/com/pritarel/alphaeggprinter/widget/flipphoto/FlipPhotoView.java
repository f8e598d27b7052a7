/*
 * Turns a picture edge-on with one rotation animation, swaps in the new bitmap while it is
 * invisible, and turns it back with a second animation chained from the first one's end. The
 * second animation's end re-enables a view passed through the tag.
 */
package com.pritarel.alphaeggprinter.widget.flipphoto;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * A picture that turns over like a card to show another one. The view set as its tag (the button
 * that started the turn) is made clickable again once the turn ends.
 */
public class FlipPhotoView extends ImageView {
    private static final long HALF_TURN_MS = 300L;

    public FlipPhotoView(Context context) {
        this(context, null);
    }

    public FlipPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** Shows back, turns it over and ends showing front. */
    public void startFlip(Bitmap front, Bitmap back) {
        setImageBitmap(back);
        // The first half ends at 90 degrees, where the picture is edge-on and invisible, so the
        // swap at its end can't be seen.
        ObjectAnimator out = ObjectAnimator.ofFloat(this, "rotationY", 0f, 90f).setDuration(HALF_TURN_MS);
        // The second half starts from -90 so the new face comes in from the other side and settles
        // flat at 0.
        ObjectAnimator in = ObjectAnimator.ofFloat(this, "rotationY", -90f, 0f).setDuration(HALF_TURN_MS);
        out.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setImageBitmap(front);
                in.start();
            }
        });
        in.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Leaves the rotation at exactly 0, ready for the next flip.
                setRotationY(0f);
                // Only a View tag is re-enabled; any other tag or none is ignored.
                if (getTag() instanceof View) {
                    ((View) getTag()).setClickable(true);
                }
            }
        });
        out.start();
    }
}
