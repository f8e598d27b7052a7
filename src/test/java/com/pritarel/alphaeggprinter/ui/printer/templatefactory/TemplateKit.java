/*
 * Static helpers shared by the template area's tests: starting screens, following started intents,
 * tapping by text or list row, and advancing the main looper. Every tap and every start ends by
 * running the looper for 50 ms, so posted work is done before the caller asserts. View searches go
 * depth first through first(), which returns the earliest view in tree order that matches.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import org.robolectric.Robolectric;

/** Shared steps of this area's tests: start a screen, tap by text or row, let the looper run. */
public final class TemplateKit {
    private TemplateKit() {
    }

    /**
     * Runs the activity through create, start and resume, then idles so work it posted while
     * starting has run.
     */
    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return a;
    }

    /** Runs the start of the activity the given one started, with the intent it used. */
    public static Activity next(Activity from) {
        // Taking the intent removes it from that activity's queue, so each started activity can be
        // followed only once.
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null) throw new AssertionError("nothing started from " + from);
        try {
            // The class is resolved from the intent's component name, so the activity is built
            // from the same intent that started it.
            return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    public static void idle() {
        // 50 ms of looper time is the default wait for every tap and start.
        idle(50);
    }

    public static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms, running every task that falls due
        // within that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Class name of the next activity started (by any screen), or null. */
    public static String started() {
        // Asks the application rather than one activity, so starts made by any screen are seen;
        // like next(), it removes the intent it returns.
        Intent i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** Taps the editor's preview button: the preview screen is started with a written picture. */
    public static java.io.File preview(Activity editor, View button) {
        button.performClick();
        Intent i = shadowOf(editor).getNextStartedActivity();
        // Any other started screen fails here, with the intent as the message.
        if (!i.getComponent().getClassName().endsWith(".PreviewPageActivity")) throw new AssertionError(i);
        java.io.File png = new java.io.File(i.getStringExtra("print_preview_pic_path"));
        // File.length() is 0 both for a missing file and for an empty one, so either case fails.
        if (png.length() == 0) throw new AssertionError("no picture " + png);
        return png;
    }

    /** Clicks the nearest clickable view holding a TextView with exactly this text. */
    public static void tapText(View root, String text) {
        // Only views currently shown count, so a hidden copy of the same text is never picked.
        View v = first(root, x -> x instanceof TextView && text.contentEquals(((TextView) x).getText()) && x.isShown());
        if (v == null) throw new AssertionError("no view shows " + text);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** Whether the latest dialog shows this text. */
    public static boolean dialogShows(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // A dialog that exists but is no longer showing counts as not showing the text.
        return d != null && d.isShowing() && first(d.getWindow().getDecorView(),
                x -> x instanceof TextView && text.contentEquals(((TextView) x).getText())) != null;
    }

    /** Clicks the row's first view that listens for clicks (a swipe list wraps the row's own view). */
    public static void tapRow(RecyclerView rv, int position) {
        // Picks the first view in the row, itemView included, that has a click listener, and
        // clicks it.
        first(rv.findViewHolderForAdapterPosition(position).itemView, View::hasOnClickListeners).performClick();
        idle();
    }

    /**
     * Depth-first search that tests a view before its children and returns the first match, or
     * null when nothing in the subtree matches.
     */
    private static View first(View v, java.util.function.Predicate<View> p) {
        if (p.test(v)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = first(((ViewGroup) v).getChildAt(i), p);
            if (f != null) return f;
        }
        return null;
    }
}
