package com.pritarel.alphaeggprinter.ui.bt;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.AppUtils;
import com.pritarel.alphaeggprinter.printerdevice.PrinterDevice;
import com.pritarel.alphaeggprinter.ui.Constant;
import com.pritarel.alphaeggprinter.ui.main.MainActivity;
import com.pritarel.alphaeggprinter.ui.main.about.BoundedDeviceActivity;
import com.pritarel.alphaeggprinter.ui.printer.PrinterPrintSetActivity;
import com.pritarel.alphaeggprinter.util.BitmapUtils2;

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
import org.robolectric.shadows.ShadowDialog;

/**
 * The printer jobs through the app's own code (MainActivity's hub, BtPrinterConnection) against the printer
 * stand-in wired to Robolectric's Bluetooth socket: connect, print rows, firmware update, state checks.
 */
@RunWith(RobolectricTestRunner.class)
public class PrinterLinkTest {

    static final String MAC = "AA:BB:CC:DD:EE:01";
    final Application app = RuntimeEnvironment.getApplication();
    PrinterDevice printer;
    BluetoothDevice device;
    ActivityController<MainActivity> main;
    final Events events = new Events();

    /** Records what the app posts on EventBus. */
    public static class Events {
        public final List<String> all = Collections.synchronizedList(new ArrayList<>());

        @Subscribe(priority = -1)
        public void on(String[] e) {
            all.add(String.join(",", e));
        }

        @Subscribe(priority = -1)
        public void on(String e) {
            all.add(e);
        }

        public boolean has(String e) {
            return all.contains(e);
        }
    }

    @Before
    public void setUp() throws Exception {
        clearBus();
        PrintBitmapHolder.clear();
        shadowOf(app).grantPermissions("android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT",
                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(MAC);
        shadowOf(device).setName("PT printer");
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        printer = new PrinterDevice(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder()).start();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        main.get().onEventMainThread("DO_DISCONNECT_DEVICE");
        main.pause().stop().destroy();
        EventBus.getDefault().unregister(events);
    }

    /** A new default EventBus: none of the subscribers or pending main-thread posts of earlier tests. */
    public static void clearBus() throws Exception {
        Field f = EventBus.class.getDeclaredField("defaultInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Work on other threads (the link, the printer): waits up to 10 s while running the main looper. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(20);
        }
        assertTrue(done.getAsBoolean());
    }

    /** All texts shown in a view tree, joined. */
    public static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }

    /** Clicks the view of the tree that shows this text. */
    public static boolean clickText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (clickText(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Connects through the connect screen in direct mode (as a printer QR code starts it). */
    ConnectPrinterActivity connect() throws Exception {
        Intent intent = new Intent(app, ConnectPrinterActivity.class).putExtra("conn_mac_only", true).putExtra("conn_mac", MAC);
        ConnectPrinterActivity screen = Robolectric.buildActivity(ConnectPrinterActivity.class, intent).setup().get();
        waitFor(() -> BtPrinterConnection.getInstance().isConnected() && events.has("Constant.BT_STATE_ON"));
        return screen;
    }

    @Test
    public void scannedPrinterCodeConnectsAndThePrinterIsRemembered() throws Exception {
        shadowOf(app).grantPermissions("android.permission.CAMERA");
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        scan.onScanQRCodeSuccess("https://shop.example/item?id=5");
        assertFalse("not a printer code: said so, no crash", scan.isFinishing());
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.scan_result_error_hint)));
        scan.onScanQRCodeSuccess("https://printer.example/p?mac=aabbccddee01");
        assertTrue(scan.isFinishing());
        Intent next = shadowOf(scan).getNextStartedActivity();
        assertEquals(MAC, next.getStringExtra("conn_mac"));

        ConnectPrinterActivity screen = Robolectric.buildActivity(ConnectPrinterActivity.class, next).setup().get();
        waitFor(() -> BtPrinterConnection.getInstance().isConnected() && events.has("Constant.BT_STATE_ON"));
        idle(10);
        assertTrue(events.has("BLE_START_CONNECT,PT printer"));
        assertEquals(app.getString(R.string.connect_printer_success_hint), screen.binding.hintText.getText().toString());
        assertEquals("PT-48", PrintBitmapHolder.modelName);
        assertEquals(0x0102, PrintBitmapHolder.firmwareVersion);
        assertEquals(64, PrintBitmapHolder.otaChunkSize);
        assertEquals(Arrays.asList("PT printer@" + MAC), AppUtils.loadBoundDevices(app, true));
        idle(2100);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void scanListsTheFoundPrinterAndATapConnectsIt() throws Exception {
        ConnectPrinterActivity screen = Robolectric.buildActivity(ConnectPrinterActivity.class).setup().get();
        idle(200);
        assertTrue(events.has("VSON_BLE_START_SCAN"));
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle(10);
        RecyclerView list = ConnectPrinterActivity.getPopupWindow(screen).getContentView().findViewById(R.id.pop_scan_bt_result_recyview);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(texts(list.getChildAt(0)).contains(MAC));
        list.getChildAt(0).performClick();
        waitFor(() -> BtPrinterConnection.getInstance().isConnected() && events.has("Constant.BT_STATE_ON"));
        idle(10);
        assertEquals(app.getString(R.string.connect_printer_success_hint), screen.binding.hintText.getText().toString());
        assertFalse("a tap does not close the screen", screen.isFinishing());
    }

    @Test
    public void gapPaperGoesOnToPrintSettingsOnlyWhenTheSelectedPrinterIsTheConnectedOne() throws Exception {
        PrintBitmapHolder.paperType = Constant.LabelPaperType.gap;
        PrintBitmapHolder.selectedType = "PT-48";
        PrintBitmapHolder.bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        ConnectPrinterActivity screen = connect();
        idle(1100);
        assertEquals(PrinterPrintSetActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertNotNull(PrintBitmapHolder.bitmap);
        assertTrue(screen.isFinishing());
        assertTrue(BtPrinterConnection.getInstance().isConnected());

        PrintBitmapHolder.selectedType = "other";
        ConnectPrinterActivity again = Robolectric.buildActivity(ConnectPrinterActivity.class, screen.getIntent()).setup().get();
        waitFor(() -> events.has("VSON_BLE_NO_RECEIVE"));
        assertTrue("the link is dropped for the other printer", events.has("Constant.BT_STATE_OFF"));
        assertEquals(ConnectPrinterActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pairingRefusedShowsTheErrorAndRetry() throws Exception {
        shadowOf(device).setBondState(BluetoothDevice.BOND_NONE);
        Intent intent = new Intent(app, ConnectPrinterActivity.class).putExtra("conn_mac_only", true).putExtra("conn_mac", MAC);
        ConnectPrinterActivity screen = Robolectric.buildActivity(ConnectPrinterActivity.class, intent).setup().get();
        waitFor(() -> events.has("BOUND_BLUE_FAIL"));
        idle(10);
        assertEquals(app.getString(R.string.connect_printer_pair_bt_error_hint), screen.binding.hintText.getText().toString());
        assertEquals(View.VISIBLE, screen.binding.retryView.getVisibility());
        assertFalse(BtPrinterConnection.getInstance().isConnected());
    }

    @Test
    public void printedPictureReachesThePrinterAsPackedRows() throws Exception {
        connect();
        Bitmap picture = Bitmap.createBitmap(384, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLACK);
        byte[][] rows = BitmapUtils2.toPrintData(false, picture, 0, true);
        // As the print screen sends them: density choice 1, 2 copies, a 384-dot head; then the rows.
        EventBus.getDefault().post(new String[]{"DO_FINAL_PRINT", "1", "2", "0"});
        EventBus.getDefault().post(rows);
        waitFor(() -> events.has("PRINT_DATA_FINISH"));
        PrinterDevice.PrintJob job = printer.jobs.get(0);
        assertEquals(2, job.copies);
        assertEquals(27, job.density);
        assertEquals(5, job.rowCount);
        assertEquals(5, job.rows.size());
        assertArrayEquals(rows[4], job.rows.get(4));
        assertEquals((byte) 0xFF, job.rows.get(0)[4]);
    }

    @Test
    public void firmwareIsSentInAckedChunks() throws Exception {
        connect();
        byte[] firmware = new byte[300];
        for (int i = 0; i < firmware.length; i++) {
            firmware[i] = (byte) i;
        }
        File file = new File(app.getFilesDir(), "fw.bin");
        Files.write(file.toPath(), firmware);
        EventBus.getDefault().post(new String[]{"DO_PT_OTA_UPDATE_PATH", file.getPath(), "258"});
        waitFor(() -> events.has("PRINT_OTA_PROGRESS_UPDATE,100"));
        assertEquals(258, printer.updateVersion);
        assertEquals(5, printer.chunksReceived);
        assertArrayEquals(firmware, printer.firmware.toByteArray());
        assertTrue(events.has("PRINT_OTA_PROGRESS_UPDATE,80"));

        printer.acceptUpdate = false;
        EventBus.getDefault().post(new String[]{"DO_PT_OTA_UPDATE_PATH", file.getPath(), "259"});
        waitFor(() -> events.has("DO_PT_OTA_REFUSE"));
    }

    @Test
    public void printCheckAnswersOkOrShowsThePrinterError() throws Exception {
        EventBus.getDefault().post("VSON_BLE_DO_PRINT_CHECK");
        assertTrue("no printer: NG", events.has("VSON_BLE_DO_PRINT_CHECK_NG"));
        connect();
        idle(2100);
        main.pause().resume().windowFocusChanged(true);
        EventBus.getDefault().post("VSON_BLE_DO_PRINT_CHECK");
        waitFor(() -> events.has("VSON_BLE_DO_PRINT_CHECK_OK"));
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
        events.all.clear();
        EventBus.getDefault().post(new String[]{"VSON_BLE_START_CONN_MAC", MAC});
        waitFor(() -> events.has("Constant.BT_STATE_ON"));
        idle(2100);
        assertEquals(1, printer.stateQueries);
        assertSame(link, BtPrinterConnection.getInstance());
        assertTrue(link.isConnected());
        assertFalse(events.has("VSON_BLE_SCAN_FINISH_NONE"));

        String other = "AA:BB:CC:DD:EE:02";
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(other)).setName("Other");
        EventBus.getDefault().post(new String[]{"VSON_BLE_START_CONN_MAC", other});
        waitFor(() -> events.has("Constant.BT_STATE_OFF"));
        idle(600);
        waitFor(() -> events.has("BLE_START_CONNECT,Other"));
    }

    @Test
    public void removingTheBoundPrinterDropsItsLink() throws Exception {
        connect();
        idle(2100);
        BoundedDeviceActivity list = Robolectric.buildActivity(BoundedDeviceActivity.class,
                new Intent(app, BoundedDeviceActivity.class).putExtra("doCheckPrinter", true)).setup().get();
        RecyclerView rows = list.findViewById(R.id.deviceRecycler);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = rows.getChildAt(0);
        assertTrue(texts(row).contains("MAC:" + MAC));
        row.performClick();
        idle(10);
        assertTrue(AppUtils.loadBoundDevices(app, true).isEmpty());
        assertEquals(View.VISIBLE, list.findViewById(R.id.emptyView).getVisibility());
        waitFor(() -> events.has("Constant.BT_STATE_OFF"));
        assertFalse(BtPrinterConnection.getInstance().isConnected());
    }
}
