/*
 * Drives the wrong-question notebook screens under Robolectric with native graphics, so bitmaps
 * are really drawn, encoded and decoded. Each test seeds the database through DrawTableDao2 and
 * builds the activities it needs. It stands in for the screens it does not build by posting their
 * data on the default EventBus, then checks stored rows, adapter counts, strings recorded by the
 * shared bus subscriber, and the bitmap left in PrintBitmapHolder. Several tests build a screen
 * only after its data was posted, so the screen must still receive data that arrived before it
 * existed. The bus subscriber is registered fresh in setUp and removed in tearDown around every
 * test.
 */
package com.pritarel.alphaeggprinter.ui.printer.errors;

import static com.pritarel.alphaeggprinter.ui.printer.PrintFlowTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.SuperKotlin.pictureviewer.PhotoView;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.ErrorTable;
import com.pritarel.alphaeggprinter.bean.SubjectTable;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.bt.PrinterLinkTest;
import com.pritarel.alphaeggprinter.ui.draw.DrawScanKit;
import com.pritarel.alphaeggprinter.ui.main.device.activity.MyPrinterWorksActivity;
import com.pritarel.alphaeggprinter.ui.printer.PrintFlowTest;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.ui.printer.edit.CtbgTuYaActivity;
import com.pritarel.alphaeggprinter.ui.printer.errorsearch.PrinterFtErrorYdSearchResultActivity;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.widget.printeredit.crop.CropImageView;
import com.zyyoona7.wheel.WheelView;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The wrong-question notebook: subjects, saving an error, the editor's picture, deleting, question search. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ErrorNotebookTest {

    /**
     * Per-instance recorder whose events collection holds the strings the tests search for, such
     * as ERROR_SUBJECTS_ADD; a new test instance starts with an empty one.
     */
    private final PrintFlowTest.Bus bus = new PrintFlowTest.Bus();

    @Before
    public void setUp() throws Exception {
        // no subscribers left from earlier tests' screens
        PrinterLinkTest.clearBus();
        // Registering only after the clear means this test's recorder is not removed along with
        // the earlier subscribers.
        EventBus.getDefault().register(bus);
    }

    @After
    public void tearDown() {
        // Without this, the recorder would keep collecting events posted while later tests run.
        EventBus.getDefault().unregister(bus);
    }

    /**
     * The stored error count is set directly rather than derived from saved errors, so tests that
     * add or delete an error can check that the screens move it (0 → 1, 2 → 1).
     */
    private static SubjectTable subject(String name, int count) {
        SubjectTable s = new SubjectTable(name, "/study_icon_math", null);
        s.setErrorSubjectNum(count);
        DrawTableDao2.save(s);
        return s;
    }

    private static void clickRow(RecyclerView list, int position) {
        // The RecyclerView must lay out first, or findViewHolderForAdapterPosition returns null
        // and the click throws.
        idle(50);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        // Idling again lets whatever the click started, usually a popup, run before the caller
        // looks for it.
        idle(50);
    }

    /** Types the name into the subject popup and presses its add/update button. */
    private static void fillPopup(String name) {
        // The latest popup is the one the row click just opened, so this presumes clickRow ran
        // first.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pop.getContentView().findViewById(R.id.pop_printer_ft_error_set_sub_name)).setText(name);
        pop.getContentView().findViewById(R.id.pop_printer_ft_error_sub_pics_update_bt).performClick();
        // Checks that the button both saved the name and closed the popup.
        assertFalse(pop.isShowing());
    }

    @Test
    public void subjectsAreAddedThenRenamedWithTheirErrors() throws Exception {
        subject("Math", 1);
        DrawTableDao2.save(new ErrorTable(1000L, "Math", "q", "p"));
        // The notebook is opened first and kept alive, so the rename further down must reach a
        // screen that is already showing its list.
        RecyclerView notes = Robolectric.buildActivity(MyPrinterWorksActivity.class).setup().get().findViewById(R.id.error_subject_list);
        waitFor(() -> notes.getAdapter() != null && notes.getAdapter().getItemCount() == 1);
        PrinterFtErrorSetActivity set = Robolectric.buildActivity(PrinterFtErrorSetActivity.class).setup().get();
        RecyclerView grid = set.findViewById(R.id.printer_ft_error_set_list);
        // One saved subject gives two rows; the later click on row 1 creating "Bio" shows that the
        // extra last row is the add entry.
        waitFor(() -> grid.getAdapter().getItemCount() == 2);

        clickRow(grid, 1);
        fillPopup("Bio");
        SubjectTable bio = DrawTableDao2.findSubjectByName("Bio");
        // A newly added subject must get picture bytes that decode to a bitmap, not merely a
        // non-null field.
        assertNotNull(BitmapFactory.decodeByteArray(bio.getErrorSubjectPicData(), 0, bio.getErrorSubjectPicData().length));
        assertTrue(bus.events.contains("ERROR_SUBJECTS_ADD"));

        // After the title bar's right view is pressed, tapping a subject row opens the popup
        // filled with that subject's name, which the next assertion checks.
        set.getTitleBar().getRightView().performClick();
        clickRow(grid, 0);
        assertEquals("Math", ((EditText) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.pop_printer_ft_error_set_sub_name)).getText().toString());
        // saved under the same name: no repeat dialog, and the notebook still lists its error
        fillPopup("Math");
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, notes.getAdapter().getItemCount());
        clickRow(grid, 0);
        fillPopup("Maths");
        // The error's subject name is polled because the rename reaches existing errors only after
        // the popup has closed.
        waitFor(() -> "Maths".equals(DrawTableDao2.getErrorById(1000L).getErrorSubjectName()));
        assertEquals(1, notes.getAdapter().getItemCount());
        assertNull(DrawTableDao2.findSubjectByName("Math"));
        // Two subjects remain: the renamed Maths and the Bio added above, with no leftover Math
        // row.
        assertEquals(2, DrawTableDao2.getAllSubjects().size());
        assertTrue(bus.events.contains("ERROR_SUBJECTS_CHANGE,Math,Maths"));
    }

    @Test
    public void anErrorIsSavedWithItsPictureAndCountedUnderItsSubject() throws Exception {
        subject("Math", 0);
        // the notebook stays open behind (notebook → subjects → subject → add)
        RecyclerView tabs = Robolectric.buildActivity(MyPrinterWorksActivity.class).setup().get().findViewById(R.id.error_subject_tabs);
        waitFor(() -> tabs.getAdapter() != null && tabs.getAdapter().getItemCount() == 1);
        RecyclerView grid = Robolectric.buildActivity(PrinterFtErrorSetActivity.class).setup().get().findViewById(R.id.printer_ft_error_set_list);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // The errorMoreContent extra is what ends up as the saved error's "more" text, checked
        // below as "page 12".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrinterFtErrorUpdateSelectSubActivity.class)
                .putExtra("errorMoreContent", "page 12");
        PrinterFtErrorUpdateSelectSubActivity select = Robolectric.buildActivity(PrinterFtErrorUpdateSelectSubActivity.class, intent).setup().get();
        // The picture is posted before the add button is pressed; it becomes the saved error's
        // picture blob.
        EventBus.getDefault().post(picture(576, 300, 20));
        select.findViewById(R.id.printer_update_error_select_add_bt).performClick();

        // Either outcome of the add button, another screen started or this one closing, is taken
        // as the end of the save.
        waitFor(() -> shadowOf(select).getNextStartedActivity() != null || select.isFinishing());
        ErrorTable error = DrawTableDao2.getAllErrors().get(0);
        assertEquals("Math", error.getErrorSubjectName());
        assertEquals("page 12", error.getErrorSubjectMore());
        Bitmap saved = BitmapFactory.decodeByteArray(error.getErrorSubjectPicBlob(), 0, error.getErrorSubjectPicBlob().length);
        assertEquals(576, saved.getWidth());
        // The blob keeps the posted picture's full 576×300 size.
        assertEquals(300, saved.getHeight());
        // The subject's count and the grid cell update after the save itself, so the test sleeps
        // and then idles before checking them.
        Thread.sleep(200);
        idle(50);
        assertEquals(1, DrawTableDao2.findSubjectByName("Math").getErrorSubjectNum());
        assertEquals("1", ((android.widget.TextView) grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_subject_count)).getText());
        // The recorded event joins the add action's name and the new error's time with a comma, so
        // it identifies this very error.
        assertTrue(bus.events.contains("com.pritarel.alphaeggprinter.activity.Printer.errors.PrinterFtErrorEditActivity.DO_ADD_ERROR_ENTITY,"
                + error.getErrorSubjectTime()));
    }

    @Test
    public void theEditorCropsThePickedPictureAndHandsItToPrintSettings() throws Exception {
        Uri photo = Uri.fromFile(png(picture(800, 400, 40), "photo.png"));
        // Granting READ_MEDIA_IMAGES lets the editor go straight to the picker instead of asking
        // for permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrinterFtErrorEditActivity.class).putExtra("doPickPic", true);
        ActivityController<PrinterFtErrorEditActivity> controller = Robolectric.buildActivity(PrinterFtErrorEditActivity.class, intent).setup();
        PrinterFtErrorEditActivity edit = controller.get();
        ShadowActivity shadow = shadowOf(edit);
        // The doPickPic extra makes the editor open a chooser at start-up; answering it with the
        // photo's URI triggers the crop step.
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));

        ShadowActivity.IntentForResult cropStart = shadow.getNextStartedActivityForResult();
        assertEquals(PrinterErrorImgCropActivity.class.getName(), cropStart.intent.getComponent().getClassName());
        // The crop screen is built from the very intent the editor sent, so it sees the same
        // extras.
        PrinterErrorImgCropActivity crop = Robolectric.buildActivity(PrinterErrorImgCropActivity.class, cropStart.intent).setup().get();
        // The sleep and idle give the crop view time to load the 800×400 photo before Done is
        // pressed.
        Thread.sleep(300);
        idle(100);
        crop.findViewById(R.id.printer_error_crop_done_tv).performClick();
        waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // Pausing, delivering the result and resuming follows the lifecycle an activity goes
        // through when it returns from another screen.
        controller.pause();
        shadow.receiveResult(cropStart.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        controller.resume();

        idle(300);
        // Before printing, the editor asks for a printer check on the bus; replying OK is what
        // opens print settings.
        assertTrue(bus.events.contains("VSON_BLE_DO_PRINT_CHECK"));
        EventBus.getDefault().post(new String[]{"VSON_BLE_DO_PRINT_CHECK_OK"});
        assertEquals(PrinterPrintSetActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // 576 is the print width the picture is scaled to; the height then follows the crop's 2:1
        // proportion.
        assertEquals(576, PrintBitmapHolder.bitmap.getWidth());
        // the crop window leaves a tenth on each side: 640×320 → 576×288
        assertEquals(288, PrintBitmapHolder.bitmap.getHeight());
    }

    @Test
    public void aPhotoCroppedForPrintOpensTheEditorWithItsPrintPicture() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PtCameraCropActivity.class)
                .putExtra("imgPath", png(picture(400, 300, 100), "p.png").getPath()).putExtra("DO_TYPE", 5001);
        PtCameraCropActivity crop = Robolectric.buildActivity(PtCameraCropActivity.class, intent).setup().get();
        // Pressing print before the crop view has its whole-image rectangle would crop nothing, so
        // the test waits for it.
        waitFor(() -> ((CropImageView) crop.findViewById(R.id.pt_cam_crop_image)).getWholeImageRect() != null);
        crop.findViewById(R.id.pt_cam_crop_edit_bottom_print).performClick();
        waitFor(() -> shadowOf(crop).peekNextStartedActivity() != null);
        Intent editor = shadowOf(crop).getNextStartedActivity();
        assertTrue(editor.getBooleanExtra(PtCameraCropActivity.EDIT_ADD_ACTION, false));
        // the editor comes up after the picture was posted, as on a slow phone
        idle(300);
        Robolectric.buildActivity(PrinterFtErrorEditActivity.class, editor).setup();
        idle(500);
        // The crop screen closes itself once it has handed over to the editor.
        assertTrue(crop.isFinishing());
        assertTrue(bus.events.contains("VSON_BLE_DO_PRINT_CHECK"));
        EventBus.getDefault().post(new String[]{"VSON_BLE_DO_PRINT_CHECK_OK"});
        // The 400-wide photo still reaches the printer at 576, so it is scaled up as well as down.
        assertEquals(576, PrintBitmapHolder.bitmap.getWidth());
    }

    @Test
    public void aDateFilteredSubjectOpensTheTappedErrorAndKeepsTheFilterInStep() throws Exception {
        // The second error is saved 24 × 3600 × 1000 ms, one day, after the first, so it falls on
        // another calendar day and the date filter can tell the two apart.
        long first = 1700000000000L, second = first + 24 * 3600 * 1000L;
        subject("Math", 2);
        DrawTableDao2.save(new ErrorTable(first, "Math", "first", "p"));
        DrawTableDao2.save(new ErrorTable(second, "Math", "second", "p"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrinterFtErrorActivity.class).putExtra("error_name", "Math");
        RecyclerView grid = Robolectric.buildActivity(PrinterFtErrorActivity.class, intent).setup().get().findViewById(R.id.printer_ft_error_list);
        waitFor(() -> grid.getAdapter().getItemCount() == 2);
        // the day picked on the subject screen
        String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date(second));
        EventBus.getDefault().post(new String[]{PrinterFtErrorUpdateSelectSubActivity.DO_DATE_SELECTED_RESULT_ACTION, day});
        // Only the error from the second day passes the filter.
        assertEquals(1, grid.getAdapter().getItemCount());

        clickRow(grid, 0);
        idle(100);
        // the update screen comes up after the error was posted, as on a slow phone
        PrinterFtErrorUpdateActivity update = Robolectric.buildActivity(PrinterFtErrorUpdateActivity.class).setup().get();
        idle(50);
        // The update screen shows the tapped error's "more" text, which confirms the filtered row
        // 0 maps to the second error and not the first.
        assertEquals("second", ((EditText) update.findViewById(R.id.printer_error_update_other_et)).getText().toString());

        // deleted there: gone from the filtered grid; a new error of that day shows in it
        update.findViewById(R.id.printer_error_update_rgs_f3).performClick();
        idle(50);
        // Confirming the dialog deletes the error; the filtered grid drops it without
        // re-filtering.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
        assertEquals(0, grid.getAdapter().getItemCount());
        DrawTableDao2.save(new ErrorTable(second + 1000, "Math", "third", "p"));
        // The add action carries the new error's time as a string; because it lies within the
        // filtered day, the grid shows it.
        EventBus.getDefault().post(new String[]{PrinterFtErrorEditActivity.DO_ADD_ERROR_ENTITY_ACTION, String.valueOf(second + 1000)});
        assertEquals(1, grid.getAdapter().getItemCount());
    }

    /** The shown enlarged picture: the popup's photo view. */
    private static Bitmap enlarged() {
        // getImageDrawable here yields a Bitmap, so the caller can compare it by identity with the
        // bitmap shown on screen.
        return ((PhotoView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.pv_error_update_show_pop)).getImageDrawable();
    }

    @Test
    public void theUpdateScreenHandsItsErrorOnAndEnlargesTheDoodledPicture() throws Exception {
        subject("Math", 1);
        subject("Bio", 0);
        ErrorTable error = new ErrorTable(1000L, "Math", "q", "p");
        // The blob is stored encoded, so the update screen has to decode it before showing it.
        error.setErrorSubjectPicBlob(BitmapUtils.bitmapToBytes(picture(576, 300, 20)));
        DrawTableDao2.save(error);
        PrinterFtErrorUpdateActivity update = Robolectric.buildActivity(PrinterFtErrorUpdateActivity.class).setup().get();
        // The error is posted after the screen exists; the screen fills itself from the event, not
        // from the database.
        EventBus.getDefault().post(DrawTableDao2.getErrorById(1000L));
        idle(50);
        ImageView shown = update.findViewById(R.id.printer_error_update_img);
        shown.performClick();
        // Closing the first enlarged popup means that enlarged() later finds the popup opened by
        // the second click.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss(); // as Back does

        // the subject and doodle screens come up after their data was posted, as on a slow phone
        update.findViewById(R.id.printer_error_update_rgs_f1).performClick();
        idle(100);
        PrinterFtErrorUpdateSelectSubActivity select = Robolectric.buildActivity(PrinterFtErrorUpdateSelectSubActivity.class).setup().get();
        idle(50);
        // The wheel lists only Bio, so the error's current subject is left out of the choices for
        // moving it.
        assertEquals(java.util.Collections.singletonList("Bio"), ((WheelView<?>) select.findViewById(R.id.printer_update_error_select_wheel)).getData());
        select.finish();
        update.findViewById(R.id.printer_error_update_rgs_f2).performClick();
        idle(100);
        CtbgTuYaActivity tuya = Robolectric.buildActivity(CtbgTuYaActivity.class).setup().get();
        idle(50);
        // Pressing OK on the doodle screen sends its picture back to the update screen.
        tuya.findViewById(R.id.print_tuya_ok_bt_img).performClick();
        idle(100);
        Bitmap doodled = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // The pixel near the top middle is black after the doodle round trip.
        assertEquals(Color.BLACK, doodled.getPixel(doodled.getWidth() / 2, 2));

        // The pause puts more than 300 ms between the two clicks on the same image.
        Thread.sleep(320);
        shown.performClick();
        // The same bitmap object, not a copy and not the decoded original, must be the one
        // enlarged.
        assertSame(doodled, enlarged());
    }

    @Test
    public void theEditorOpensTheSubjectScreenWithoutAPictureAndEnlargesTheDoodledPicture() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrinterFtErrorEditActivity.class)
                .putExtra(PtCameraCropActivity.EDIT_ADD_ACTION, true);
        PrinterFtErrorEditActivity edit = Robolectric.buildActivity(PrinterFtErrorEditActivity.class, intent).setup().get();
        edit.findViewById(R.id.printer_error_edit_rgs_f2).performClick();
        idle(150);
        // Posted after the subject screen was requested, as the crop screen's picture would
        // arrive.
        EventBus.getDefault().post(picture(576, 300, 20)); // the crop screen's picture
        idle(50);
        ImageView shown = edit.findViewById(R.id.printer_error_edit_img);
        shown.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss(); // as Back does

        // the doodle screen's result
        EventBus.getDefault().post(new String[]{CtbgTuYaActivity.READY_SEND_ACTION});
        // The marker is posted first and the 576×200 bitmap follows, the order in which the doodle
        // screen sends its result.
        EventBus.getDefault().post(picture(576, 200, 100));
        idle(50);
        Thread.sleep(320);
        shown.performClick();
        // Whatever bitmap the image view now holds is the one the enlarged popup must show.
        assertSame(((BitmapDrawable) shown.getDrawable()).getBitmap(), enlarged());
    }

    @Test
    public void deletingAnErrorWhileTheNotebookIsOpenLeavesTheRightCount() throws Exception {
        subject("Math", 2);
        DrawTableDao2.save(new ErrorTable(1000L, "Math", "a", "p"));
        DrawTableDao2.save(new ErrorTable(2000L, "Math", "b", "p"));
        MyPrinterWorksActivity works = Robolectric.buildActivity(MyPrinterWorksActivity.class).setup().get();
        RecyclerView list = works.findViewById(R.id.error_subject_list);
        // The notebook list has one row per error, so two saved errors give two rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);

        PrinterFtErrorUpdateActivity update = Robolectric.buildActivity(PrinterFtErrorUpdateActivity.class).setup().get();
        EventBus.getDefault().post(DrawTableDao2.getErrorById(1000L));
        update.findViewById(R.id.printer_error_update_rgs_f3).performClick();
        idle(50);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok_tv).performClick();
        // The update screen finishes after the delete is confirmed.
        waitFor(update::isFinishing);
        // The sleep and idle give the delete and the notebook's refresh time to complete.
        Thread.sleep(300);
        idle(50);
        // Clearing greenDAO's identity scopes makes the following reads come from the database
        // rather than from cached entities.
        DrawTableDao2.getDaoSession().getAllDaos().forEach(org.greenrobot.greendao.AbstractDao::detachAll);
        assertEquals(1, DrawTableDao2.getAllErrors().size());
        assertEquals(1, list.getAdapter().getItemCount());
        // The subject's stored count drops from 2 to 1 together with the row.
        assertEquals(1, DrawTableDao2.findSubjectByName("Math").getErrorSubjectNum());
    }

    @Test
    public void questionSearchRetriesOnceThenOpensTheResult() throws Exception {
        MockWebServer server = new MockWebServer();
        // Port 0 lets the system pick a free port on the loopback address.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The search reads its endpoint from this property; the finally block clears it so other
        // tests use the default.
        System.setProperty("youdao.question.url", server.url("/ocr/question").toString());
        // The first reply is a 303 with body "busy", which makes the search send the request
        // again; the second reply carries the answer.
        server.enqueue(new MockResponse().setResponseCode(303).setBody("busy"));
        String answer = "{\"questions\":[{\"analysis\":\"x=2\",\"knowledge\":\"equations\"}]}";
        server.enqueue(new MockResponse().setBody(answer));
        try {
            PtCameraCropActivity crop = searchQuestion(picture(400, 300, 100), "q.png");
            // Exactly two requests arrive and the shared result holds the second reply, so there
            // is one retry and no more.
            waitFor(() -> server.getRequestCount() == 2 && Constant.SEARCH_RESULT_JSON != null && Constant.SEARCH_RESULT_JSON.equals(answer));
            idle(50);
            Intent result = shadowOf(crop).getNextStartedActivity();
            assertEquals(PrinterFtErrorYdSearchResultActivity.class.getName(), result.getComponent().getClassName());
            assertTrue(result.getBooleanExtra(PrinterFtErrorYdSearchResultActivity.PRINT_EXTRA_KEY, false));
            // takeRequest returns the first request, whose body is form-encoded with a q
            // parameter.
            assertTrue(server.takeRequest().getBody().readUtf8().startsWith("q="));

            // another area of the page is searched, not answered from the first search
            String other = "{\"questions\":[{\"analysis\":\"x=3\",\"knowledge\":\"sums\"}]}";
            // A third reply is queued for the second search.
            server.enqueue(new MockResponse().setBody(other));
            ((CropImageView) crop.findViewById(R.id.pt_cam_crop_image)).setCropRect(new Rect(0, 0, 100, 100));
            Thread.sleep(320);
            crop.findViewById(R.id.pt_cam_crop_edit_bottom_print).performClick();
            waitFor(() -> other.equals(Constant.SEARCH_RESULT_JSON));
        } finally {
            server.shutdown();
            System.clearProperty("youdao.question.url");
        }
    }

    @Test
    public void anErasedCropKeepsItsStrokesAndTheSliderWorksOnTheUnprocessedPhoto() throws Exception {
        Bitmap grey = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(150, 150, 150));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PtCameraCropActivity.class)
                .putExtra("imgPath", png(grey, "grey.png").getPath()).putExtra("DO_TYPE", 5001);
        PtCameraCropActivity crop = Robolectric.buildActivity(PtCameraCropActivity.class, intent).setup().get();
        CropImageView view = crop.findViewById(R.id.pt_cam_crop_image);
        waitFor(() -> view.getWholeImageRect() != null);
        crop.findViewById(R.id.pt_cam_crop_edit_bottom_eraser).performClick();
        View pad = crop.findViewById(R.id.pt_cam_crop_edit_pad);
        waitFor(() -> pad.getVisibility() == View.VISIBLE);
        // The stroke runs across the full width at mid-height, through the centre checked below.
        DrawScanKit.stroke(pad, 0, pad.getHeight() / 2f, pad.getWidth(), pad.getHeight() / 2f);
        // Done applies the eraser strokes to the crop.
        crop.findViewById(R.id.pt_cam_crop_edit_top_done).performClick();

        // grey 150 is black at the first threshold (180) and white at 100; the stroke stays black
        SeekBar slider = crop.findViewById(R.id.pt_cam_crop_adjust_sb);
        slider.setProgress(100);
        // setProgress alone does not call onStopTrackingTouch, so the listener is invoked
        // directly, as when a finger lifts.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        waitFor(() -> {
            // The whole image is selected again on every poll, so the check sees the full
            // reprocessed photo; row 1 lies above the stroke and the centre lies on it.
            view.setCropRect(view.getWholeImageRect());
            Bitmap shown = view.getCroppedImage();
            return shown.getPixel(shown.getWidth() / 2, 1) == Color.WHITE
                    && shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == Color.BLACK;
        });
    }

    private static PtCameraCropActivity searchQuestion(Bitmap page, String name) throws Exception {
        // DO_TYPE 5000 makes the print button start a question search.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PtCameraCropActivity.class)
                .putExtra("imgPath", png(page, name).getPath()).putExtra("DO_TYPE", 5000);
        PtCameraCropActivity crop = Robolectric.buildActivity(PtCameraCropActivity.class, intent).setup().get();
        // Waits until the photo is loaded, since a search started earlier has no area to crop.
        waitFor(() -> ((CropImageView) crop.findViewById(R.id.pt_cam_crop_image)).getWholeImageRect() != null);
        crop.findViewById(R.id.pt_cam_crop_edit_bottom_print).performClick();
        return crop;
    }

    @Test
    public void aBlankPageFindsNoQuestionAndSaysSoAPageWithInkOpensTheResult() throws Exception {
        // Both searches run inside PrinterLinkTest.withApiServer rather than against the
        // MockWebServer used above.
        PrinterLinkTest.withApiServer(() -> {
            // The third argument to picture is 0 for this page and 150 for the inked one below.
            PtCameraCropActivity blank = searchQuestion(picture(400, 300, 0), "blank.png");
            String hint = blank.getString(R.string.pt_error_search_yd_null_hint);
            waitFor(() -> PrinterLinkTest.shown(hint) != null);
            // With no question found, a hint is shown and no result screen is started.
            assertNull(shadowOf(blank).getNextStartedActivity());

            PtCameraCropActivity ink = searchQuestion(picture(400, 300, 150), "ink.png");
            waitFor(() -> shadowOf(ink).peekNextStartedActivity() != null);
            assertEquals(PrinterFtErrorYdSearchResultActivity.class.getName(), shadowOf(ink).getNextStartedActivity().getComponent().getClassName());
        });
    }
}
