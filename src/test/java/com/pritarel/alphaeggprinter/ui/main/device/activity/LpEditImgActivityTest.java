/*
 * Robolectric tests for the photo editor, each run against an 80×60 blue PNG that start() writes
 * and passes in as "EXTRA_IMAGE_SAVE_PATH". The tests click the editor's function tabs and
 * buttons. They check the outcome through the LPEditView, through the string arrays and bitmaps
 * kept by DeviceTestSupport.Events, and through the intents the editor starts. Crop and
 * colour-picker screens are not launched by Robolectric, so each test builds them from the intent
 * the editor started. For the picker, the test also hands its result back to the editor by hand.
 * start() and stop() bracket every test, so each one gets a fresh editor and event recorder.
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
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport;
import com.pritarel.alphaeggprinter.widget.printeredit.LPCropView;
import com.pritarel.alphaeggprinter.widget.printeredit.LPEditView;
import com.pritarel.alphaeggprinter.widget.printeredit.LPStickerTextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The photo editor opened on a picked picture: text, shaped crop, text colour, save. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LpEditImgActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<LpEditImgActivity> controller;
    private LpEditImgActivity editor;
    private LPEditView editView;
    private DeviceTestSupport.Events events;

    @Before
    public void start() throws Exception {
        // The 80, 60 and Color.BLUE chosen here are the very values the save and crop tests assert
        // on the output, so changing one means changing those assertions.
        File picture = DeviceTestSupport.png(new File(app.getFilesDir(), "edit.png"), 80, 60, Color.BLUE);
        // setup() runs create, start and resume, so the editor has read the path extra and
        // inflated its views before the fields below are looked up.
        controller = Robolectric.buildActivity(LpEditImgActivity.class, new Intent(app, LpEditImgActivity.class)
                .putExtra("EXTRA_IMAGE_SAVE_PATH", picture.getAbsolutePath())).setup();
        editor = controller.get();
        editView = editor.findViewById(R.id.edit_view);
        events = new DeviceTestSupport.Events();
        // Gives the editor 100 ms of main-looper time before any test clicks, so its start-up work
        // has run.
        idle(100);
    }

    @After
    public void stop() {
        // The recorder is closed before the activity is torn down, so nothing posted during
        // destroy reaches a test that has already ended.
        events.close();
        controller.pause().stop().destroy();
    }

    /**
     * Clicks a view by id on any screen, then idles 10 ms so that handlers posted by the click
     * have run before the next step reads state.
     */
    private void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle(10);
    }

    /**
     * Opens the text tab (rg_functions_5) and presses add. The new sticker is taken as the edit
     * view's fore sticker, and the cast throws ClassCastException if that sticker is not an
     * LPStickerTextView.
     */
    private LPStickerTextView addText(String text) {
        click(editor, R.id.rg_functions_5);
        click(editor, R.id.rb_add);
        LPStickerTextView sticker = (LPStickerTextView) editView.getmForeSticker();
        sticker.setText(text);
        return sticker;
    }

    @Test
    public void editedPictureIsSavedToMyWorks() throws Exception {
        addText("Hi");
        click(editor, R.id.iv_le_edit_done);
        // Done opens a confirm dialog, and only its OK button starts the save.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
        // events.find returns the recorded array for that name, or null. Element [1] is the saved
        // file's path.
        waitFor(() -> events.find("PIC_main.add") != null);
        Bitmap saved = BitmapFactory.decodeFile(events.find("PIC_main.add")[1]);
        assertEquals(80, saved.getWidth());
        assertEquals(60, saved.getHeight());
        // Pixel (1,1) is expected to stay blue, so the "Hi" text must not cover the top-left
        // corner.
        assertEquals(Color.BLUE, saved.getPixel(1, 1));
        // The works screen is only expected after more than a second, so the test idles 1100 ms
        // before taking the next started activity.
        idle(1100);
        nextStarted(MyDrawWorksActivity.class);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void shapedCropComesBackAsCutOutSticker() throws Exception {
        // The shape-crop tab starts LpImgCropActivity. Its intent is taken from the editor and
        // used to build the crop screen here.
        click(editor, R.id.rg_functions_4);
        LpImgCropActivity crop = Robolectric.buildActivity(LpImgCropActivity.class, nextStarted(LpImgCropActivity.class)).setup().get();
        idle(250);
        // One bitmap is recorded once the crop screen has idled. That is why the cut-out is read
        // at index 1 below.
        assertEquals(1, events.bitmaps.size());
        click(crop, R.id.iv_lp360_crop_done);
        waitFor(crop::isFinishing);
        Bitmap cut = events.bitmaps.get(1);
        // The transparent corner and the blue centre show that a shape was cut out, not a plain
        // rectangle.
        assertEquals(Color.TRANSPARENT, cut.getPixel(0, 0));
        assertEquals(Color.BLUE, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
        assertNotNull(events.find("LP_CANCEL_CROP_IMG"));
        // the cut-out is placed on the picture as a sticker, the picture itself stays
        ImageView sticker = (ImageView) editView.getmForeSticker();
        // The editor should hold exactly one child, the new sticker, while its own picture is left
        // as it was.
        assertEquals(1, editView.getChildCount());
        assertTrue(editView.isModified());
        assertNotNull(sticker.getDrawable());
    }

    @Test
    public void pictureFileOpenedForCropIsCutOnDone() throws Exception {
        // The crop screen is opened directly on start()'s PNG through the MUBAN_TO_CROP_IMG_PATH
        // extra, with no editor step before it.
        LpImgCropActivity crop = Robolectric.buildActivity(LpImgCropActivity.class, new Intent(app, LpImgCropActivity.class).putExtra(
                "com.pritarel.alphaeggprinter.ui.fragment.device.LpImgCropActivity.MUBAN_TO_CROP_IMG_PATH",
                new File(app.getFilesDir(), "edit.png").getAbsolutePath())).setup().get();
        // The private "image" field of LPCropView is read by reflection to know when loading has
        // finished.
        java.lang.reflect.Field image = LPCropView.class.getDeclaredField("image");
        image.setAccessible(true);
        // The loop polls at most 250 times, each with a 20 ms sleep plus 20 ms of idling. It ends
        // quietly either way, so a picture that never loads only shows up as a failure further
        // down.
        for (int i = 0; i < 250 && image.get(crop.findViewById(R.id.crop_view)) == null; i++) {
            Thread.sleep(20); // decoded on a worker
            idle(20);
        }
        idle(100);
        click(crop, R.id.iv_lp360_crop_done);
        waitFor(crop::isFinishing);
        // Index 0 here, because no editor crop was started before this one.
        Bitmap cut = events.bitmaps.get(0);
        assertEquals(Color.BLUE, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
    }

    @Test
    public void textColourComesFromThePicker() {
        LPStickerTextView sticker = addText("Hi");
        click(editor, R.id.rb_text_color);
        Intent request = nextStarted(LpEditColorHSVActivity.class);
        // The text sticker starts black, and that colour is handed to the picker as
        // "currentDrawColor".
        assertEquals(Color.BLACK, request.getIntExtra("currentDrawColor", 0));
        LpEditColorHSVActivity picker = Robolectric.buildActivity(LpEditColorHSVActivity.class, request).setup().get();
        // The picker shows the incoming colour as the background of old_color_view.
        assertEquals(Color.BLACK, ((ColorDrawable) picker.findViewById(R.id.old_color_view).getBackground()).getColor());
        click(picker, R.id.color_add_showRGB);
        // The RGB toggle swaps the layouts: rgb_layout becomes visible and normal_layout gone.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.rgb_layout).getVisibility());
        assertEquals(View.GONE, picker.findViewById(R.id.normal_layout).getVisibility());
        RecyclerView swatches = picker.findViewById(R.id.color_list);
        // Lets the swatch list lay out first. Without that, findViewHolderForAdapterPosition
        // returns null.
        idle(50);
        swatches.findViewHolderForAdapterPosition(7).itemView.performClick();
        click(picker, R.id.draw_add_color_hsv_ok);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's result intent is delivered to the editor by hand through receiveResult.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // Swatch 7 is expected to give exactly 0xFFE91E63 as the text colour.
        assertEquals(0xFFE91E63, sticker.getTextColor());
    }

    @Test
    public void cancelledCropKeepsPictureAndColourSlidersKeepWorkingAfterReset() throws Exception {
        click(editor, R.id.rg_functions_4);
        LpImgCropActivity crop = Robolectric.buildActivity(LpImgCropActivity.class, nextStarted(LpImgCropActivity.class)).setup().get();
        idle(250);
        // Backing out of the crop screen must finish it without adding any sticker.
        click(crop, R.id.iv_lp360_crop_back);
        assertTrue(crop.isFinishing());
        assertEquals(0, editView.getChildCount());

        // brightness all the way down: blue 255 -> 127
        click(editor, R.id.rg_functions_2);
        // The colour-slider popup is private, so it is read through reflection on the colorPopup
        // field.
        java.lang.reflect.Field popup = LpEditImgActivity.class.getDeclaredField("colorPopup");
        popup.setAccessible(true);
        // This content view is held across the reset below, so the test also proves the same
        // sliders keep acting afterwards.
        View sliders = ((PopupWindow) popup.get(editor)).getContentView();
        assertTrue(sliders.isShown());
        ((SeekBar) sliders.findViewById(R.id.sb_le_two)).setProgress(0);
        // getEditedBitmap(false) is polled because the colour change shows up after a delay.
        waitFor(() -> editView.getEditedBitmap(false).getPixel(1, 1) == Color.rgb(0, 0, 127));
        // reset reloads the picture; the sliders then act on the new one
        click(editor, R.id.rg_functions_1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
        idle(50);
        // After the reset is confirmed, pixel (1,1) is pure blue again.
        assertEquals(Color.BLUE, editView.getEditedBitmap(false).getPixel(1, 1));
        ((SeekBar) sliders.findViewById(R.id.sb_le_two)).setProgress(255);
        // Full slider takes red and green from 0 to 127 and leaves blue at 255. Those expected
        // numbers start from the pure blue that the reset restored.
        waitFor(() -> editView.getEditedBitmap(false).getPixel(1, 1) == Color.rgb(127, 127, 255));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void typefacePopupShowsAndSetsTheStickerSize() throws Exception {
        LPStickerTextView sticker = addText("Hi");
        click(editor, R.id.rb_text_typeface);
        java.lang.reflect.Field popup = LpEditImgActivity.class.getDeclaredField("typefacePopup");
        popup.setAccessible(true);
        View panel = ((PopupWindow) popup.get(editor)).getContentView();
        // The typeface panel is also private, so it is reached through the typefacePopup field.
        // Its size label starts at "20.0".
        assertEquals("20.0", ((TextView) panel.findViewById(R.id.tv_text_size)).getText().toString());
        SeekBar size = panel.findViewById(R.id.sb_text_size);
        // Twenty progress steps move the label from 20.0 to 21.0, which makes each step 0.05.
        size.setProgress(size.getProgress() + 20);
        assertEquals("21.0", ((TextView) panel.findViewById(R.id.tv_text_size)).getText().toString());
        // 21.0 at density 2 gives 42 px as the paint's text size.
        assertEquals(42f, sticker.getPaint().getTextSize(), 0.01f);
    }
}
