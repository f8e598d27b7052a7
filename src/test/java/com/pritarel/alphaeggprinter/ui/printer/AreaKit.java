/*
 * Shared test kit: each instance clears the static PrintBitmapHolder state and registers itself on
 * the default EventBus. It records every String and String[] posted there as text in events. It
 * also starts activities and remembers their controllers so that close() can tear them down and
 * unregister. The static helpers run the main looper, poll a condition for about ten seconds, read
 * the last started activity, and find or click views by text. A kit must be closed, or it stays
 * registered on the default bus into later tests.
 */
package com.pritarel.alphaeggprinter.ui.printer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test kit of the label / search / treasure-box tests: starts screens, records EventBus posts, waits. */
public class AreaKit {
    /**
     * Posted Strings are stored as they are. Arrays go through Arrays.toString, so post("A", "b")
     * is recorded as "[A, b]".
     */
    public final List<String> events = new ArrayList<>();
    private final List<ActivityController<?>> screens = new ArrayList<>();

    public AreaKit() {
        PrintBitmapHolder.clear();
        // Clears the connection and selection types left over by earlier tests before anything is
        // started.
        PrintBitmapHolder.connectedType = PrintBitmapHolder.connectedDeviceType = PrintBitmapHolder.selectedType = null;
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void on(String event) {
        events.add(event);
    }

    @Subscribe
    public void on(String[] event) {
        events.add(Arrays.toString(event));
    }

    /**
     * Starts the screen, keeps its controller for close(), and runs the main looper so that work
     * posted during start-up has happened before the screen is returned.
     */
    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        idle();
        return c.get();
    }

    public void close() {
        for (ActivityController<?> c : screens) {
            // Screens that already destroyed themselves are skipped, and only the rest are taken
            // through pause, stop and destroy.
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * The varargs reach subscribers as one String[]. Idling afterwards runs whatever they queued
     * on the main looper.
     */
    public static void post(String... event) {
        EventBus.getDefault().post(event);
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds (work on ThreadUtils' threads comes back through it). */
    public static void waitFor(BooleanSupplier ok) {
        // The condition is checked before each round, with at most 500 rounds of idle plus a 20 ms
        // sleep (about 10 s). An interrupt is swallowed and the polling goes on, and the final
        // assert fails if the condition never held.
        boolean done = false;
        for (int i = 0; i < 500 && !(done = ok.getAsBoolean()); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
        assertTrue(done);
    }

    /** The activity the app started last, or null. */
    public static Intent next() {
        // Robolectric removes the intent it returns, so each call yields the activity started
        // after the previous one read.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String nextName() {
        Intent i = next();
        // Returns the started activity's class name, or null when no activity is queued.
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The first view under root, depth first, that matches. */
    public static View find(View root, Predicate<View> match) {
        // Searches depth first with root tested first. Children are tried in index order, and the
        // first match ends the search.
        if (match.test(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), match);
                if (v != null) return v;
            }
        }
        return null;
    }

    /** Clicks the view showing this text (dialog buttons have no ids). */
    public static void clickText(View root, String text) {
        // contentEquals compares against any CharSequence, styled text included. With no match,
        // find returns null and the click throws NullPointerException.
        find(root, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText())).performClick();
        idle();
    }
}
