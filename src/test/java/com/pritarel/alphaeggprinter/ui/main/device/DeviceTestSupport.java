/*
 * Static helpers shared by the device-area tests. idle and waitFor pass their work to
 * PrinterLinkTest so that all tests advance the looper the same way. nextStarted consumes one
 * started intent per call, so calling it in order follows the order in which screens were opened.
 * Events must be closed once it is no longer needed, because it stays subscribed to the default
 * EventBus.
 */
package com.pritarel.alphaeggprinter.ui.main.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

/** Shared by the device-area tests: looper/worker waits, a picture file, the EventBus traffic. */
public final class DeviceTestSupport {
    /**
     * The constructor is private, so this holder of static helpers cannot be instantiated.
     */
    private DeviceTestSupport() {
    }

    public static void idle(long ms) {
        // The millisecond count is passed to PrinterLinkTest.idle unchanged.
        com.pritarel.alphaeggprinter.ui.bt.PrinterLinkTest.idle(ms);
    }

    /** Work done on the app's worker threads: waits (up to 10 s) while running the main looper. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        com.pritarel.alphaeggprinter.ui.bt.PrinterLinkTest.waitFor(done);
    }

    /** The next screen started, which must be of the given class. */
    public static Intent nextStarted(Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so two calls in a row check two
        // different starts.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started, expected " + screen.getSimpleName(), next);
        // The component's fully qualified class name is compared, so a screen with the same simple
        // name in another package does not pass.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** A stand-in for the system's media store, which deleting a picture or video also tells. */
    public static void mediaStore() {
        // The provider is registered under the "media" authority. Its queries return a null
        // cursor, and its deletes and updates report 0 rows.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues values) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
    }

    public static File png(File file, int w, int h, int color) throws Exception {
        // Missing parent directories are created first, so a path under a directory that does not
        // exist yet can be written. An existing file is overwritten.
        file.getParentFile().mkdirs();
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // eraseColor fills every pixel with one color, so any pixel read back from a decode of the
        // file has that color.
        bmp.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The same File is returned so that a caller can create the picture and use its path in
        // one expression.
        return file;
    }

    /** Records the String[] and Bitmap events on the bus while registered. */
    public static class Events {
        public final List<String[]> arrays = new ArrayList<>();
        public final List<Bitmap> bitmaps = new ArrayList<>();

        public Events() {
            // The constructor registers the instance, so events are recorded from creation until
            // close is called.
            EventBus.getDefault().register(this);
        }

        /**
         * EventBus picks the handler by event type: posted String[] arrays land here, and posted
         * Bitmaps land in the other handler.
         */
        @Subscribe
        public void on(String[] event) {
            arrays.add(event);
        }

        @Subscribe
        public void on(Bitmap bitmap) {
            bitmaps.add(bitmap);
        }

        /**
         * This returns the first recorded array whose element 0 equals the action, or null if none
         * matches. Callers index [1] directly, so a missing event fails with an exception.
         */
        public String[] find(String action) {
            for (String[] e : arrays) {
                if (action.equals(e[0])) {
                    return e;
                }
            }
            return null;
        }

        public void close() {
            EventBus.getDefault().unregister(this);
        }
    }
}
