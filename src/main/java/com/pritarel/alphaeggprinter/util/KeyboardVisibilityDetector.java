/*
 * Reports when the keyboard is shown or hidden by comparing the root view's visible window frame
 * height on each global layout pass with the last recorded height. attach wires a new detector to
 * a view and a listener, and the layout observer keeps that detector reachable.
 */
package com.pritarel.alphaeggprinter.util;

import android.graphics.Rect;
import android.view.View;

public class KeyboardVisibilityDetector {

    /**
     * Baseline height. 0 means no height has been recorded yet, so the first layout pass only
     * stores the height.
     */
    int lastVisibleHeight;
    View rootView;
    private KeyboardVisibilityListener listener;

    public KeyboardVisibilityDetector(View rootView) {
        this.rootView = rootView;
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> checkKeyboardState());
    }

    private void checkKeyboardState() {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);
        int visibleHeight = rect.height();
        System.out.println("" + rect.height());
        if (lastVisibleHeight == 0) {
            lastVisibleHeight = visibleHeight;
            return;
        }
        if (lastVisibleHeight == visibleHeight) {
            return;
        }
        // A drop of more than 50 px counts as shown: going from 1800 to 1100 fires onKeyboardShown
        // and makes 1100 the baseline. A change of 50 px or less fires nothing and keeps the old
        // baseline, so small steps add up until a reading differs from it by more than 50.
        if (lastVisibleHeight - visibleHeight > 50) {
            // Keyboard is shown.
            if (listener != null) {
                listener.onKeyboardShown();
            }
            lastVisibleHeight = visibleHeight;
        } else if (visibleHeight - lastVisibleHeight > 50) {
            // Keyboard is hidden.
            if (listener != null) {
                listener.onKeyboardHidden();
            }
            lastVisibleHeight = visibleHeight;
        }
    }

    public static void attach(View view, KeyboardVisibilityListener listener) {
        KeyboardVisibilityDetector detector = new KeyboardVisibilityDetector(view);
        detector.setListener(listener);
    }

    private void setListener(KeyboardVisibilityListener listener) {
        this.listener = listener;
    }

    public interface KeyboardVisibilityListener {
        void onKeyboardShown();

        void onKeyboardHidden();
    }
}
