/*
 * Robolectric tests, run with native graphics, for CreativeDrawingActivity. The collage's stickers
 * are the children of the frame fl_creative_drawing, and the tests count them and inspect them. A
 * picker screen is built from the intent that the collage started. After a pick, the collage
 * controller is paused and resumed to stand for returning to it. Events records what the pickers
 * and the save post on EventBus, and printing is driven by posting the printer's check answer and
 * reading the bitmap left in PrintBitmapHolder.
 */
package com.pritarel.alphaeggprinter.ui.main.device.activity;

import static com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport.idle;
import static com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport.nextStarted;
import static com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.app.Dialog;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.MaterialClassifyInfoTable;
import com.pritarel.alphaeggprinter.bean.MaterialIconsTable;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.util.DensityUtils;
import com.pritarel.alphaeggprinter.widget.printeredit.CtImageView;
import com.pritarel.alphaeggprinter.widget.printeredit.CtTextView;

import java.io.File;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The creative collage: background template, stickers from the album, clip-art and text, save and print. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CreativeDrawingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<CreativeDrawingActivity> controller;
    private CreativeDrawingActivity creative;
    private FrameLayout frame;
    /**
     * Events is created after the activity, so it records only what happens during the test. It is
     * closed in stop before the activity is destroyed.
     */
    private DeviceTestSupport.Events events;

    @Before
    public void start() {
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        controller = Robolectric.buildActivity(CreativeDrawingActivity.class).setup();
        creative = controller.get();
        frame = creative.findViewById(R.id.fl_creative_drawing);
        events = new DeviceTestSupport.Events();
        idle(300);
    }

    @After
    public void stop() {
        events.close();
        controller.pause().stop().destroy();
    }

    /** Opens a picker screen from the collage, lets the test pick in it, then brings the collage back. */
    private <A extends Activity> A open(int button, Class<A> picker) {
        creative.findViewById(button).performClick();
        // The picker is built from the intent the collage sent, so it receives the same extras it
        // would get on a device.
        A screen = Robolectric.buildActivity(picker, nextStarted(picker)).setup().get();
        idle(100);
        return screen;
    }

    private void pickIn(Activity screen, int listId, int position) throws Exception {
        RecyclerView list = screen.findViewById(listId);
        // The list fills asynchronously, so the wait holds until the adapter has more items than
        // position. idle(100) then lays out the rows; without it, findViewHolderForAdapterPosition
        // can return null.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > position);
        idle(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Picking an item must finish the picker. Pausing and resuming the collage afterwards
        // plays the return to it.
        assertTrue(screen.isFinishing());
        controller.pause().resume();
    }

    @Test
    public void collageOfBackgroundStickersAndTextIsPrinted() throws Exception {
        // background: the picker lists the "000" (none) entry first, keyed so on a Persian phone too
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("fa"));
        try {
            pickIn(open(R.id.rb_creative_drawing_functions2, CtbgActivity.class), R.id.rv_ctbg, 0);
        } finally {
            // The default locale is restored in finally, so a failed pick does not leave other
            // tests running in Persian.
            Locale.setDefault(locale);
        }
        // Element 1 of the event is the template key, and the first entry must send "000".
        assertEquals("000", events.find("READY_SEND_CTBG_PIC")[1]);
        // Robolectric lists asset folders recursively, so template 003 is sent as CtbgActivity sends it on a device
        String ctbg = "file:///android_asset/ctbg/003/";
        // The array holds the action, the key, and then the thumbnail, top, middle and bottom
        // asset URLs, in that order.
        EventBus.getDefault().post(new String[]{"READY_SEND_CTBG_PIC", "003", ctbg + "a_thumb.png", ctbg + "b_top.png",
                ctbg + "c_mid.png", ctbg + "d_bottom.png"});
        RelativeLayout.LayoutParams margins = (RelativeLayout.LayoutParams) frame.getLayoutParams();
        // Applying template 003 gives the frame 40 dp top and bottom margins.
        assertEquals(DensityUtils.dp2px(creative, 40), margins.topMargin);
        assertEquals(DensityUtils.dp2px(creative, 40), margins.bottomMargin);
        ImageView mid = creative.findViewById(R.id.iv_mid_pic);
        ImageView bottom = creative.findViewById(R.id.iv_bottom_pic);
        // The template images load asynchronously, so the wait holds until the middle and bottom
        // images and the frame background are all set.
        waitFor(() -> mid.getDrawable() != null && bottom.getDrawable() != null && frame.getBackground() != null);

        // a picture from the album becomes an image sticker
        File picture = DeviceTestSupport.png(new File(app.getFilesDir(), "sticker.png"), 60, 40, Color.RED);
        creative.findViewById(R.id.rb_creative_drawing_functions3).performClick();
        shadowOf(creative).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        // The picked picture becomes the frame's only child, a CtImageView.
        waitFor(() -> frame.getChildCount() == 1 && frame.getChildAt(0) instanceof CtImageView);

        // clip-art from the material screen
        DrawTableDao2.save(new MaterialClassifyInfoTable(null, 7, "c", "c", "", "", "", "", "", "", "", "", ""));
        DrawTableDao2.save(new MaterialClassifyInfoTable(null, 8, "d", "d", "", "", "", "", "", "", "", "", ""));
        for (int i = 0; i < 41; i++) {
            DrawTableDao2.save(new MaterialIconsTable(null, i == 40 ? 8 : 7, "", "", "", "", "apple.png"));
        }
        CtMaterialActivity clipArt = open(R.id.rb_creative_drawing_functions4, CtMaterialActivity.class);
        // two classes tapped at once, the grid scrolled meanwhile: the last one's icons, once
        RecyclerView classes = clipArt.findViewById(R.id.rv_classify), icons = clipArt.findViewById(R.id.rv_icons);
        waitFor(() -> classes.getAdapter() != null && classes.getAdapter().getItemCount() == 2);
        idle(100);
        classes.findViewHolderForAdapterPosition(1).itemView.performClick();
        classes.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The scroll happens while both class loads may still be running, to test that they do not
        // add to each other.
        icons.scrollBy(0, 2000);
        idle(200);
        assertEquals(40, icons.getAdapter().getItemCount());
        pickIn(clipArt, R.id.rv_icons, 0);
        // The material event carries the asset path built from the icon's file name.
        assertEquals("file:///android_asset/material/icon/apple.png", events.find("READY_SEND_CT_MATERIAL_PIC")[1]);
        waitFor(() -> frame.getChildCount() == 2);

        // a text sticker
        creative.findViewById(R.id.rb_creative_drawing_functions6).performClick();
        idle(200);
        // The text sticker is added as the third child, after the image and the clip-art.
        assertTrue(frame.getChildAt(2) instanceof CtTextView);

        // save: the picture file and the feed event
        creative.findViewById(R.id.iv_creative_drawing_save).performClick();
        // The save posts "PIC_main.add" with the saved file path, and the decoded picture has the
        // frame's width.
        String saved = events.find("PIC_main.add")[1];
        assertEquals(frame.getWidth(), BitmapFactory.decodeFile(saved).getWidth());
        // The looper is run for 1.1 s so that delayed work started by the save is finished before
        // printing.
        idle(1100);

        // print: the printer answers the check, the canvas goes to the print settings
        PrintBitmapHolder.bitmap = null;
        // The holder is cleared first, so a bitmap found later must have come from this print.
        creative.findViewById(R.id.iv_creative_drawing_print).performClick();
        // The OK answer to the print check sends the canvas to the print settings screen.
        EventBus.getDefault().post(new String[]{"VSON_BLE_DO_PRINT_CHECK_OK"});
        nextStarted(PrinterPrintSetActivity.class);
        Bitmap printed = PrintBitmapHolder.bitmap;
        assertNotNull(printed);
        assertEquals(frame.getWidth(), printed.getWidth());
        View sticker = frame.getChildAt(0);
        // The point is the frame's offset plus the centre of the first sticker, the red picture.
        // Reading red there shows that the sticker was drawn into the printed bitmap.
        int x = frame.getLeft() + sticker.getLeft() + sticker.getWidth() / 2;
        int y = frame.getTop() + sticker.getTop() + sticker.getHeight() / 2;
        assertEquals(Color.RED, printed.getPixel(x, y));
    }

    @Test
    public void clearAllThenPrintWithoutPrinterGoesToConnectScreen() throws Exception {
        creative.findViewById(R.id.rb_creative_drawing_functions6).performClick();
        idle(200);
        assertEquals(1, frame.getChildCount());
        // functions1 asks for confirmation, and pressing OK removes every sticker.
        creative.findViewById(R.id.rb_creative_drawing_functions1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
        assertEquals(0, frame.getChildCount());

        PrintBitmapHolder.bitmap = null;
        creative.findViewById(R.id.iv_creative_drawing_print).performClick();
        // When the check answers NG, the connect screen opens, but the canvas bitmap is still
        // stored at frame width.
        EventBus.getDefault().post(new String[]{"VSON_BLE_DO_PRINT_CHECK_NG"});
        nextStarted(ConnectPrinterActivity.class);
        assertEquals(frame.getWidth(), PrintBitmapHolder.bitmap.getWidth());

        // Back asks for confirmation, and pressing OK finishes the activity.
        creative.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
        assertTrue(creative.isFinishing());
    }

    private void tap(View view) {
        // A DOWN and an UP at (10, 10) with the same timestamps make one tap. idle(50) then lets
        // the view act on it.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
        }
        idle(50);
    }

    @Test
    public void textStickerIsTypedUpToTheLimitAndSized() {
        creative.findViewById(R.id.rb_creative_drawing_functions6).performClick();
        idle(200);
        CtTextView sticker = (CtTextView) frame.getChildAt(0);
        // Two taps in a row bring up the text input dialog, which is read as the latest dialog.
        tap(sticker);
        tap(sticker);
        Dialog input = ShadowDialog.getLatestDialog();
        EditText text = input.findViewById(R.id.et_sticker_txt_input);
        // The 501 typed characters are cut to 500: the counter reads 500/500 and the sticker text
        // is 500 long.
        text.setText(new String(new char[501]).replace('\0', 'a'));
        assertEquals("500/500", ((TextView) input.findViewById(R.id.tv_sticker_txt_input_num)).getText().toString());
        assertEquals(500, sticker.getText().length());

        // the style bar starts from the sticker's size (20 sp); each + adds one
        input.findViewById(R.id.iv_sticker_txt_input_ttf).performClick();
        // The ttf button opens the word panel under the collage.
        assertEquals(View.VISIBLE, creative.findViewById(R.id.ll_word_panel).getVisibility());
        creative.findViewById(R.id.iv_font_add).performClick();
        // One + takes the sticker from 20 sp to 21 sp.
        assertEquals(21, DensityUtils.px2sp(creative, (int) sticker.getTextSize()));
        creative.findViewById(R.id.iv_font_add).performClick();
        // A second + brings the size to 22 sp. A single tap, a 400 ms pause and two more taps
        // reopen the input dialog and the style bar.
        tap(sticker);
        idle(400);
        tap(sticker);
        tap(sticker);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_sticker_txt_input_ttf).performClick();
        creative.findViewById(R.id.iv_font_reduce).performClick();
        // A reduce ending at 21 sp shows that the bar started from the sticker's current 22 sp;
        // starting again from 20 sp would give 19.
        assertEquals(21, DensityUtils.px2sp(creative, (int) sticker.getTextSize()));
    }
}
