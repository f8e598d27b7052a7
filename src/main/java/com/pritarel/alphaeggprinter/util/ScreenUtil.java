/*
 * Static helpers for screen sizes, system bar heights and window or view changes around the soft
 * keyboard and status bar. Sizes come from the display metrics of the context's resources. Bar
 * heights come from the platform's "android" dimen resources, looked up by name in systemDimen,
 * which gives 0 for an unknown name. The keyboard helpers only set translationY, so the layout
 * itself never changes, and a hidden keyboard resets the offset to 0.
 */
package com.pritarel.alphaeggprinter.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Screen sizes and window helpers.
 */
public class ScreenUtil {

    /** Width of the display in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the display in pixels. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Lets the window shrink above the soft keyboard, which starts hidden. */
    public static void initWindow(Window window) {
        // The resize behaviour and the hidden start state are separate parts of the mode, combined
        // with a bitwise OR.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /** Shows the view (VISIBLE) or takes it out of the layout (GONE). */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Makes the status bar transparent, showing the window background behind it. */
    public static void setStatusBarTransparent(Window window) {
        // The status bar colour only takes effect while the window draws system bar backgrounds,
        // so the flag is set first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * With the keyboard shown, lifts the view until its bottom is above the keyboard (the visible
     * frame of the window); with it hidden, puts the view back.
     */
    public static void setAdjustForKeyboard(View view, boolean keyboardShown) {
        if (!keyboardShown) {
            // Resetting to 0 drops the lift from every earlier call.
            view.setTranslationY(0);
            return;
        }
        Rect visible = new Rect();
        view.getWindowVisibleDisplayFrame(visible);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Pixels by which the view's bottom on screen lies below the visible frame. A view at
        // y=1500 with height 300 and a visible bottom of 1600 gives 1500+300-1600=200.
        int overlap = location[1] + view.getHeight() - visible.bottom;
        if (overlap > 0) {
            // The screen location already includes the current translation. An already-lifted view
            // therefore gives overlap of 0 or less, and repeated calls do not lift it further.
            view.setTranslationY(view.getTranslationY() - overlap);
        }
    }

    /** The longer side of the display in pixels. */
    public static int getScreenMaxSize(Context context) {
        // e.g. a 1080x2340 display gives 2340 in either orientation.
        return Math.max(getScreenWidth(context), getScreenHeight(context));
    }

    /** Height of the system navigation bar in pixels, 0 when the system has none. */
    public static int getNavigationBarHeight(Activity activity) {
        return systemDimen(activity.getResources(), "navigation_bar_height");
    }

    /** Moves the content of the root view below the status bar when the window draws under it. */
    public static void adjustStatusBar(View root, Activity activity) {
        Window window = activity.getWindow();
        // The content lies under the status bar when either the layout-fullscreen UI flag or the
        // translucent-status window flag is set.
        boolean underStatusBar = (window.getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN) != 0
                || (window.getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
        if (!underStatusBar) {
            return;
        }
        // Adds to the current top padding rather than replacing it, so each call adds one more
        // status bar height.
        root.setPadding(root.getPaddingLeft(), root.getPaddingTop() + systemDimen(activity.getResources(), "status_bar_height"),
                root.getPaddingRight(), root.getPaddingBottom());
    }

    /** The size the view wants with no limits: {width, height} in pixels. */
    public static int[] measure(View view) {
        // An UNSPECIFIED spec with size 0 sets no limit. The result also stays in the view as its
        // measured size until the next layout pass.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        return new int[]{view.getMeasuredWidth(), view.getMeasuredHeight()};
    }

    /**
     * Slides the view into the place it has just moved to (e.g. a bar that follows the keyboard):
     * in from above its own height when fromAbove, else in from below.
     */
    public static void animateSlide(View view, boolean fromAbove) {
        int height = view.getHeight();
        // The view starts one height away from its place, e.g. -120 px for a 120 px view from
        // above, and moves to 0 in 200 ms. Before layout, getHeight is 0 and nothing visibly
        // moves.
        view.setTranslationY(fromAbove ? -height : height);
        view.animate().translationY(0).setDuration(200).start();
    }

    private static int systemDimen(Resources resources, String name) {
        // getIdentifier gives 0 when the system has no dimen of that name, and the method then
        // answers 0.
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }

    /** Told when the soft keyboard (with the navigation bar) shows or hides. */
    public interface OnKeyboardVisibilityListener {
        void show();

        void hide();
    }
}
