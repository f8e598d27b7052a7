/*
 * Covers the home and material picture viewers, the about tab's screens, and rules shared by the
 * app's screens. These rules are printing without a printer, answered and unanswered print checks,
 * refused permissions, timed dialogs and message timing. Screens are built with Robolectric
 * directly, and time moves through PrinterLinkTest.idle. PrinterLinkTest.Events registers in
 * setUp, after the bus and PrintBitmapHolder are cleared, and records the bus traffic that has
 * later queries. In these tests the print check gets an answer only where MainActivity was set up
 * first; without it the check goes unanswered and times out.
 */
package com.pritarel.alphaeggprinter.ui.main;

import static com.pritarel.alphaeggprinter.ui.bt.PrinterLinkTest.idle;
import static com.pritarel.alphaeggprinter.ui.bt.PrinterLinkTest.texts;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import com.SuperKotlin.pictureviewer.PhotoView;
import androidx.recyclerview.widget.RecyclerView;

import com.hjq.bar.TitleBar;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.DrawTable;
import com.pritarel.alphaeggprinter.commons.base.AppUtils;
import com.pritarel.alphaeggprinter.commons.base.DialogHelper;
import com.pritarel.alphaeggprinter.dao.DrawTableDao2;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.bt.ConnectPrinterActivity;
import com.pritarel.alphaeggprinter.ui.bt.PrintBitmapHolder;
import com.pritarel.alphaeggprinter.ui.bt.PrinterLinkTest;
import com.pritarel.alphaeggprinter.ui.bt.ScanActivity;
import com.pritarel.alphaeggprinter.ui.main.about.BoundedDeviceActivity;
import com.pritarel.alphaeggprinter.ui.main.about.FeedBackActivity;
import com.pritarel.alphaeggprinter.ui.main.about.ManualActivity;
import com.pritarel.alphaeggprinter.ui.main.material.MaterialPicsDetailActivity;
import com.pritarel.alphaeggprinter.widget.dialog.ToastDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The picture screens, the about tab's screens, and the print-check, permission and dialog rules of BaseActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

    /**
     * The application context used for intents, files, strings and permissions.
     */
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * A new recorder per test, registered in setUp.
     */
    final PrinterLinkTest.Events events = new PrinterLinkTest.Events();

    @Before
    public void setUp() throws Exception {
        // clearBus runs before this test's recorder registers. PrintBitmapHolder starts empty, so
        // any bitmap found there later came from this test.
        PrinterLinkTest.clearBus();
        PrintBitmapHolder.clear();
        EventBus.getDefault().register(events);
    }

    static String title(android.app.Activity a) {
        // Reads the title view's text, which the picture viewers set to position over count, as in
        // "2/2".
        return ((TitleBar) a.findViewById(R.id.titleBar)).getTitleView().getText().toString();
    }

    String picture(String name) throws Exception {
        // Writes a 40 by 30 red PNG into the app's files folder under the given name and returns
        // its path.
        File file = new File(app.getFilesDir(), name);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    @Test
    public void homePicturePrintAsksToConnectAndDeleteRemovesItEverywhere() throws Exception {
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(picture("a.png"), picture("b.png")));
        // Only b.png gets a DrawTable row, so deleting it has a row to remove.
        DrawTableDao2.save(new DrawTable(40, 30, 1f, "", paths.get(1), 1));
        Intent intent = new Intent(app, HomePicDetailActivity.class).putStringArrayListExtra("imgStrs", paths)
                .putExtra("clickPosition", 1).putExtra("showTitleLayout", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // clickPosition 1 opens the second of two pictures, hence "2/2".
        HomePicDetailActivity screen = Robolectric.buildActivity(HomePicDetailActivity.class, intent).setup().get();
        assertEquals("2/2", title(screen));
        View bar = screen.findViewById(R.id.titleBar);
        // The viewer keeps the current PhotoView as a tag on the title bar under the key bar id +
        // 1; printing waits for its picture to load.
        PrinterLinkTest.waitFor(() -> ((PhotoView) bar.getTag(bar.getId() + 1)).getDrawable() != null);
        // With no printer connected, printing opens ConnectPrinterActivity and leaves the picture
        // in PrintBitmapHolder.
        screen.findViewById(R.id.show_share_print).performClick();
        idle(10);
        assertEquals("no printer: connect first", ConnectPrinterActivity.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNotNull("the picture goes along", PrintBitmapHolder.bitmap);

        String deleted = paths.get(1);
        // Confirming the delete removes the row and posts the delete action joined to the path by
        // a comma. It also drops the page, so the title reads "1/1", and closes the dialog.
        screen.findViewById(R.id.show_delete_image).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.dialog_ok_tv).performClick();
        idle(10);
        assertNull(DrawTableDao2.findByPicName(deleted));
        assertTrue(events.has("PIC_main.delete," + deleted));
        assertEquals("1/1", title(screen));
        assertFalse(confirm.isShowing());

        // without the bottom bar: "more", then save
        HomePicDetailActivity plain = Robolectric.buildActivity(HomePicDetailActivity.class,
                new Intent(app, HomePicDetailActivity.class).putStringArrayListExtra("imgStrs", paths)).setup().get();
        ((TitleBar) plain.findViewById(R.id.titleBar)).getRightView().performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.shopic_detail_ok_tv).performClick();
        // Started with no clickPosition, the screen shows the first picture, so the popup's OK
        // saves a.png into the app's external Pictures folder, written off the main thread.
        PrinterLinkTest.waitFor(() -> new File(app.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES), "a.png").exists());
    }

    @Test
    public void materialPictureOpensAtTheTappedIconAndPrintWithNoReplyShowsTheTip() {
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("file:///android_asset/material/icon/apple.png",
                "file:///android_asset/material/icon/cat.png"));
        Intent intent = new Intent(app, MaterialPicsDetailActivity.class)
                .putStringArrayListExtra(MaterialPicsDetailActivity.EXTRA_PIC_LIST_KEY, urls)
                .putExtra(MaterialPicsDetailActivity.EXTRA_POSITION_KEY, 1)
                .putExtra(MaterialPicsDetailActivity.EXTRA_BOTTOM_LAYOUT_KEY, true);
        // Position 1 of two asset icons, with the bottom bar shown.
        MaterialPicsDetailActivity screen = Robolectric.buildActivity(MaterialPicsDetailActivity.class, intent).setup().get();
        assertEquals("2/2", title(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottomLayout).getVisibility());

        // No printer hub answers the check: after 3 s the screen says the printer did not answer.
        screen.findViewById(R.id.sucai_show_printer_print_image).performClick();
        assertTrue(events.has("VSON_BLE_DO_PRINT_CHECK"));
        // The unanswered check's tip comes between 2.9 and 3.1 s: there is no dialog at 2900 ms
        // and the no-response tip by 3100 ms.
        idle(2900);
        assertNull(ShadowDialog.getLatestDialog());
        idle(200);
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertTrue(texts(tip.getWindow().getDecorView()).contains(app.getString(R.string.error_pt_check_fail_no_response)));
    }

    @Test
    public void materialPrintWithoutPrinterAsksToConnectOrTellsThePictureIsMissing() {
        // With MainActivity set up, the check is answered NG. The asset does not exist, so there
        // is no picture to print.
        Robolectric.buildActivity(MainActivity.class).setup();
        ArrayList<String> urls = new ArrayList<>(Arrays.asList("file:///android_asset/material/icon/missing.png"));
        MaterialPicsDetailActivity screen = Robolectric.buildActivity(MaterialPicsDetailActivity.class,
                new Intent(app, MaterialPicsDetailActivity.class).putStringArrayListExtra(MaterialPicsDetailActivity.EXTRA_PIC_LIST_KEY, urls)
                        .putExtra(MaterialPicsDetailActivity.EXTRA_BOTTOM_LAYOUT_KEY, true)).setup().get();
        idle(100);
        screen.findViewById(R.id.sucai_show_printer_print_image).performClick();
        idle(100);
        assertTrue(events.has("VSON_BLE_DO_PRINT_CHECK_NG"));
        assertNull("no picture to print", shadowOf(screen).getNextStartedActivity());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(texts(tip.getWindow().getDecorView()).contains(app.getString(R.string.connect_printer_pic_null_hint)));
        // Another 3 s passes the time when an unanswered check's tip would show. The latest dialog
        // is still the first tip, so an answered check shows no second one.
        idle(3000);
        assertSame("the check was answered: no second tip", tip, ShadowDialog.getLatestDialog());
        ArrayList<Throwable> crashes = new ArrayList<>();
        // Errors RxJava cannot deliver go into crashes instead of the default handling until
        // reset; sharing with no picture must produce none.
        io.reactivex.plugins.RxJavaPlugins.setErrorHandler(crashes::add);
        screen.findViewById(R.id.sucai_show_printer_share_image).performClick();
        idle(100);
        io.reactivex.plugins.RxJavaPlugins.reset();
        assertEquals("nothing to share, no crash", new ArrayList<>(), crashes);
    }

    @Test
    public void aboutTabOpensBoundPrintersManualAndPages() {
        // The about tab sits behind main_right; each row click is checked through the started
        // intent without opening that screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_right).performClick();
        idle(100);
        main.findViewById(R.id.setting_unbound_printer_layout).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(BoundedDeviceActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("doCheckPrinter", false));
        main.findViewById(R.id.setting_common_problem_layout).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(app.getString(R.string.setting_common_problem), next.getStringExtra("title"));
        // The common problems row opens WebViewActivity with its title and the URL of the English
        // page.
        assertTrue(next.getStringExtra("url").endsWith("commonProblem_en.html"));
        // a page of the app's server: what it loads from there passes, from other hosts is blocked
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(app, WebViewActivity.class)
                .putExtra("url", Constant.API_BASE_URL + "help.html")).setup().get();
        // The WebView sits two layers down in llcontainer, as the first child of its first child.
        WebView view = (WebView) ((ViewGroup) ((ViewGroup) web.findViewById(R.id.llcontainer)).getChildAt(0)).getChildAt(0);
        for (String url : new String[]{Constant.API_BASE_URL + "help.js", "https://other.example/help.js"}) {
            // The proxy answers getUrl with the url and returns null for every other method, so
            // shouldInterceptRequest can only rely on getUrl here.
            WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> "getUrl".equals(m.getName()) ? Uri.parse(url) : null);
            // A null return lets the WebView load the URL itself. For the app's server the result
            // must be null; for another host it must be a response that takes the request's place.
            // The assertion message names the URL that failed.
            assertEquals(url, url.startsWith(Constant.API_BASE_URL), shadowOf(view).getWebViewClient().shouldInterceptRequest(view, request) == null);
        }
        main.findViewById(R.id.setting_instruction_layout).performClick();
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(ManualActivity.class.getName(), next.getComponent().getClassName());

        ManualActivity manual = Robolectric.buildActivity(ManualActivity.class, next).setup().get();
        // Moves the manual's banner to its second page, index 1; the close button must then finish
        // the screen.
        manual.binding.banner.jumpTo(1, false);
        assertEquals("the manual's second page", 1, manual.binding.banner.getCurrentPage());
        manual.findViewById(R.id.closeButton).performClick();
        assertTrue(manual.isFinishing());

        BoundedDeviceActivity bound = Robolectric.buildActivity(BoundedDeviceActivity.class,
                new Intent(app, BoundedDeviceActivity.class).putExtra("doCheckPrinter", true)).setup().get();
        // With no printer bound, the empty view shows.
        assertEquals(View.VISIBLE, bound.findViewById(R.id.emptyView).getVisibility());
        assertEquals(app.getString(R.string.setting_my_device_printer), title(bound));
        // a printer whose name ends in "#" is listed too
        AppUtils.saveBoundDevices(app, "[\"PT#@AA:BB:CC:DD:EE:01\"]", true);
        RecyclerView rows = Robolectric.buildActivity(BoundedDeviceActivity.class,
                new Intent(app, BoundedDeviceActivity.class).putExtra("doCheckPrinter", true)).setup().get().findViewById(R.id.deviceRecycler);
        // Measuring unconstrained and laying out at 1000 by 1000 makes the RecyclerView create its
        // rows, so child 0 exists to read.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertTrue(texts(rows.getChildAt(0)).contains("MAC:AA:BB:CC:DD:EE:01"));
    }

    @Test
    public void feedbackWithNothingTypedShowsTheHint() {
        FeedBackActivity screen = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        TitleBar bar = screen.findViewById(R.id.titleBar);
        bar.getRightView().performClick();
        // Sending with nothing typed shows the hint text as a toast.
        assertEquals(app.getString(R.string.feed_back_hint_tv), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothPermissionDeniedShowsTheSettingsHintThenLeaves() {
        // Both Bluetooth permissions are refused, so opening the connect screen first shows a
        // dialog saying why they are needed.
        shadowOf(app).denyPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT");
        ConnectPrinterActivity screen = Robolectric.buildActivity(ConnectPrinterActivity.class).setup().get();
        idle(200);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).contains(app.getString(R.string.ble_scan_need_permission)));
        // Confirming that dialog requests the permissions, Bluetooth scan first.
        assertTrue(PrinterLinkTest.clickText(ask.getWindow().getDecorView(), app.getString(R.string.dialog_confirm)));
        String[] asked = shadowOf(screen).getLastRequestedPermission().requestedPermissions;
        assertEquals("android.permission.BLUETOOTH_SCAN", asked[0]);

        // Robolectric records the request but does not answer it, so the test delivers the result
        // by hand with both entries denied.
        screen.onRequestPermissionsResult(125, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        idle(10);
        // A refusal brings a new dialog and starts no scan. The screen stays open until that
        // dialog's cancel is pressed.
        Dialog denied = ShadowDialog.getLatestDialog();
        assertNotSame(ask, denied);
        assertFalse(events.has("VSON_BLE_START_SCAN"));
        assertFalse(screen.isFinishing());
        assertTrue(PrinterLinkTest.clickText(denied.getWindow().getDecorView(), app.getString(R.string.string_cancel)));
        assertTrue(screen.isFinishing());

        // the scan screen asks for the camera without leaving on a refusal: it stays
        shadowOf(app).denyPermissions("android.permission.CAMERA");
        // The scan screen shows its camera dialog. After OK, a refusal and cancel, it is still not
        // finishing, unlike the connect screen.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        idle(10);
        assertTrue(PrinterLinkTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.string_ok)));
        scan.onRequestPermissionsResult(123, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        idle(10);
        assertTrue(PrinterLinkTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.string_cancel)));
        assertFalse(scan.isFinishing());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void timedDialogsCloseOnlyThemselvesAndMessagesShowAfterAPause() {
        ActivityController<FeedBackActivity> controller = Robolectric.buildActivity(FeedBackActivity.class).setup();
        FeedBackActivity screen = controller.get();
        // Four ways to show a dialog: the first has no timer, and the other three close after 500
        // ms.
        Runnable[] timed = {() -> screen.showTipDialog(screen, "wait"), () -> DialogHelper.showTimedDialog(screen, "saved", 500),
                () -> screen.showTipDialogTimed(screen, "wait", 500), () -> screen.showProgressDialogTimed(screen, "wait", true, 500)};
        // For each, an OK dialog shown afterwards must still be up 1100 ms later, past any 500 ms
        // timer, so a timer closes only its own dialog. dismissDialogs must still close the OK
        // dialog.
        for (Runnable show : timed) {
            show.run();
            DialogHelper.showOkDialog(screen, "read me");
            Dialog ok = ShadowDialog.getLatestDialog();
            idle(1100);
            assertTrue("a dialog shown later outlives the timer", ok.isShowing());
            screen.dismissDialogs();
            assertFalse("and the screen can still close it", ok.isShowing());
        }

        // With an empty title the message is the dialog's own view. At xhdpi its text size in
        // pixels must match the 18px dimension as resolved at that density, within 0.5.
        screen.showTwoButtonDialog("", "sure?", "OK", null, "Cancel", null, false);
        TextView message = (TextView) shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getView();
        assertEquals(app.getResources().getDimension(R.dimen.txt_size_18px), message.getTextSize(), 0.5f);

        // After a pause and resume, a success message still shows, as a ToastDialog.
        controller.pause().resume();
        screen.getPresenter().showSuccessToast("saved");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ToastDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
