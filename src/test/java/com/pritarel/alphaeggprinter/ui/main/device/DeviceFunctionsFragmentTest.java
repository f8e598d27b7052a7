/*
 * Robolectric tests for the device tab of MainActivity. Each test taps a view by id, lets the main
 * looper run, then takes the next started intent with nextStarted and checks its target class and
 * extras. Setup grants permissions, reports storage as mounted, launches MainActivity and empties
 * the started-activity queue, so a test sees only what its own taps start. The picture routes go
 * through source, which returns the outgoing request so the test can answer it with receiveResult
 * as if the picker or camera had replied.
 */
package com.pritarel.alphaeggprinter.ui.main.device;

import static com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport.idle;
import static com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport.nextStarted;
import static com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.ScanActivity;
import com.pritarel.alphaeggprinter.ui.draw.FlipPhotoActivity;
import com.pritarel.alphaeggprinter.ui.draw.NewCanvasDrawActivity;
import com.pritarel.alphaeggprinter.ui.main.MainActivity;
import com.pritarel.alphaeggprinter.ui.main.device.activity.CreativeDrawingActivity;
import com.pritarel.alphaeggprinter.ui.main.device.activity.LpEditImgActivity;
import com.pritarel.alphaeggprinter.ui.main.device.activity.MyDrawWorksActivity;
import com.pritarel.alphaeggprinter.ui.main.device.activity.MyPrinterWorksActivity;
import com.pritarel.alphaeggprinter.ui.printer.errors.PrinterNewCameraActivity;
import com.pritarel.alphaeggprinter.ui.printer.label.activity.LabelCreateSettingsActivity;
import com.pritarel.alphaeggprinter.ui.printer.templatefactory.TemplateFactoryActivity;
import com.pritarel.alphaeggprinter.ui.printer.treasurebox.TreasureBoxActivity;
import com.pritarel.alphaeggprinter.ui.scanpic.ScanFilesActivity;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The device tab of the main screen: its entries, the printer check and the picked-picture routes. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFunctionsFragmentTest {
    /**
     * The shadow of this application holds both the granted permissions and the queue of started
     * activity intents that every check reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void start() {
        // These are granted before the activity is built, so a permission check at launch or on a
        // tap finds them granted.
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.CAMERA");
        // Storage is reported as mounted so that code checking external storage before saving a
        // capture sees it available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // This lets work posted during startup run. The empty loop then pops intents until
        // getNextStartedActivity returns null, because any screen opened at launch would otherwise
        // be mistaken for the first tap's result.
        idle(100);
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
    }

    @After
    public void stop() {
        // The activity is torn down in lifecycle order, so every test starts with a new
        // MainActivity.
        controller.pause().stop().destroy();
    }

    private void click(int id) {
        // idle(10) runs posted work after the click, so a screen started from a handler is already
        // queued when the test reads it.
        main.findViewById(id).performClick();
        idle(10);
    }

    @Test
    public void entriesOpenTheirScreens() {
        // Each row pairs a view id with the screen it must open. A check follows each click
        // immediately, so a tap that opens nothing or the wrong screen fails on its own row.
        Object[][] entries = {
                {R.id.iv_main_device_pt_scan, ScanActivity.class},
                {R.id.ll_device_function_tab1, MyPrinterWorksActivity.class},
                {R.id.ll_device_function_tab3, NewCanvasDrawActivity.class},
                {R.id.ll_device_function_tab4, MyDrawWorksActivity.class},
                {R.id.ll_device_function_tab6, TemplateFactoryActivity.class},
                {R.id.ll_device_function_tab7, ScanFilesActivity.class},
                {R.id.ll_device_function_tab9, CreativeDrawingActivity.class},
                {R.id.ll_device_function_tab10, TreasureBoxActivity.class}};
        for (Object[] entry : entries) {
            click((Integer) entry[0]);
            nextStarted((Class<?>) entry[1]);
        }
        // tab8 is checked apart from the table because its intent also carries extras: the create
        // flag must be true and the rotation must be LabelPrintRotate.no.
        click(R.id.ll_device_function_tab8);
        Intent label = nextStarted(LabelCreateSettingsActivity.class);
        assertTrue(label.getBooleanExtra("label_create_or_settins", false));
        assertEquals(Constant.LabelPrintRotate.no, label.getSerializableExtra("label_create_rotate"));
    }

    @Test
    public void defaultSubjectsAreSeededAndCameraEntriesCarryTheirType() throws Exception {
        // Default subjects are seeded on worker threads, so the test waits until there are exactly
        // 8 subjects and 3 note subjects.
        waitFor(() -> DrawTableDao2.countSubjects() == 8 && DrawTableDao2.countNoteSubjects() == 3);
        click(R.id.ll_device_function_top_main);
        // The top entry and tab2 open the same camera screen and differ only in DO_TYPE, 5000 and
        // 5001. The default of 0 makes a missing extra fail.
        assertEquals(5000, nextStarted(PrinterNewCameraActivity.class).getIntExtra("DO_TYPE", 0));
        click(R.id.ll_device_function_tab2);
        assertEquals(5001, nextStarted(PrinterNewCameraActivity.class).getIntExtra("DO_TYPE", 0));
    }

    @Test
    public void printCheckWithoutPrinterOpensConnectScreen() {
        // No printer is connected, so the main screen answers the check with NG.
        click(R.id.ll_device_function_tab5);
        // The function entry (tab5) and the state icon both lead to the connect screen when no
        // printer is linked.
        nextStarted(ConnectPrinterActivity.class);
        click(R.id.iv_main_device_pt_state);
        nextStarted(ConnectPrinterActivity.class);
        ImageView state = main.findViewById(R.id.iv_main_device_pt_state);
        // getCreatedFromResId shows that the state icon was loaded from the bt_off resource.
        assertEquals(R.mipmap.bt_off, shadowOf(state.getDrawable()).getCreatedFromResId());
    }

    /** Taps an entry that opens the picture source dialog, picks a source; the request that goes out. */
    private Intent source(int entry, int button) {
        click(entry);
        // getLatestDialog is the source dialog that the tap just opened. The intent returned here
        // is the request that receiveResult answers later.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void pickedPictureOpensEditorAndFlipScreen() throws Exception {
        // A 40x30 solid red PNG is written to the files directory, and its file Uri is used as the
        // picked result.
        File picture = DeviceTestSupport.png(new File(app.getFilesDir(), "picked.png"), 40, 30, Color.RED);
        Object[][] routes = {{R.id.ll_device_function_tab11, LpEditImgActivity.class},
                {R.id.ll_device_function_tab12, FlipPhotoActivity.class}};
        for (Object[] route : routes) {
            // The result is delivered to MainActivity as RESULT_OK for the request this entry
            // sent, with the picture's Uri as data.
            shadowOf(main).receiveResult(source((Integer) route[0], R.id.btn_pick_photo), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            idle(10);
            Intent next = nextStarted((Class<?>) route[1]);
            // Both routes turn the Uri back into the file's absolute path. The editor reads it
            // from EXTRA_IMAGE_SAVE_PATH, and the flip screen reads it from imagePath along with
            // imageType 6002.
            if (route[1] == LpEditImgActivity.class) {
                assertEquals(picture.getAbsolutePath(), next.getStringExtra("EXTRA_IMAGE_SAVE_PATH"));
            } else {
                assertEquals(6002, next.getIntExtra("imageType", 0));
                assertEquals(picture.getAbsolutePath(), next.getStringExtra("imagePath"));
            }
        }
    }

    @Test
    public void cameraPhotoIsRoutedAndCancelledPickOpensNothing() throws Exception {
        Intent camera = source(R.id.ll_device_function_tab12, R.id.btn_take_photo);
        // The take-photo button sends a standard image-capture request.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The capture result below carries no data Intent, so the activity must find the photo at
        // Constant.APP_DATA_PATH. The test writes a 20x20 PNG there first.
        DeviceTestSupport.png(new File(Constant.APP_DATA_PATH), 20, 20, Color.GREEN);
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        idle(10);
        Intent flip = nextStarted(FlipPhotoActivity.class);
        // A camera photo reaches the flip screen with imageType 6001, where a picked picture had
        // 6002.
        assertEquals(6001, flip.getIntExtra("imageType", 0));
        assertEquals(Constant.APP_DATA_PATH, flip.getStringExtra("imagePath"));

        // A cancelled pick with no data must start nothing. assertNull confirms that the queue
        // stays empty after the looper runs.
        shadowOf(main).receiveResult(source(R.id.ll_device_function_tab11, R.id.btn_pick_photo), Activity.RESULT_CANCELED, null);
        idle(10);
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
