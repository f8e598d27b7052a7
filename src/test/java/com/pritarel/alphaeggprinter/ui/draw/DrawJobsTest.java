/*
 * Drives the drawing screens end to end under Robolectric with native graphics. Tests touch the
 * pad through DrawScanKit's strokes and clicks, then read results back from the pad's undo list,
 * the saved DrawTable row, the written picture and the String[] events on the bus. Each test gets
 * a fresh Events recorder, registered on the bus when the test object is built. The @After method
 * unregisters it and destroys every screen started through start, so no screen or recorder
 * outlives its test. Saving finishes off the main thread, so tests poll with waitFor instead of
 * idling for a fixed time.
 */
package com.pritarel.alphaeggprinter.ui.draw;

import static com.pritarel.alphaeggprinter.ui.draw.DrawScanKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport;
import com.pritarel.alphaeggprinter.bean.DrawTable;
import com.pritarel.alphaeggprinter.commons.base.AppUtils;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.widget.drawpadview.DrawPadView;
import com.pritarel.alphaeggprinter.widget.drawpadview.DrawPerPen;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The drawing screens: canvas, save and reopen, recovery, replay, pen settings, colours, shared pictures. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class DrawJobsTest {
    /**
     * Cache name under which the new-canvas screen keeps an unsaved drawing; the recovery test
     * writes to it directly and expects it cleared once the drawing is taken back.
     */
    private static final String CACHE = "alphaegg_DRAW_CACHE_NEW_CANVAS_FILE";
    /**
     * One recorder per test, since JUnit builds a new DrawJobsTest for every test method; it
     * listens from construction until close.
     */
    private final Events events = new Events();

    @After
    public void close() {
        // Unregistering first keeps later tests' bus events out of this instance's list.
        events.close();
        closeAll();
    }

    /**
     * Starts the canvas with no intent, then runs 1.1 s more of main-looper time, so work the
     * screen posts with a delay has run before the test strokes or clicks.
     */
    private NewCanvasDrawActivity canvas() {
        NewCanvasDrawActivity a = start(NewCanvasDrawActivity.class, null);
        idle(1100);
        return a;
    }

    /**
     * Each finished stroke becomes one DrawPerPen on this list, so its size counts the strokes
     * still on the canvas, and undo removes the last one.
     */
    private static List<DrawPerPen> pens(DrawPadView pad) {
        return pad.getmUndoRedoStack().getUndoList();
    }

    /** Saves the canvas and waits for its row; returns the picture path. */
    private String save(NewCanvasDrawActivity a) {
        a.findViewById(R.id.c_draw_save_image).performClick();
        // The path comes from the first "PIC_main.refresh" event, and the row lookup must also
        // succeed, because saving runs off the main thread and callers read the row straight away.
        waitFor(() -> events.path("PIC_main.refresh") != null && DrawTableDao2.findByPicName(events.path("PIC_main.refresh")) != null);
        return events.path("PIC_main.refresh");
    }

    @Test
    public void strokesUndoClearAndSaveGiveARowWithPensAndAPicture() {
        NewCanvasDrawActivity a = canvas();
        DrawPadView pad = a.findViewById(R.id.c_draw_canvas);
        // Two strokes put two pens on the stack and one undo leaves one. A long press on the
        // eraser, then OK in its dialog, empties the list.
        stroke(pad, 10, 10, 60, 60, 100, 100);
        stroke(pad, 20, 200, 200, 200);
        a.findViewById(R.id.c_draw_undo_image).performClick();
        assertEquals(1, pens(pad).size());
        a.findViewById(R.id.c_draw_eraser_img).performLongClick();
        clickInDialog(a.getString(R.string.string_ok));
        assertTrue(pens(pad).isEmpty());

        // The single stroke saved below starts at (10,10), so the saved getI of its pen must begin
        // with "10,10,".
        stroke(pad, 10, 10, 60, 60, 100, 100);
        String path = save(a);
        DrawTable row = DrawTableDao2.findByPicName(path);
        List<DrawPerPen> saved = JSON.parseArray(row.getI(), DrawPerPen.class);
        assertEquals(1, saved.size());
        assertTrue(saved.get(0).getI(), saved.get(0).getI().startsWith("10,10,"));
        assertEquals(pad.getCanvasWith(), row.getW());
        assertEquals(pad.getCanvasHeight(), row.getH());
        // The picture is as wide as the canvas, so pixel (60,60), on the stroke from (10,10) to
        // (100,100), is dark, while (60,150), well below it, is not.
        Bitmap picture = BitmapFactory.decodeFile(path);
        assertEquals(pad.getCanvasWith(), picture.getWidth());
        assertTrue(dark(picture.getPixel(60, 60)));
        assertFalse(dark(picture.getPixel(60, 150)));
    }

    @Test
    public void aLargeDrawingSavedToItsSideFileReopensWithAllItsPens() {
        NewCanvasDrawActivity a = canvas();
        DrawPadView pad = a.findViewById(R.id.c_draw_canvas);
        // 101 vertical strokes, x from 5 to 105, make a drawing large enough that the saved row's
        // getI holds the picture path itself rather than the pens' JSON, which the next assertion
        // checks.
        for (int k = 0; k < 101; k++) stroke(pad, 5 + k, 20, 5 + k, 120);
        String path = save(a);
        assertEquals(path, DrawTableDao2.findByPicName(path).getI());

        // FlipDrawActivity, given that path as EXTRA_STREAM, loads the pens back from the side
        // file; the test waits for all 101, and the last pen, index 100, must match point for
        // point.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), FlipDrawActivity.class).putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
        FlipDrawActivity f = start(FlipDrawActivity.class, open);
        DrawPadView reopened = f.findViewById(R.id.draw_pad_view);
        waitFor(() -> pens(reopened).size() == 101);
        assertEquals(pad.getCanvasWith(), reopened.getCanvasWith());
        assertEquals(pens(pad).get(100).getI(), pens(reopened).get(100).getI());
    }

    @Test
    public void anUnsavedDrawingIsOfferedBackRescaledToTheCanvas() {
        // The cached pen was drawn on an 800 by 2000 canvas with its first point at (400,1000),
        // the exact centre. Its points string holds semicolon-separated triples whose first two
        // values are x and y.
        DrawPerPen pen = new DrawPerPen(1, 6, 2, Color.BLACK, "400,1000,384;800,1000,384", 384);
        AppUtils.saveDrawCache(RuntimeEnvironment.getApplication(), CACHE, "1", 800, 2000, JSON.toJSONString(List.of(pen)), "left.png", 384);
        // With this cache present, opening the canvas shows a dialog offering the drawing back,
        // which OK accepts.
        NewCanvasDrawActivity a = canvas();
        clickInDialog(a.getString(R.string.string_ok));
        DrawPadView pad = a.findViewById(R.id.c_draw_canvas);
        waitFor(() -> pens(pad).size() == 1);
        // Accepted pens are rescaled from the cached size to the pad. On a pad 320 pixels wide, x
        // = round(400 × 320 / 800) = 160, so the centre stays the centre.
        int x = Math.round(400f * pad.getCanvasWith() / 800), y = Math.round(1000f * pad.getCanvasHeight() / 2000);
        assertTrue(pens(pad).get(0).getI(), pens(pad).get(0).getI().startsWith(x + "," + y + ","));
        // Once the drawing is taken back, the cache entry is cleared, so it is not offered again.
        assertNull(AppUtils.getDrawCacheName(a, CACHE));
    }

    @Test
    public void aRecordingReplaysFasterAtTheQuickSpeedAndItsPicturePrints() {
        // A 200 by 200 drawing with EXTRA_PRESSURE_MAX of 384, matching the third value of every
        // point below.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayDrawActivity.class)
                .putExtra(PlayDrawActivity.EXTRA_DRAW_WIDTH, 200).putExtra(PlayDrawActivity.EXTRA_DRAW_HEIGHT, 200)
                .putExtra(PlayDrawActivity.EXTRA_PRESSURE_MAX, 384);
        PlayDrawActivity a = start(PlayDrawActivity.class, intent);
        StringBuilder line = new StringBuilder();
        // 60 points along y = 100 with x from 20 to 138 in steps of 2, so the line crosses the
        // centre (100,100) of the 200 by 200 drawing.
        for (int k = 0; k < 60; k++) line.append(k == 0 ? "" : ";").append(20 + 2 * k).append(",100,384");
        List<DrawPerPen> list = new ArrayList<>(List.of(new DrawPerPen(1, 8, 60, Color.BLACK, line.toString(), 384)));
        Bitmap snapshot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The screen takes both the snapshot and the pen list from the bus. The snapshot is blank,
        // yet it is the very object that later goes to print.
        EventBus.getDefault().post(snapshot);
        EventBus.getDefault().post(list);
        DrawPadView pad = a.findViewById(R.id.play_draw_pad_view);
        // At normal speed the replay is still running after 100 ms and done by 500 ms, leaving ink
        // at the pad's centre.
        idle(100);
        assertTrue(pad.getmUndoRedoStack().isPlaying());
        idle(400);
        assertFalse(pad.getmUndoRedoStack().isPlaying());
        assertTrue(dark(pad.getFinalCanvasSnapshot().getPixel(pad.getCanvasWith() / 2, pad.getCanvasHeight() / 2)));

        // With the quick speed chosen, a second play finishes within 100 ms and the start button
        // shows again.
        a.findViewById(R.id.play_draw_play_quick).performClick();
        a.findViewById(R.id.play_draw_play_play).performClick();
        assertTrue(pad.getmUndoRedoStack().isPlaying());
        idle(100);
        assertFalse(pad.getmUndoRedoStack().isPlaying());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play_draw_play_start).getVisibility());

        a.findViewById(R.id.play_draw_title_print_img).performClick();
        // Posting the check-OK event answers the print check the screen began. The screen then
        // hands the posted snapshot, the same object, to PrintBitmapHolder and opens the print
        // settings screen.
        EventBus.getDefault().post(new String[]{"VSON_BLE_DO_PRINT_CHECK_OK"});
        idle(10);
        assertSame(snapshot, PrintBitmapHolder.bitmap);
        next(PrinterPrintSetActivity.class);
    }

    @Test
    public void penSettingsComeBackToTheCanvas() throws Exception {
        NewCanvasDrawActivity a = canvas();
        DrawPadView pad = a.findViewById(R.id.c_draw_canvas);
        // fun2 opens the pen settings with the alpha slider hidden. The size 20 set there reaches
        // getmDrawPenSize once the settings screen is backed out of.
        a.findViewById(R.id.c_draw_fun2).performClick();
        DrawPenSetActivity set = start(DrawPenSetActivity.class, next(DrawPenSetActivity.class));
        assertEquals(View.INVISIBLE, set.findViewById(R.id.draw_pen_set_seekBar_alpha).getVisibility());
        ((SeekBar) set.findViewById(R.id.draw_pen_set_seekBar_size)).setProgress(20);
        set.onBackPressed();
        idle(10);
        assertEquals(20, pad.getmDrawPenSize());

        // The first click on fun1 sets stroke type 4. The second, after a real 350 ms pause, opens
        // that pen's settings, whose size and alpha go to getmMarkeDrawPenSize and
        // getMarkePenAlpha while the other pen size stays 20.
        a.findViewById(R.id.c_draw_fun1).performClick();
        assertEquals(4, pad.getmStrokeType());
        Thread.sleep(350);
        a.findViewById(R.id.c_draw_fun1).performClick();
        DrawPenSetActivity marker = start(DrawPenSetActivity.class, next(DrawPenSetActivity.class));
        ((SeekBar) marker.findViewById(R.id.draw_pen_set_seekBar_size)).setProgress(40);
        ((SeekBar) marker.findViewById(R.id.draw_pen_set_seekBar_alpha)).setProgress(128);
        marker.onBackPressed();
        idle(10);
        assertEquals(40, pad.getmMarkeDrawPenSize());
        assertEquals(128, pad.getMarkePenAlpha());
        assertEquals(20, pad.getmDrawPenSize());
    }

    @Test
    public void penSettingsStayOpenInTheBackgroundAndKeepTheSlidersWhenTurned() {
        // Built with its own controller rather than through start, so this test destroys it itself
        // at the end.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DrawPenSetActivity.class).putExtra("penType", true);
        ActivityController<DrawPenSetActivity> c = Robolectric.buildActivity(DrawPenSetActivity.class, intent).setup();
        ((SeekBar) c.get().findViewById(R.id.draw_pen_set_seekBar_size)).setProgress(30);
        ((SeekBar) c.get().findViewById(R.id.draw_pen_set_seekBar_alpha)).setProgress(128);
        // Stopping must not finish the screen, and after recreate the sliders must still read 30
        // and 128.
        c.pause().stop();
        assertFalse(c.get().isFinishing());
        DrawPenSetActivity turned = c.start().resume().recreate().get();
        assertEquals(30, ((SeekBar) turned.findViewById(R.id.draw_pen_set_seekBar_size)).getProgress());
        assertEquals(128, ((SeekBar) turned.findViewById(R.id.draw_pen_set_seekBar_alpha)).getProgress());
        c.pause().stop().destroy();
    }

    @Test
    public void aPresetColourBecomesThePenColour() {
        NewCanvasDrawActivity a = canvas();
        a.findViewById(R.id.c_draw_add_color_image).performClick();
        DrawAddColorHSVActivity colours = start(DrawAddColorHSVActivity.class, next(DrawAddColorHSVActivity.class));
        RecyclerView grid = colours.findViewById(R.id.color_list);
        // Running the looper lets the grid lay out its items; before layout,
        // findViewHolderForAdapterPosition has no holder to return for position 6, the seventh
        // preset.
        idle(100);
        grid.findViewHolderForAdapterPosition(6).itemView.performClick();
        colours.findViewById(R.id.draw_add_color_hsv_ok).performClick();
        idle(10);
        // Picking a preset and confirming with OK sets the pad's stroke colour to that preset's
        // value, read back on the canvas screen rather than the picker.
        assertEquals(0xFFF44336, ((DrawPadView) a.findViewById(R.id.c_draw_canvas)).getmStrokeColor());
    }

    @Test
    public void aSharedPictureOpensForDrawingAndIsSavedAsANewPicture() throws Exception {
        // A 120 by 90 red PNG, shared with ACTION_SEND and limited to this app's package, must
        // resolve first to FlipDrawActivity.
        File shared = DeviceTestSupport.png(new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared.png"), 120, 90, Color.RED);
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shared))
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(FlipDrawActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(send, 0).get(0).activityInfo.name);
        FlipDrawActivity f = start(FlipDrawActivity.class, send);
        DrawPadView pad = f.findViewById(R.id.draw_pad_view);
        // The canvas takes the picture's 4:3 shape: width × 3 equals height × 4 exactly, as 120 ×
        // 3 = 90 × 4.
        waitFor(() -> pad.getCanvasWith() * 3 == pad.getCanvasHeight() * 4);
        // One vertical stroke down the middle of the view, from top to bottom.
        stroke(pad, pad.getWidth() / 2f, 0, pad.getWidth() / 2f, pad.getHeight());
        f.findViewById(R.id.draw_save_image).performClick();
        idle(10);
        // The first String[] event after saving carries the new picture's path as its second
        // element. The saved picture stays red away from the stroke and has ink at its centre,
        // while the shared file stays red at its own centre (60,45), so it was not overwritten.
        String path = events.arrays.get(0)[1];
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(Color.RED, saved.getPixel(5, 5));
        assertTrue(dark(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)));
        assertEquals(Color.RED, BitmapFactory.decodeFile(shared.getPath()).getPixel(60, 45));
    }

    @Test
    public void theEraserTakesInkOffAndStaysOnWhenThePenChanges() throws Exception {
        NewCanvasDrawActivity a = canvas();
        DrawPadView pad = a.findViewById(R.id.c_draw_canvas);
        stroke(pad, 10, 50, 200, 50);
        // Choosing a pen with fun1 after the eraser keeps stroke type 6, so the second stroke over
        // the same line erases it. Undoing that eraser stroke brings the ink back.
        a.findViewById(R.id.c_draw_eraser_img).performClick();
        a.findViewById(R.id.c_draw_fun1).performClick();
        assertEquals(6, pad.getmStrokeType());
        stroke(pad, 10, 50, 200, 50);
        assertFalse(dark(pad.getFinalCanvasSnapshot().getPixel(100, 50)));
        a.findViewById(R.id.c_draw_undo_image).performClick();
        assertTrue(dark(pad.getFinalCanvasSnapshot().getPixel(100, 50)));
    }
}
