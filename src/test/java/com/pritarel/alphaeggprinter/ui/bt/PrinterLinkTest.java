/*
 * Runs the app's printer flows in Robolectric with a PrinterDevice attached to both ends of
 * Robolectric's Bluetooth socket, so every command the app writes reaches it and its replies come
 * back to the app. setUp makes the adapter enabled, the device bonded and the printer running, and
 * only then builds MainActivity, which hosts the link. It registers an Events recorder on a new
 * default EventBus, and the tests wait on what that recorder sees. The flows are connecting by
 * scanned code, by scan list and again, pairing failure, printing rows, firmware update against a
 * local ApiServer, state checks, removing a bound printer, and label and photo prints. For the
 * prints, the rows the printer receives are rebuilt into a bitmap and checked by size, ink
 * position and QR content. Screens opened with open() are torn down in reverse order after each
 * test, before the link is dropped.
 */
package com.pritarel.alphaeggprinter.ui.bt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.apiserver.ApiServer;
import com.pritarel.alphaeggprinter.commons.base.AppUtils;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.printerdevice.PrinterDevice;
import com.sun.net.httpserver.HttpServer;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.main.MainActivity;
import com.pritarel.alphaeggprinter.ui.main.about.BoundedDeviceActivity;
import com.pritarel.alphaeggprinter.ui.main.about.PrinterOtaActivity;
import com.pritarel.alphaeggprinter.ui.main.device.DeviceTestSupport;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.ui.printer.PrinterShowPrintPicActivity;
import com.pritarel.alphaeggprinter.ui.printer.label.activity.LabelCreateSettingsActivity;
import com.pritarel.alphaeggprinter.ui.printer.label.activity.LabelDraftsActivity;
import com.pritarel.alphaeggprinter.ui.printer.label.activity.LabelEditActivity;
import com.pritarel.alphaeggprinter.ui.printer.label.activity.PrinterDraftDetailActivity;
import com.pritarel.alphaeggprinter.util.BitmapUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The printer jobs through the app's own code (MainActivity's hub, BtPrinterConnection) against the printer
 * stand-in wired to Robolectric's Bluetooth socket: connect, print rows, firmware update, state checks, labels.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterLinkTest {

    /**
     * The MAC that setUp's device has and that the direct-mode intents carry.
     */
    static final String MAC = "AA:BB:CC:DD:EE:01";
    final Application app = RuntimeEnvironment.getApplication();
    PrinterDevice printer;
    BluetoothDevice device;
    ActivityController<MainActivity> main;
    /**
     * Registered in setUp only after MainActivity is built, and recording every String and
     * String[] event from then on.
     */
    final Events events = new Events();

    /** Records what the app posts on EventBus. */
    public static class Events {
        /**
         * Synchronized because events can be posted from the link's and the printer's threads
         * while the test thread reads the list.
         */
        public final List<String> all = Collections.synchronizedList(new ArrayList<>());

        /**
         * Priority -1 delivers each event here after the app's own subscribers at the default
         * priority 0, so an event is recorded only once the app has handled it.
         */
        @Subscribe(priority = -1)
        public void on(String[] e) {
            // Array events are stored comma-joined, so a progress event of two parts is matched as
            // "PRINT_OTA_PROGRESS_UPDATE,100".
            all.add(String.join(",", e));
        }

        @Subscribe(priority = -1)
        public void on(String e) {
            all.add(e);
        }

        /**
         * Exact match against whole entries, not a substring search.
         */
        public boolean has(String e) {
            return all.contains(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        // Must run before MainActivity is built so that the activity registers on the new bus and
        // not on the one an earlier test left behind.
        clearBus();
        // Clears the static print state (bitmap, model, paper type) that earlier tests set.
        PrintBitmapHolder.clear();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        // Robolectric's adapter returns the same shadowed device for this MAC to the app's own
        // lookup, so the name and bond state set here are what the app reads.
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("PT printer");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // The socket is created here, before the app asks for one, because Robolectric hands the
        // app that same socket for this device, as the reset in the reconnect test shows.
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // The printer reads the app's writes from the output sink and answers through the input
        // feeder; start() runs it on its own thread.
        printer = new PrinterDevice(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder()).start();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Registered after MainActivity so that the activity's subscribers are already on the bus.
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        // Screens are closed first so that none of them reacts to the disconnect below.
        closeScreens();
        // Calls the hub's handler directly, so the link is dropped even when the bus has no
        // main-thread delivery left.
        main.get().onEventMainThread("DO_DISCONNECT_DEVICE");
        main.pause().stop().destroy();
        EventBus.getDefault().unregister(events);
    }

    /** A new default EventBus: none of the subscribers or pending main-thread posts of earlier tests. */
    public static void clearBus() throws Exception {
        // EventBus.getDefault() builds a new instance when this static field is null, so nulling
        // it discards every subscriber and queued post.
        Field f = EventBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Work on other threads (the link, the printer): waits up to 10 s while running the main looper. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 500 rounds of 20 ms sleep plus 20 ms of looper time give the 10 s limit.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** All texts shown in a view tree, joined. */
    public static String texts(View v) {
        if (v instanceof TextView) {
            // A TextView ends the walk for its branch; each text is followed by "|", so texts of
            // separate views do not run into each other.
            return ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        // The loop condition also handles leaf views that are not groups, for which the result
        // stays empty.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** Clicks the view of the tree that shows this text. */
    public static boolean clickText(View v, String text) {
        // performClick returns false when the view has no click listener, so the search then goes
        // on to later matches.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        // False when no view with this exact text took the click.
        return false;
    }

    /** Connects through the connect screen in direct mode (as a printer QR code starts it). */
    ConnectPrinterActivity connect() throws Exception {
        // conn_mac_only with conn_mac makes the screen connect to that MAC directly instead of
        // scanning.
        Intent intent = new Intent(app, ConnectPrinterActivity.class).putExtra("conn_mac_only", true).putExtra("conn_mac", MAC);
        ConnectPrinterActivity screen = Robolectric.buildActivity(ConnectPrinterActivity.class, intent).setup().get();
        // Both the link state and the app's BT_STATE_ON event are awaited, because the event comes
        // after the handshake that fills PrintBitmapHolder.
        waitFor(() -> BtPrinterConnection.getInstance().isConnected() && events.has("Constant.BT_STATE_ON"));
        return screen;
    }

    @Test
    public void scannedPrinterCodeConnectsAndThePrinterIsRemembered() throws Exception {
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The first three codes are not printer codes, and the screen must stay open for each of
        // them.
        scan.onScanQRCodeSuccess("https://shop.example/item?id=5");
        scan.onScanQRCodeSuccess("https://printer.example/p?mac=");
        scan.onScanQRCodeSuccess("https://shop.example/a=1?b");
        assertFalse("not a printer code: said so, no crash", scan.isFinishing());
        // The error hint shows in a dialog; texts() searches its whole decor view for the string.
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.scan_result_error_hint)));
        // The mac parameter is twelve lowercase hex digits with no colons, and the scan screen
        // must turn it into the colon-separated uppercase MAC asserted below.
        scan.onScanQRCodeSuccess("https://printer.example/p?mac=aabbccddee01");
        assertTrue(scan.isFinishing());
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(MAC, next.getStringExtra("conn_mac"));

        // The connect screen is built from the intent the scan screen started, so the MAC passes
        // only through that extra.
        ConnectPrinterActivity screen = Robolectric.buildActivity(ConnectPrinterActivity.class, next).setup().get();
        waitFor(() -> BtPrinterConnection.getInstance().isConnected() && events.has("Constant.BT_STATE_ON"));
        idle(10);
        // The start-connect event carries the device name that setUp gave the shadow device.
        assertTrue(events.has("BLE_START_CONNECT,PT printer"));
        assertEquals(app.getString(R.string.connect_printer_success_hint), screen.binding.hintText.getText().toString());
        // Model, firmware version and OTA chunk size are read from the printer's handshake replies
        // into PrintBitmapHolder.
        assertEquals("PT-48", PrintBitmapHolder.modelName);
        assertEquals(0x0102, PrintBitmapHolder.firmwareVersion);
        assertEquals(64, PrintBitmapHolder.otaChunkSize);
        // A successful connect stores the printer as name@MAC in the bound-device list.
        assertEquals(Arrays.asList("PT printer@" + MAC), AppUtils.loadBoundDevices(app, true));
        // The screen closes on its own after success; 2100 ms of looper time covers that delay.
        idle(2100);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void scanListsTheFoundPrinterAndATapConnectsIt() throws Exception {
        // Built without extras, the screen starts a scan, which the VSON_BLE_START_SCAN event
        // confirms.
        ActivityController<ConnectPrinterActivity> controller = Robolectric.buildActivity(ConnectPrinterActivity.class).setup();
        ConnectPrinterActivity screen = controller.get();
        idle(200);
        assertTrue(events.has("VSON_BLE_START_SCAN"));
        // The app's receiver gets the found device, and then discovery finished, from these
        // broadcasts, as it would from the system.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle(10);
        // The result list lives in a PopupWindow that the test reads by reflection, since nothing
        // lays it out in Robolectric.
        RecyclerView list = ReflectionHelpers.<PopupWindow>getField(screen, "popupWindow").getContentView().findViewById(R.id.pop_scan_bt_result_recyview);
        // Measuring and laying out by hand makes the RecyclerView create its child views, so
        // getChildAt(0) below returns the row.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list.getChildAt(0)).contains(MAC));
        list.getChildAt(0).performClick();
        // Pausing and resuming stands for the pairing prompt covering the screen, which must not
        // stop the connection.
        controller.pause().resume(); // the system's pairing prompt
        waitFor(() -> BtPrinterConnection.getInstance().isConnected() && events.has("Constant.BT_STATE_ON"));
        idle(10);
        assertEquals(app.getString(R.string.connect_printer_success_hint), screen.binding.hintText.getText().toString());
        assertFalse("neither a tap nor the pairing prompt closes the screen", screen.isFinishing());
    }

    @Test
    public void gapPaperGoesOnToPrintSettingsOnlyWhenTheSelectedPrinterIsTheConnectedOne() throws Exception {
        // Gap paper with a selected type equal to the printer's PT-48 model is the case in which
        // connecting moves on to print settings.
        PrintBitmapHolder.paperType = Constant.LabelPaperType.gap;
        PrintBitmapHolder.selectedType = "PT-48";
        PrintBitmapHolder.bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ConnectPrinterActivity screen = connect();
        // The hand-off to print settings happens about 1 s after connecting, which 1100 ms covers.
        idle(1100);
        assertEquals(PrinterPrintSetActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        // The bitmap stays in the holder for the print settings screen.
        assertNotNull(PrintBitmapHolder.bitmap);
        assertTrue(screen.isFinishing());
        assertTrue(BtPrinterConnection.getInstance().isConnected());

        // A selected type that the connected printer does not report sends the app the other way
        // on the next connect.
        PrintBitmapHolder.selectedType = "other";
        ConnectPrinterActivity again = Robolectric.buildActivity(ConnectPrinterActivity.class, screen.getIntent()).setup().get();
        // The connect screen is reopened with the first screen's intent, so it again connects
        // directly to the same MAC.
        waitFor(() -> events.has("VSON_BLE_NO_RECEIVE"));
        assertTrue("the link is dropped for the other printer", events.has("Constant.BT_STATE_OFF"));
        // The app reopens the connect screen instead of going on to print settings.
        assertEquals(ConnectPrinterActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pairingRefusedShowsTheErrorAndRetry() throws Exception {
        // BOND_NONE makes the direct connect try pairing, which Robolectric's device does not
        // complete here, so the app posts BOUND_BLUE_FAIL.
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
        Intent intent = new Intent(app, ConnectPrinterActivity.class).putExtra("conn_mac_only", true).putExtra("conn_mac", MAC);
        ConnectPrinterActivity screen = Robolectric.buildActivity(ConnectPrinterActivity.class, intent).setup().get();
        waitFor(() -> events.has("BOUND_BLUE_FAIL"));
        idle(10);
        assertEquals(app.getString(R.string.connect_printer_pair_bt_error_hint), screen.binding.hintText.getText().toString());
        // The retry view becomes visible, and no link is left open.
        assertEquals(View.VISIBLE, screen.binding.retryView.getVisibility());
        assertFalse(BtPrinterConnection.getInstance().isConnected());
    }

    @Test
    public void printedPictureReachesThePrinterAsPackedRows() throws Exception {
        connect();
        Bitmap picture = Bitmap.createBitmap(384, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        // A 384×100 all-black picture becomes 5 row chunks: four of 24 rows plus one of the
        // remaining 4.
        byte[][] rows = BitmapUtils.toPrintData(false, picture, 0, true);
        // As the print screen sends them: density choice 1, 2 copies, a 384-dot head; then the rows.
        EventBus.getDefault().post(new String[]{"DO_FINAL_PRINT", "1", "2", "0"});
        // The rows go out only after the print command, as the print screen sends them.
        EventBus.getDefault().post(rows);
        waitFor(() -> events.has("PRINT_DATA_FINISH"));
        PrinterDevice.PrintJob job = printer.jobs.get(0);
        assertEquals(2, job.copies);
        // The app turns density choice 1 into 27 on the wire.
        assertEquals(27, job.density);
        assertEquals(5, job.rowCount);
        assertEquals(5, job.rows.size());
        assertArrayEquals(rows[4], job.rows.get(4));
        // Byte 4 is the first data byte of a chunk, and 0xFF means its 8 dots are all black.
        assertEquals((byte) 0xFF, job.rows.get(0)[4]);
    }

    /** The showing dialog that shows this text, or null. */
    public static Dialog shown(String text) {
        // getShownDialogs lists every dialog shown during the test, including closed ones, hence
        // the isShowing check.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return dialog;
            }
        }
        return null;
    }

    /** Runs the job with the app pointed at the API server stand-in (its own data folder). */
    public static void withApiServer(Job job) throws Exception {
        // Port 0 lets the system pick a free port; the data folder is found from the basedir
        // property, or from the working directory when it is unset.
        HttpServer server = ApiServer.start(0, new File(System.getProperty("basedir", "."), "stubs/com/pritarel/alphaeggprinter/apiserver/data"));
        String api = Constant.API_BASE_URL, resources = Constant.RESOURCE_BASE_URL;
        // API and resource requests both go to the local server for the duration of the job.
        Constant.API_BASE_URL = Constant.RESOURCE_BASE_URL = "http://localhost:" + server.getAddress().getPort() + "/";
        System.setProperty("youdao.question.url", Constant.API_BASE_URL + "ocr/question");
        // The finally block puts back both base URLs and the property and stops the server, even
        // when the job fails, so later tests use the normal addresses.
        try {
            job.run();
        } finally {
            Constant.API_BASE_URL = api;
            Constant.RESOURCE_BASE_URL = resources;
            System.clearProperty("youdao.question.url");
            server.stop(0);
        }
    }

    public interface Job {
        void run() throws Exception;
    }

    @Test
    public void aNewerFirmwareOnTheServerIsOfferedDownloadedAndSentInAckedChunks() throws Exception {
        withApiServer(() -> {
            // After connecting, the app compares the printer's version 0x0102 (258) with the
            // server's 259 and offers the update in a dialog.
            connect();
            waitFor(() -> shown(app.getString(R.string.pt_ota_update_msg)) != null);
            clickText(shown(app.getString(R.string.pt_ota_update_msg)).getWindow().getDecorView(), app.getString(R.string.pt_ota_update_ok));
            // Accepting starts PrinterOtaActivity; open() waits for it and skips any other screens
            // started before it.
            open(PrinterOtaActivity.class);
            // downloaded into the app's storage: the confirm shows the file, and OK starts the update
            String folder = new File(app.getFilesDir(), "ota").getPath();
            // The confirm dialog shows the download path under the app's files directory, so the
            // path string finds it.
            waitFor(() -> shown(folder) != null);
            clickText(shown(folder).getWindow().getDecorView(), app.getString(R.string.string_ok));
            // The 100 % progress event marks the last chunk acknowledged.
            waitFor(() -> events.has("PRINT_OTA_PROGRESS_UPDATE,100"));
            idle(10);
            byte[] firmware = Files.readAllBytes(new File(System.getProperty("basedir", "."), "stubs/com/pritarel/alphaeggprinter/apiserver/data/firmware/PT-48/259.bin").toPath());
            assertEquals(259, printer.updateVersion);
            // The chunk count expected is the file length divided by the 64-byte chunk size from
            // the handshake, and the received bytes must equal the file byte for byte.
            assertEquals(firmware.length / 64, printer.chunksReceived);
            assertArrayEquals(firmware, printer.firmware.toByteArray());
            assertNotNull(shown(app.getString(R.string.txt_pt_ota_success)));
        });
    }

    @Test
    public void noUpdateIsOfferedWhenTheServerHasNothingNewer() throws Exception {
        // At version 259 the printer already has the server's firmware.
        printer.version = 259;
        withApiServer(() -> {
            connect();
            // No condition can be waited for here, so the looper runs for about 1 s to give the
            // check time to show a dialog.
            for (int i = 0; i < 50; i++) {
                Thread.sleep(20);
                idle(20);
            }
            assertNull(shown(app.getString(R.string.pt_ota_update_msg)));
        });
    }

    @Test
    public void aFailedDownloadEndsInThePrintersRefusal() throws Exception {
        withApiServer(() -> {
            connect();
            // The activity is built by hand with a version that has no file on the server, so the
            // download fails.
            Robolectric.buildActivity(PrinterOtaActivity.class, new Intent(app, PrinterOtaActivity.class)
                    .putExtra("downloadUrl", "files/firmware/PT-48/999.bin").putExtra("saveFileName", "999.bin").putExtra("newBinVersion", "999")).setup();
            waitFor(() -> events.has("DO_PT_OTA_REFUSE"));
            idle(10);
            // After a failed download the printer was never told an update length.
            assertEquals(0, printer.updateLength);
            assertNotNull(shown(app.getString(R.string.txt_pt_ota_refuse)));
        });
    }

    @Test
    public void printCheckAnswersOkOrShowsThePrinterError() throws Exception {
        // Without a printer the NG answer must come during post itself, since nothing is idled
        // before the assert.
        EventBus.getDefault().post("VSON_BLE_DO_PRINT_CHECK");
        assertTrue("no printer: NG", events.has("VSON_BLE_DO_PRINT_CHECK_NG"));
        connect();
        idle(2100);
        // After the connect screen closes, MainActivity is brought back to the foreground with
        // window focus before the check.
        main.pause().resume().windowFocusChanged(true);
        EventBus.getDefault().post("VSON_BLE_DO_PRINT_CHECK");
        waitFor(() -> events.has("VSON_BLE_DO_PRINT_CHECK_OK"));
        // With the two low error bits set, the app reports the first two flags as 1 in
        // PT_STATE_ERROR.
        printer.errorFlags = 0b0011;
        EventBus.getDefault().post("VSON_BLE_DO_PRINT_CHECK");
        waitFor(() -> events.has("PT_STATE_ERROR,1,1,0,0"));
        idle(10);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertNotNull("the printer error is shown", shown);
        assertTrue(shown.isShowing());
    }

    @Test
    public void connectAgainToTheSamePrinterKeepsTheLinkAnotherOneReplacesIt() throws Exception {
        connect();
        idle(2100);
        BtPrinterConnection link = BtPrinterConnection.getInstance();
        // The event list is cleared so that BT_STATE_ON below can only come from the second
        // request.
        events.all.clear();
        EventBus.getDefault().post(new String[]{"VSON_BLE_START_CONN_MAC", MAC});
        waitFor(() -> events.has("Constant.BT_STATE_ON"));
        idle(2100);
        // The printer was asked for its state only once, so the second request to the same MAC
        // reused the link without a new handshake.
        assertEquals(1, printer.stateQueries);
        assertSame(link, BtPrinterConnection.getInstance());
        assertTrue(link.isConnected());
        assertFalse(events.has("VSON_BLE_SCAN_FINISH_NONE"));

        String other = "AA:BB:CC:DD:EE:02";
        BluetoothDevice second = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(other);
        shadowOf(second).setName("Other");
        shadowOf(second).setBondState(BluetoothDevice.BOND_BONDED);
        // Robolectric keeps one socket for every device: the second printer gets a new one.
        ShadowBluetoothDevice.reset();
        BluetoothSocket socket = second.createRfcommSocketToServiceRecord(UUID.randomUUID());
        PrinterDevice printer2 = new PrinterDevice(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder());
        printer2.model = "PT-58";
        // The model is set before start() so that the handshake reports PT-58.
        printer2.start();
        EventBus.getDefault().post(new String[]{"VSON_BLE_START_CONN_MAC", other});
        // Connecting to another MAC first drops the current link, which BT_STATE_OFF shows.
        waitFor(() -> events.has("Constant.BT_STATE_OFF"));
        idle(600);
        // PT-58 in the holder means the handshake ran with the second printer.
        waitFor(() -> "PT-58".equals(PrintBitmapHolder.modelName) && BtPrinterConnection.getInstance().isConnected());
        // The second printer is added after the first in the bound-device list.
        assertEquals(Arrays.asList("PT printer@" + MAC, "Other@" + other), AppUtils.loadBoundDevices(app, true));
    }

    @Test
    public void theLabelTileOpensTheConnectedPrintersTypeAndCreateOnGapPaperOpensTheEditor() throws Exception {
        printer.model = "TY";
        connect();
        idle(2100);
        // The label tile starts LabelCreateSettingsActivity, which is built from the intent taken
        // off MainActivity.
        main.get().findViewById(R.id.ll_device_function_tab8).performClick();
        LabelCreateSettingsActivity settings = Robolectric.buildActivity(LabelCreateSettingsActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // The device field shows the model that the connected printer reported.
        assertEquals("TY", settings.binding.deviceText.getText().toString());
        settings.findViewById(R.id.rb_label_create_paper_type_gap).performClick();
        settings.binding.doneButton.performClick();
        // peek leaves the started intent in place for the get that follows.
        waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
        assertEquals(LabelEditActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(BtPrinterConnection.getInstance().isConnected());
    }

    @Test
    public void removingTheBoundPrinterDropsItsLink() throws Exception {
        connect();
        idle(2100);
        // doCheckPrinter makes a row click remove that printer from the list.
        BoundedDeviceActivity list = Robolectric.buildActivity(BoundedDeviceActivity.class,
                new Intent(app, BoundedDeviceActivity.class).putExtra("doCheckPrinter", true)).setup().get();
        RecyclerView rows = list.findViewById(R.id.deviceRecycler);
        // Laid out by hand so that the row views exist for getChildAt.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        assertTrue(texts(row).contains("MAC:" + MAC));
        row.performClick();
        idle(10);
        // The list on disk and on screen are both empty right after the click, before the link has
        // gone down.
        assertTrue(AppUtils.loadBoundDevices(app, true).isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.emptyView).getVisibility());
        // The link is dropped on another thread, so the off events are awaited.
        waitFor(() -> events.has("Constant.BT_STATE_OFF") && events.has(BaseActivity.BT_DISCONNECT_ACTION));
        assertFalse(BtPrinterConnection.getInstance().isConnected());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.bt_draw_disconn_device_hint)));
    }

    /** The screens that open() set up, closed after each test. */
    final List<ActivityController<?>> screens = new ArrayList<>();

    /** The screen of this class that the app starts next (others started before it are passed over), set up. */
    <T extends Activity> T open(Class<T> screen) throws Exception {
        // Each round waits up to 10 s for a started screen and takes it off the queue, so screens
        // of other classes are used up and skipped.
        Intent next;
        do {
            waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
            next = shadowOf(app).getNextStartedActivity();
        } while (!screen.getName().equals(next.getComponent().getClassName()));
        return open(screen, next);
    }

    <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Screens built through here are kept for closeScreens.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    void closeScreens() {
        // Closed newest first, the reverse of how they were opened.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.remove(i).pause().stop().destroy();
        }
    }

    /** A print job's rows as the picture they carry (one bit a dot, 24 rows a chunk). */
    static Bitmap picture(PrinterDevice.PrintJob job) {
        // Byte 2 of a chunk is its width in bytes, so 48 gives 384 dots; byte 3 is its row count,
        // and the heights of all chunks add up to the picture's height.
        int width = job.rows.get(0)[2] * 8, height = 0, y = 0;
        for (byte[] chunk : job.rows) {
            height += chunk[3];
        }
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (byte[] chunk : job.rows) {
            for (int row = 0; row < chunk[3]; row++, y++) {
                for (int x = 0; x < width; x++) {
                    // Dots are packed most significant bit first; x = 10 on a 384-dot row is byte
                    // 4 + row·48 + 1, mask 0x80 >> 2 = 0x20.
                    if ((chunk[4 + row * width / 8 + x / 8] & (0x80 >> (x % 8))) != 0) {
                        picture.setPixel(x, y, Color.BLACK);
                    }
                }
            }
        }
        return picture;
    }

    /** Print settings (copies added) → preview → Print: the picture the printer got. */
    Bitmap printThroughSettings(int copies) throws Exception {
        PrinterPrintSetActivity set = open(PrinterPrintSetActivity.class);
        // The settings screen starts at one copy, so copies − 1 clicks on the add button reach the
        // count.
        for (int i = 1; i < copies; i++) {
            set.findViewById(R.id.printer_show_print_set_add_img).performClick();
        }
        set.findViewById(R.id.printer_show_set_print_bt).performClick();
        PrinterShowPrintPicActivity preview = open(PrinterShowPrintPicActivity.class);
        // Print is clicked only after the preview image is set, the point at which the preview
        // holds the picture.
        waitFor(() -> ((ImageView) preview.findViewById(R.id.print_pic_image)).getDrawable() != null);
        // Jobs from earlier prints stay in the list, so the new job is the one at this index once
        // it has ended.
        int jobs = printer.jobs.size();
        preview.findViewById(R.id.print_print_bt).performClick();
        waitFor(() -> printer.jobs.size() > jobs && printer.jobs.get(jobs).ended);
        assertEquals(copies, printer.jobs.get(jobs).copies);
        return picture(printer.jobs.get(jobs));
    }

    /** The printed picture is `height` rows plus `gap` blank ones, its ink within the middle `width` dots of the head. */
    static void assertPrinted(Bitmap printed, int width, int height, int gap) {
        // The width is always the whole 384-dot head, and the height is the label's rows plus the
        // gap rows.
        assertEquals(Arrays.asList(384, height + gap), Arrays.asList(printed.getWidth(), printed.getHeight()));
        int left = printed.getWidth(), right = -1;
        for (int y = 0; y < printed.getHeight(); y++) {
            for (int x = 0; x < printed.getWidth(); x++) {
                if (printed.getPixel(x, y) == Color.BLACK) {
                    assertTrue("ink in the gap", y < height);
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                }
            }
        }
        // The ink must lie in the centred window; for a 30 mm label, 240 dots, that is x from 72
        // to 311.
        assertTrue(left + ".." + right, left >= (384 - width) / 2 && right >= left && right < (384 + width) / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aLabelReachesThePrinterAtItsSizeFromItsDraftAndFromTheEditor() throws Exception {
        printer.model = "TY";
        connect();
        idle(2100);
        // Each entry holds paper type, width and height in mm, and copies: a 48×20 mm label twice
        // on gap paper, then a 30×25 mm label once on continuous paper.
        for (Object[] label : new Object[][]{{Constant.LabelPaperType.gap, 48, 20, 2}, {Constant.LabelPaperType.continuous, 30, 25, 1}}) {
            // 8 dots a mm; two copies on gap paper get the 8.5 mm gap (the editor's default) after each label
            int width = (int) label[1] * 8, height = (int) label[2] * 8, copies = (int) label[3], gap = copies > 1 ? 68 : 0;
            main.get().findViewById(R.id.ll_device_function_tab8).performClick();
            LabelCreateSettingsActivity settings = open(LabelCreateSettingsActivity.class);
            // the label as the settings hand it to the editor: text and a scanned QR code, saved as a draft
            LabelEditActivity editor = open(LabelEditActivity.class, new Intent()
                    .putExtra("label_create_device", "TY").putExtra("label_create_paper_type", (Constant.LabelPaperType) label[0])
                    .putExtra("label_create_width", (int) label[1]).putExtra("label_create_height", (int) label[2]));
            editor.binding.etLabelText.setText("Jam");
            editor.findViewById(R.id.tv_label_text_add).performClick();
            clickText(editor.binding.tabIndicator, app.getString(R.string.label_tab_qr));
            // The QR tab starts a scan for result, and the scanned text is fed back as that scan's
            // result.
            Intent scan = shadowOf(editor).getNextStartedActivityForResult().intent;
            shadowOf(editor).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("label_edit_scan_result", "shop.example/42"));
            idle(100);
            editor.findViewById(R.id.tv_label_edit_save).performClick();
            // On continuous paper the label is first printed straight from the editor; closing the
            // screens afterwards also closes the settings screen, which is then opened again.
            if (label[0] == Constant.LabelPaperType.continuous) {
                editor.findViewById(R.id.tv_label_edit_print).performClick();
                assertPrinted(printThroughSettings(1), width, height, 0);
                closeScreens();
                main.get().findViewById(R.id.ll_device_function_tab8).performClick();
                settings = open(LabelCreateSettingsActivity.class);
            }

            settings.findViewById(R.id.tv_label_create_drafts).performClick();
            LabelDraftsActivity list = open(LabelDraftsActivity.class);
            RecyclerView drafts = list.findViewById(R.id.rv_label_draft);
            // Drafts load off the main thread, so the list is awaited before it is laid out for
            // its first view holder.
            waitFor(() -> drafts.getAdapter().getItemCount() > 0);
            drafts.measure(0, 0);
            drafts.layout(0, 0, 320, 800);
            drafts.findViewHolderForAdapterPosition(0).itemView.performClick();
            open(PrinterDraftDetailActivity.class).findViewById(R.id.ll_label_draft_bottom_print).performClick();
            // The draft is printed through the settings screen with the copies of this entry.
            Bitmap printed = printThroughSettings(copies);
            assertPrinted(printed, width, height, gap);
            int[] dots = new int[printed.getWidth() * printed.getHeight()];
            printed.getPixels(dots, 0, printed.getWidth(), 0, 0, printed.getWidth(), printed.getHeight());
            // Decoding the QR code from the rebuilt picture checks that the scanned text reached
            // the printer intact.
            assertEquals("shop.example/42", new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(printed.getWidth(), printed.getHeight(), dots)))).getText());
            closeScreens();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPhotoPrintsAtTheHeadsWidthOnAPrinterThatReportsLabelsAndAfterTheLabelEditor() throws Exception {
        printer.model = "TY";
        // The printer reports itself as a label printer, yet a photo must still print at the
        // head's full width.
        printer.labelPrinter = true;
        connect();
        idle(2100);
        // a phone with storage and the picture permission
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        // A 200×100 black photo scaled to the 384-dot head keeps its 2:1 shape, giving the 192
        // rows expected below.
        File photo = DeviceTestSupport.png(new File(app.getFilesDir(), "photo.png"), 200, 100, Color.BLACK);
        for (boolean afterLabel : new boolean[]{false, true}) {
            // The second round first passes through the label editor and the print settings and
            // leaves both by back, so any label state left behind would show up in the photo
            // print.
            if (afterLabel) {
                main.get().findViewById(R.id.ll_device_function_tab8).performClick();
                open(LabelCreateSettingsActivity.class).binding.doneButton.performClick();
                LabelEditActivity editor = open(LabelEditActivity.class);
                editor.findViewById(R.id.tv_label_edit_print).performClick();
                open(PrinterPrintSetActivity.class).onBackPressed();
                // the editor's back leads to the main screen
                editor.findViewById(R.id.tv_label_edit_back).performClick();
                closeScreens();
            }
            // back on the main screen
            main.pause().resume();
            main.get().findViewById(R.id.ll_device_function_tab5).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            // Empties the queue of started screens, so the next intent taken off it is the photo
            // picker's.
            while (shadowOf(app).getNextStartedActivity() != null) {
            }
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_pick_photo).performClick();
            // The picker's intent gets back the photo file's Uri as its result, as the gallery
            // would return it.
            shadowOf(main.get()).receiveResult(shadowOf(app).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            assertPrinted(printThroughSettings(1), 384, 192, 0);
            closeScreens();
        }
    }
}
