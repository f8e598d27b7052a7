/*
 * Checks the print preview screen: it shows a picture held in PrintBitmapHolder, can turn it, and
 * on print posts a check event, then routes by the reply. String events are collected by a Posts
 * subscriber, and replies are posted as one-element String arrays. PrintBitmapHolder keeps its
 * state in static fields, so an @After step restores the fields the tests change.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.print;

import static com.pritarel.alphaeggprinter.ui.printer.templatefactory.TemplateKit.*;
import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Bitmap;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.replacecard.ReplaceCardEditActivity;
import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreviewPageActivityTest {

    /**
     * Subscriber that records every String posted on the default EventBus; EventBus matches by
     * event type, so the String[] replies are never recorded here.
     */
    public static class Posts {
        public final List<String> sent = new ArrayList<>();
        @Subscribe public void on(String event) { sent.add(event); }
    }

    private final Posts posts = new Posts();

    @After
    public void reset() {
        // The paper type and the printer types are put back because these static fields outlive
        // each test.
        EventBus.getDefault().unregister(posts);
        PrintBitmapHolder.paperType = Constant.LabelPaperType.continuous;
        PrintBitmapHolder.selectedType = PrintBitmapHolder.connectedType = null;
    }

    private static void answer(String reply) {
        // Replies travel as a one-element String array, then the looper runs so the screen's
        // handling is done before asserting.
        EventBus.getDefault().post(new String[]{reply});
        idle();
    }

    /** A held picture (TreasureBox's way), rotated: NG goes to connecting, OK on gap paper connects then prints. */
    @Test
    public void checkRepliesRouteThePicture() {
        EventBus.getDefault().register(posts);
        // 40 by 20 pixels, so a quarter turn shows up as 20 by 40.
        PrintBitmapHolder.printBitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        PreviewPageActivity p = start(PreviewPageActivity.class, new Intent()
                .putExtra("print_preview_pic_path", "held").putExtra("print_preview_pic_show", true)
                .putExtra("print_do_print_error", true));
        // One turn before print: the picture handed over on NG is 20 wide and 40 tall, and the
        // error extra arrives as doPrintError true.
        p.binding.btnRotate.performClick();
        p.binding.btnPrint.performClick();
        assertTrue(posts.sent.contains("VSON_BLE_DO_PRINT_CHECK"));
        answer("VSON_BLE_DO_PRINT_CHECK_NG");
        assertEquals(ConnectPrinterActivity.class.getName(), started());
        assertEquals(20, PrintBitmapHolder.bitmap.getWidth());
        assertEquals(40, PrintBitmapHolder.bitmap.getHeight());
        assertTrue(PrintBitmapHolder.doPrintError);

        // the answer ended the check, so the next tap starts a new one at once
        posts.sent.clear();
        PrintBitmapHolder.bitmap = null;
        PrintBitmapHolder.paperType = Constant.LabelPaperType.gap;
        // Gap paper with matching selected and connected types takes the path that posts
        // BLE_CLOSED_FINISH before opening the print settings.
        PrintBitmapHolder.selectedType = PrintBitmapHolder.connectedType = "9520";
        p.binding.btnPrint.performClick();
        assertEquals(List.of("VSON_BLE_DO_PRINT_CHECK"), posts.sent);
        answer("VSON_BLE_DO_PRINT_CHECK_OK");
        // Two seconds of looper time are allowed before the print settings screen is expected.
        idle(2000);
        assertTrue(posts.sent.contains("BLE_CLOSED_FINISH"));
        assertEquals(PrinterPrintSetActivity.class.getName(), started());
        // The second print keeps the turned width of 20.
        assertEquals(20, PrintBitmapHolder.bitmap.getWidth());
    }

    /** No answer within 3 s, no picture, a reply meant for another screen, and cancel. */
    @Test
    public void errorPaths() {
        PrintBitmapHolder.printBitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // No path extra is given, so nothing is previewed and print shows the no-picture hint even
        // though a picture is held.
        PreviewPageActivity n = start(PreviewPageActivity.class, new Intent().putExtra("print_preview_pic_show", true));
        assertNull(n.binding.ivPreview.getDrawable());
        n.binding.btnPrint.performClick();
        assertTrue(dialogShows(n.getString(R.string.connect_printer_pic_null_hint)));

        PreviewPageActivity q = start(PreviewPageActivity.class, new Intent().putExtra("print_preview_pic_path", "held")
                .putExtra("print_preview_pic_show", true).putExtra("print_preview_hide_rotation", true));
        assertFalse(q.binding.btnRotate.isShown());
        q.binding.btnPrint.performClick();
        // Four seconds pass with no reply, past the 3 s the test allows, and the no-response
        // dialog must then be showing.
        idle(4000);
        assertTrue(dialogShows(q.getString(R.string.error_pt_check_fail_no_response)));
        // a late reply while another screen is on top is not q's
        start(ReplaceCardEditActivity.class, new Intent());
        answer("VSON_BLE_DO_PRINT_CHECK_OK");
        assertNull(started());

        // Cancel clears the held picture and finishes the screen.
        q.binding.btnCancel.performClick();
        assertNull(PrintBitmapHolder.printBitmap);
        assertTrue(q.isFinishing());
    }
}
