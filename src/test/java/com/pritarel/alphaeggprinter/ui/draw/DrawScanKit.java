/*
 * Drives screens under Robolectric's paused main looper, where time moves only when idle or
 * waitFor runs the looper. Screens are kept in a static list from start until closeAll destroys
 * them, so a test that starts screens must call closeAll afterwards or they carry into the next
 * test. Touches and dialog taps are faked as real view events, and bus traffic is recorded, so
 * tests can check what the app did.
 */
package com.pritarel.alphaeggprinter.ui.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Shared by the draw and document tests: screens, waits, touches, dialogs and the bus traffic. */
public final class DrawScanKit {
    /**
     * Controllers of every screen started through start; the list lasts across tests until
     * closeAll clears it.
     */
    private static final List<ActivityController<?>> started = new ArrayList<>();

    private DrawScanKit() {
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start and resume and makes the screen visible; the 50 ms idle then
        // runs what the screen posted on starting.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        started.add(c);
        idle(50);
        return c.get();
    }

    /** Destroys the screens a test started, so none stays registered on the bus. */
    public static void closeAll() {
        for (ActivityController<?> c : started) {
            try {
                // A screen that throws while being torn down is skipped, so the rest are still
                // destroyed and the list is still cleared.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
            }
        }
        started.clear();
    }

    public static void idle(long ms) {
        // Moves the simulated clock forward by ms and runs every main-looper task due by then;
        // nothing else runs the main looper in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Work on the app's worker threads: waits up to 15 s while running the main looper. */
    public static void waitFor(BooleanSupplier done) {
        // Up to 750 rounds of 20 ms real sleep plus 20 ms of looper time, about 15 s. The sleep
        // lets worker threads progress, and the idle delivers what they post to the main thread;
        // the final assert fails the test if the condition never held.
        for (int i = 0; i < 750 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    public static Intent next(Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each started screen is checked
        // once, and the intent can be handed to start.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A finger stroke through the points (x0, y0, x1, y1, ...) in view pixels. */
    public static void stroke(View v, float... xy) {
        long t = SystemClock.uptimeMillis();
        // k runs one step past the last pair. For points (a,b,c,d), k=0 sends DOWN at (a,b), k=2
        // sends MOVE at (c,d), and k=4 sends UP, which min clamps back to (c,d); event times step
        // by k ms from one start time. At least one pair is needed.
        for (int k = 0; k <= xy.length; k += 2) {
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k == xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int at = Math.min(k, xy.length - 2);
            MotionEvent e = MotionEvent.obtain(t, t + k, action, xy[at], xy[at + 1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Clicks the button with this text in the dialog shown last. */
    public static void clickInDialog(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", d);
        View button = find(d.getWindow().getDecorView(), label);
        assertNotNull("no button " + label, button);
        button.performClick();
        idle(10);
    }

    private static View find(View v, String label) {
        // Depth-first search returning the first TextView with matching text and a click listener,
        // so a message that reads the same as the button is passed over.
        if (v instanceof TextView && label.contentEquals(((TextView) v).getText()) && v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), label);
                if (f != null) return f;
            }
        }
        return null;
    }

    public static boolean dark(int pixel) {
        // Red, green and blue must each be below 100 out of 255; alpha is not checked.
        return Color.red(pixel) < 100 && Color.green(pixel) < 100 && Color.blue(pixel) < 100;
    }

    /** Records the String[] events on the bus while registered. */
    public static class Events {
        public final List<String[]> arrays = new ArrayList<>();

        public Events() {
            // Registers on construction, so an Events held in a field records from when the test
            // object is made until close.
            EventBus.getDefault().register(this);
        }

        @Subscribe
        public void on(String[] event) {
            arrays.add(event);
        }

        public String path(String action) {
            // Returns the second element of the earliest event whose first element equals action,
            // or null if none has arrived yet.
            for (String[] e : arrays) {
                if (action.equals(e[0])) return e[1];
            }
            return null;
        }

        public void close() {
            EventBus.getDefault().unregister(this);
        }
    }
}
