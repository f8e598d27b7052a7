/*
 * Shows the camera focus ring: prepare sets it hidden, start shows and animates it and queues a
 * timeout message, stop replaces that timeout with a delayed stop message, and hide clears it. The
 * handler and the animation are set from outside and either may be null, in which case the steps
 * that use it are skipped.
 */
package com.pritarel.alphaeggprinter.widget.cameranew;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;

import androidx.appcompat.widget.AppCompatImageView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.ui.printer.errors.PrinterNewCameraActivity;

/**
 * Focus indicator of the camera screen. It plays its animation when focusing starts and asks the
 * screen's handler to hide it later; each start gets a new animationId so that a hide queued for an
 * earlier focus leaves a newer one showing.
 */
public class AnimationImageView extends AppCompatImageView {
    /** A focus that never settles is ended after this long. */
    private static final long FOCUS_TIMEOUT_MS = 1500;
    /**
     * Delay between a settled focus and its stop message, so the ring stays visible for a moment.
     */
    private static final long HIDE_DELAY_MS = 600;

    public int animationId;
    private Handler mMainHandler;
    private Animation mAnimation;

    public AnimationImageView(Context context) {
        this(context, null);
    }

    public AnimationImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmMainHandler(Handler handler) {
        mMainHandler = handler;
    }

    public void setmAnimation(Animation animation) {
        mAnimation = animation;
    }

    /** Sets the focus ring, hidden until a focus starts. */
    public void prepare() {
        setImageResource(R.drawable.camera_focus_ring);
        setVisibility(View.INVISIBLE);
    }

    public void start() {
        // Bumped before anything is queued, so the id carried by this focus's stop message differs
        // from every earlier one.
        animationId++;
        setVisibility(View.VISIBLE);
        if (mAnimation != null) {
            startAnimation(mAnimation);
        }
        if (mMainHandler != null) {
            // Removing first keeps only one timeout pending, restarted from now, when focuses
            // start in quick succession.
            mMainHandler.removeMessages(PrinterNewCameraActivity.MSG_START_ANIMATION);
            mMainHandler.sendEmptyMessageDelayed(PrinterNewCameraActivity.MSG_START_ANIMATION, FOCUS_TIMEOUT_MS);
        }
    }

    /** Focus settled: the ring stays a moment, then this focus's hide is sent. */
    public void stop() {
        if (mMainHandler != null) {
            // The settled focus cancels its timeout, so only the stop message ends it.
            mMainHandler.removeMessages(PrinterNewCameraActivity.MSG_START_ANIMATION);
            // obtainMessage stores the boxed animationId as the message's obj.
            Message message = mMainHandler.obtainMessage(PrinterNewCameraActivity.MSG_STOP_ANIMATION, animationId);
            mMainHandler.sendMessageDelayed(message, HIDE_DELAY_MS);
        }
    }

    public void hide() {
        clearAnimation();
        setVisibility(View.INVISIBLE);
    }

    /** One play that ends by itself. */
    public void playOnce() {
        start();
        // The timeout queued by start is cancelled at once by stop, so the stop message follows
        // 600 ms later.
        stop();
    }
}
