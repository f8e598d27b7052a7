/*
 * Wraps an activity so a caller can write with(activity).setListener(listener). The listener is
 * attached to the activity's content view through KeyboardVisibilityDetector.attach.
 */
package com.pritarel.alphaeggprinter.util;

import android.app.Activity;

/**
 * Activity-keyed entry to the soft keyboard detection of KeyboardVisibilityDetector.
 */
public class KeyboardHelper {

    private final Activity activity;

    private KeyboardHelper(Activity activity) {
        this.activity = activity;
    }

    public static KeyboardHelper with(Activity activity) {
        return new KeyboardHelper(activity);
    }

    /**
     * Watches the activity's content view; the listener is told each time the keyboard shows or
     * hides.
     */
    public void setListener(KeyboardListener listener) {
        KeyboardVisibilityDetector.attach(activity.findViewById(android.R.id.content), listener);
    }

    /**
     * Adds no methods; it lets callers name the detector's listener type through this class.
     */
    public interface KeyboardListener extends KeyboardVisibilityDetector.KeyboardVisibilityListener {
    }
}
