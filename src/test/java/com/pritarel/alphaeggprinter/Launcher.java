/*
 * Chains screens by polling. start builds an activity from the current intent and draws it once.
 * It then advances the main looper in STEP_MS slices, saving each newly shown dialog over that
 * first frame, until the activity starts another one or SCREEN_MS runs out. The started intent
 * becomes the next screen, and the run ends when none comes or after MAX_SCREENS screens.
 */
package com.pritarel.alphaeggprinter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app the way its host does: the manifest's launcher activity under Robolectric, then
 * each activity the app starts in turn. Nothing is clicked. Each screen, and each dialog shown on
 * top of it, is drawn with Robolectric's native graphics into target/screens/NN-Name[-dialogN].png.
 * Not a test: run it with
 * {@code mvn test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Launcher {

    /** Simulated time given to each screen to act (animations, delayed posts). */
    private static final long SCREEN_MS = 10_000;
    /**
     * The looper slice between checks, so a screen gets at most SCREEN_MS / STEP_MS = 100 checks.
     */
    private static final long STEP_MS = 100;
    private static final int MAX_SCREENS = 10;

    private final File dir = new File(System.getProperty("basedir", "."), "target/screens");
    /**
     * Running count of saved images that gives the NN prefix; it spans the whole run, so numbers
     * never repeat and files sort in order.
     */
    private int shot;

    @Test
    public void start() throws Exception {
        dir.mkdirs();
        // Only PNGs are removed, so no image left from a longer earlier run survives into this
        // one.
        for (File old : dir.listFiles((d, name) -> name.endsWith(".png"))) {
            old.delete();
        }
        Application app = RuntimeEnvironment.getApplication();
        // Null when the manifest declares no launcher activity, in which case the loop never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Dialog> saved = new ArrayList<>();
        for (int n = 0; intent != null && n < MAX_SCREENS; n++) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("Launcher: start " + cls.getName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            idle(STEP_MS);
            // Drawn once on arrival; every later dialog of this screen is composed over this
            // bitmap, not over a fresh frame.
            Bitmap screen = draw(activity.getWindow().getDecorView(), null);
            save(screen, cls.getSimpleName());
            intent = null;
            int dialogs = 0;
            for (long t = 0; t < SCREEN_MS && intent == null; t += STEP_MS) {
                idle(STEP_MS);
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    // saved spans the whole run, so a dialog that stays open across slices, or is
                    // still listed by getShownDialogs later, is drawn only once.
                    if (dialog.isShowing() && !saved.contains(dialog)) {
                        saved.add(dialog);
                        save(draw(dialog.getWindow().getDecorView(), screen), cls.getSimpleName() + "-dialog" + (++dialogs));
                    }
                }
                // Polled after every slice; a non-null intent ends this screen and names the next
                // one.
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Draws the view; over a copy of {@code under} (dimmed as the window asks), centred. */
    private static Bitmap draw(View view, Bitmap under) {
        // Example: at 720x1280 under a 600x400 dialog, the canvas is 720x1280 and the dialog
        // shifts by (60, 440).
        int w = under != null ? under.getWidth() : view.getWidth();
        int h = under != null ? under.getHeight() : view.getHeight();
        Bitmap bitmap = under != null ? under.copy(Bitmap.Config.ARGB_8888, true)
                : Bitmap.createBitmap(Math.max(w, 1), Math.max(h, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (under != null) {
            WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
            if (lp != null && (lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                // Example: dimAmount 0.5 paints black at alpha 127 over the whole copied screen
                // before the dialog is drawn.
                canvas.drawARGB((int) (lp.dimAmount * 255), 0, 0, 0);
            }
            canvas.translate((w - view.getWidth()) / 2f, (h - view.getHeight()) / 2f);
        }
        view.draw(canvas);
        return bitmap;
    }

    private void save(Bitmap bitmap, String name) throws Exception {
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Launcher: saved " + file);
    }
}
