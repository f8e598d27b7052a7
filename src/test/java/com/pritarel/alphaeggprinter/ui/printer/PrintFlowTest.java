/*
 * Robolectric tests for the print path, plus one for the row format. PrinterPrintSetActivity turns
 * the typed height, density and copies into static PrintBitmapHolder values and opens
 * PrinterShowPrintPicActivity. That screen posts a print check. On the reply
 * "VSON_BLE_DO_PRINT_CHECK_OK" it posts a DO_FINAL_PRINT line and then a byte[][] of row chunks;
 * on "NG" it opens the connect screen instead. Bus records every post so the tests can read these
 * back in order. BitmapUtils.toPrintData is also checked directly, bit by bit. The static picture,
 * png, idle and waitFor helpers are shared with other printer tests.
 */
package com.pritarel.alphaeggprinter.ui.printer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Print settings → print preview → the rows handed on for the printer, and the row format itself. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintFlowTest {

    /** What the screens post on the event bus (the printer connection listens there). */
    public static class Bus {
        /**
         * Strings are kept as they are and arrays are joined with commas, so
         * {"DO_FINAL_PRINT","1","2","0"} becomes "DO_FINAL_PRINT,1,2,0". Row data is kept as the
         * byte[][] object itself.
         */
        public final List<Object> events = new ArrayList<>();

        @Subscribe public void on(String s) { events.add(s); }
        @Subscribe public void on(String[] s) { events.add(String.join(",", s)); }
        @Subscribe public void on(byte[][] rows) { events.add(rows); }
    }

    private final Bus bus = new Bus();

    @Before
    public void setUp() throws Exception {
        // no subscribers left from earlier tests' screens
        com.pritarel.alphaeggprinter.ui.bt.PrinterLinkTest.clearBus();
        PrintBitmapHolder.clear();
        // Registered for each test after the holder is cleared, and unregistered in tearDown.
        EventBus.getDefault().register(bus);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(bus);
    }

    /** A white picture w×h with the top `band` rows black. */
    public static Bitmap picture(int w, int h, int band) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(Color.BLACK);
        // Covers rows 0 to band-1, so band 10 blackens rows 0 to 9.
        c.drawRect(0, 0, w, band, p);
        return b;
    }

    @Test
    public void settingsHandHeightDensityCopiesAndPictureToThePrintScreen() throws Exception {
        Bitmap pic = picture(384, 768, 10);
        PrintBitmapHolder.bitmap = pic;
        PrinterPrintSetActivity set = Robolectric.buildActivity(PrinterPrintSetActivity.class).setup().get();
        idle(50);
        // 768 rows are shown as "9.6", which makes 80 rows per unit.
        assertEquals("9.6", ((android.widget.EditText) set.findViewById(R.id.print_set_height_input)).getText().toString());

        set.findViewById(R.id.printer_show_print_set_add_img).performClick();
        Thread.sleep(320);
        // Two clicks 320 ms apart take the copies from 1 to the 3 asserted below.
        set.findViewById(R.id.printer_show_print_set_add_img).performClick();
        ((android.widget.EditText) set.findViewById(R.id.print_set_height_input)).setText("5.0");
        ((android.widget.SeekBar) set.findViewById(R.id.print_set_density_seek)).setProgress(2);
        set.findViewById(R.id.printer_show_set_print_bt).performClick();
        idle(50);

        Intent next = shadowOf(set).getNextStartedActivity();
        assertEquals(PrinterShowPrintPicActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(set.isFinishing());
        // The typed "5.0" at 80 rows per unit gives 400.
        assertEquals(400, PrintBitmapHolder.maxPrintHeight);
        assertEquals(2, PrintBitmapHolder.printDensity);
        assertEquals(3, PrintBitmapHolder.printCount);
        // assertSame: the print screen is handed the very Bitmap object, not a redrawn one.
        assertSame(pic, PrintBitmapHolder.bitmap);
    }

    @Test
    public void typedCopiesOverTheLimitAreNotPrinted() throws Exception {
        PrintBitmapHolder.bitmap = picture(384, 384, 10);
        PrinterPrintSetActivity set = Robolectric.buildActivity(PrinterPrintSetActivity.class).setup().get();
        ((android.widget.EditText) set.findViewById(R.id.printer_show_print_set_num_tv)).setText("12");
        // Typing 12 copies brings up a dialog.
        assertNotNull(ShadowDialog.getLatestDialog());
        // more digits than a number holds: the box keeps four
        ((android.widget.EditText) set.findViewById(R.id.printer_show_print_set_num_tv)).setText("99999999999");
        set.findViewById(R.id.printer_show_set_print_bt).performClick();
        idle(50);
        // After both entries the stored copy count is 10.
        assertEquals(10, PrintBitmapHolder.printCount);
    }

    @Test
    public void aHeightThatIsNoNumberCountsAsEmptyWhenTheKeyboardHides() throws Exception {
        PrintBitmapHolder.bitmap = picture(384, 768, 10);
        PrinterPrintSetActivity set = Robolectric.buildActivity(PrinterPrintSetActivity.class).setup().get();
        idle(50);
        android.widget.EditText height = set.findViewById(R.id.print_set_height_input);
        // "." is no number, and the hide handling below is expected to turn it into "3.0".
        height.setText(".");
        // no keyboard here: the visible frame (the display's size on this host) shrinks and grows back
        org.robolectric.shadows.ShadowDisplay display = shadowOf(org.robolectric.shadows.ShadowDisplay.getDefaultDisplay());
        int full = org.robolectric.shadows.ShadowDisplay.getDefaultDisplay().getHeight();
        // Shrinking the display height and then restoring it, with a global-layout pass after
        // each, plays the keyboard showing and hiding.
        display.setHeight(full - 200);
        height.getViewTreeObserver().dispatchOnGlobalLayout();
        display.setHeight(full);
        height.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals("3.0", height.getText().toString());
    }

    @Test
    public void previewSendsHeaderThenRowsAfterTheCheckAndOpensConnectOnNg() throws Exception {
        PrintBitmapHolder.bitmap = picture(192, 50, 5);
        PrintBitmapHolder.printDensity = 1;
        PrintBitmapHolder.printCount = 2;
        PrintBitmapHolder.isPt = false;
        // 65535 keeps this 100-row print from being capped by the height limit.
        PrintBitmapHolder.maxPrintHeight = 65535;
        PrinterShowPrintPicActivity pic = Robolectric.buildActivity(PrinterShowPrintPicActivity.class).setup().get();
        waitFor(() -> ((android.widget.ImageView) pic.findViewById(R.id.print_pic_image)).getDrawable() != null);

        pic.findViewById(R.id.print_print_bt).performClick();
        // The print button only posts the check. Rows are sent only after the OK reply.
        assertTrue(bus.events.contains("VSON_BLE_DO_PRINT_CHECK"));
        EventBus.getDefault().post(new String[]{"VSON_BLE_DO_PRINT_CHECK_OK"});
        waitFor(() -> bus.events.get(bus.events.size() - 1) instanceof byte[][]);
        // The line just before the rows carries density 1 and copies 2 from the holder.
        assertEquals("DO_FINAL_PRINT,1,2,0", bus.events.get(bus.events.size() - 2));
        byte[][] rows = (byte[][]) bus.events.get(bus.events.size() - 1);
        // 192×50 scaled to the 384-dot head: 100 rows, 48 bytes a row, the top 10 black
        int total = 0;
        for (byte[] chunk : rows) {
            // Each chunk's byte 2 is the bytes per row (384 / 8 = 48) and byte 3 the rows in that
            // chunk, so a chunk is 4 + rows × 48 bytes long.
            assertEquals(48, chunk[2]);
            assertEquals(4 + chunk[3] * 48, chunk.length);
            total += chunk[3];
        }
        assertEquals(100, total);
        // Row 8 lies in the black band (rows 0 to 9 after doubling), so its first byte is all
        // dots; row 11 is white.
        assertEquals((byte) 0xFF, rows[0][4 + 8 * 48]);
        assertEquals(0, rows[0][4 + 11 * 48]);

        EventBus.getDefault().post(new String[]{"VSON_BLE_DO_PRINT_CHECK_NG"});
        Intent connect = shadowOf(pic).getNextStartedActivity();
        assertEquals(ConnectPrinterActivity.class.getName(), connect.getComponent().getClassName());
        // The connect screen is asked to connect by MAC only.
        assertTrue(connect.getBooleanExtra("do_conn_mac_only", false));
    }

    @Test
    public void aNotebookPictureTallerThanThePrintHeightIsTurnedOnce() throws Exception {
        PrintBitmapHolder.bitmap = picture(192, 400, 10);
        PrintBitmapHolder.isPt = true;
        // isPt with a height cap of 200 is what makes the 400-row picture get turned.
        PrintBitmapHolder.maxPrintHeight = 200;
        PrinterShowPrintPicActivity pic = Robolectric.buildActivity(PrinterShowPrintPicActivity.class).setup().get();
        waitFor(() -> ((android.widget.ImageView) pic.findViewById(R.id.print_pic_image)).getDrawable() != null);
        EventBus.getDefault().post(new String[]{"VSON_BLE_DO_PRINT_CHECK_OK"});
        waitFor(() -> bus.events.get(bus.events.size() - 1) instanceof byte[][]);
        // 384×800 turned, shrunk to 96×200 in the middle: the black top band is now at the bottom
        List<byte[]> lines = new ArrayList<>();
        // Unpacks every chunk into 48-byte lines, using each chunk's byte 3 as its row count.
        for (byte[] chunk : (byte[][]) bus.events.get(bus.events.size() - 1)) {
            for (int r = 0; r < chunk[3]; r++) {
                lines.add(java.util.Arrays.copyOfRange(chunk, 4 + r * 48, 4 + r * 48 + 48));
            }
        }
        assertEquals(0, lines.get(0)[24]);
        assertEquals((byte) 0xFF, lines.get(199)[24]);
    }

    @Test
    public void printRowsArePackedOneBitWithHeaderMarginAndReverse() {
        // 576 dots give 72 bytes a row. Row 0 is black, and pixel (0,29) is the only black dot in
        // the last row.
        Bitmap pic = picture(576, 30, 1);
        pic.setPixel(0, 29, Color.BLACK);
        // With a 20-row margin, the 30 rows become 50, packed in chunks of 24, 24 and 2, so
        // rows[2]'s header ends in 72 and 2.
        byte[][] rows = BitmapUtils.toPrintData(false, pic, 20, true);
        assertEquals(3, rows.length);
        assertArrayEquals(new byte[]{0, 2, 72, 2}, java.util.Arrays.copyOf(rows[2], 4));
        assertEquals(4 + 24 * 72, rows[0].length);
        // Byte 71 is the last byte of row 0, still fully black, while row 1 starts white.
        assertEquals((byte) 0xFF, rows[0][4 + 71]);
        assertEquals(0, rows[0][4 + 72]);
        // Chunk 1 row 5 is row 29. Dot 0 is the high bit of the first byte, which gives 0x80.
        assertEquals((byte) 0x80, rows[1][4 + 5 * 72]);
        // The first byte of the last chunk is white; with no picture pixels set there, it stays 0.
        assertEquals(0, rows[2][4]);

        byte[][] reversed = BitmapUtils.toPrintData(true, pic, 0, true);
        // Reversed, the rows are turned 180°. Dot (0,29) lands at (575,0), the lowest bit of row
        // 0's last byte, giving 1.
        assertEquals(1, reversed[0][4 + 71]);
        // Black row 0 becomes row 29, which is chunk 1 row 5 with margin 0, so that byte is all
        // dots.
        assertEquals((byte) 0xFF, reversed[1][4 + 5 * 72]);
    }

    /** The picture saved as a PNG file in the app's cache folder. */
    public static java.io.File png(Bitmap b, String name) throws java.io.IOException {
        // Overwrites any file of that name in the cache folder.
        java.io.File f = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    public static void idle(long ms) {
        // Delegates to PrinterLinkTest.idle, so every printer test idles the same way.
        com.pritarel.alphaeggprinter.ui.bt.PrinterLinkTest.idle(ms);
    }

    /** Work on the app's worker threads: waits (up to 10 s) while running the main looper. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        com.pritarel.alphaeggprinter.ui.bt.PrinterLinkTest.waitFor(done);
    }
}
