/*
 * Keeps one Bluetooth SPP link to the printer, with work spread over three kinds of thread. Scans
 * run on the main thread through discovery broadcasts. connect, print and firmware-update tasks
 * run in order on a single worker thread. Each socket gets its own daemon reader thread, which
 * splits incoming bytes into frames. The reader handles info and state frames directly; it queues
 * every other frame in answers, where a worker task sending a request waits for the reply. connect
 * must raise "Constant.BT_STATE_ON" (from the info answer) before print or OTA are useful, and
 * startOta must come before sendOtaData. release ends the object for good.
 */
package com.pritarel.alphaeggprinter.ui.bt;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.pritarel.alphaeggprinter.commons.base.AppUtils;
import com.pritarel.alphaeggprinter.ui.AppContext;

import org.greenrobot.eventbus.EventBus;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * The app's link to its Bluetooth printer: a serial (RFCOMM/SPP) connection, one at a time.
 * <p>
 * It reports through EventBus: a {@code List<String>} of found devices ("name@MAC") or
 * {"VSON_BLE_SCAN_FINISH_NONE"} after a scan; {"BLE_START_CONNECT", name}, {"BOUND_BLUE_ING", name},
 * {"BOUND_BLUE_TIMEOUT"}, {"BOUND_BLUE_FAIL"} while connecting; {"Constant.BT_STATE_ON"} when connected and
 * {"Constant.BT_STATE_OFF"} and the plain string "...MainActivity.BT_DIS_CONN" when the link ends;
 * {"VSON_BLE_DO_PRINT_CHECK_OK"}, {"PT_STATE_ERROR", e1..e4} and
 * {"PT_STATE_NORMAL"} for the printer state; the plain strings PRINT_DATA_PREPARE / _TRANSING / _FINISH /
 * _FINISH_NOW while printing; {"PRINT_OTA_PROGRESS_UPDATE", percent} during a firmware update.
 * <p>
 * Frames both ways: 0xA5, command, payload length (2 bytes, big-endian), payload.
 * <ul>
 * <li>0x01 info: request empty; answer version(2) typeCode subCode regionCode flags(bit0 update supported,
 * bit1 label printer, bit2 label only) paperWidthMm otaChunkSize(2) model name (ASCII)</li>
 * <li>0x02 state: request empty; answer one byte of error flags (bit0 no paper, bit1 cover open, bit2
 * overheated, bit3 battery low); the printer may also send it by itself</li>
 * <li>0x10 print start: copies density rowCount(2); 0x11 one row of print data; 0x12 print end, answered with
 * 0x12 once the paper is out</li>
 * <li>0x20 update start: version(4) length(4) chunkCount(2), answered with 0x20 [1 accept / 0 refuse];
 * 0x21 chunk: index(2) data, answered with 0x21 index(2); 0x22 update end, answered with 0x22 [1 ok / 0 fail]</li>
 * </ul>
 */
@SuppressLint("MissingPermission")
public class BtPrinterConnection {

    /** Called while a firmware update runs (on the connection's worker thread). */
    public interface OtaCallback {
        /** All chunks were sent and the printer accepted the new firmware. */
        void onProgressComplete();

        /** The printer accepted (true) or refused (false) the update. */
        void onConfirmed(boolean confirmed);
    }

    /**
     * The standard Serial Port Profile service UUID, used to open the RFCOMM socket.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int CMD_INFO = 0x01, CMD_STATE = 0x02;
    private static final int CMD_PRINT_START = 0x10, CMD_PRINT_ROW = 0x11, CMD_PRINT_END = 0x12;
    private static final int CMD_OTA_START = 0x20, CMD_OTA_DATA = 0x21, CMD_OTA_END = 0x22;
    /**
     * All in milliseconds: the scan limit, the bonding poll limit, the wait for each
     * firmware-update answer, and the wait for the end-of-print answer.
     */
    private static final long SCAN_TIME_MS = 12000, BOND_TIME_MS = 15000, ANSWER_TIME_MS = 5000, PRINT_TIME_MS = 60000;

    /**
     * Guarded by the class lock in both getInstance and release.
     */
    private static BtPrinterConnection instance;

    /**
     * Null on devices without Bluetooth, hence the adapter null checks in startScan and connect.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Carries only the scan timeouts; stopScan removes every pending callback on it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * A single thread, so open, print and OTA tasks never overlap. A task blocked in a bonding
     * poll or in await delays all later tasks.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Filled by the reader thread with whole frames, header included, so the command is at index 1
     * and the payload starts at index 4.
     */
    private final LinkedBlockingQueue<byte[]> answers = new LinkedBlockingQueue<>();

    /**
     * Written by the worker in open and cleared by closeSocket; the reader compares its own socket
     * against this field to know whether it is still current.
     */
    private BluetoothSocket socket;
    private OutputStream output;
    private BluetoothDevice device;
    /**
     * Set true only when the info answer arrives, not when the socket connects.
     */
    private volatile boolean connected;
    private volatile boolean released;
    /** What the next state answer is for: 0 nothing, 1 a print check, 2 a state query. */
    private volatile int stateRequest;
    private volatile OtaCallback otaCallback;
    /**
     * Non-null while a scan or a connect search is registered; finishScan uses it to run only
     * once.
     */
    private BroadcastReceiver scanReceiver;

    public static synchronized BtPrinterConnection getInstance() {
        if (instance == null) {
            instance = new BtPrinterConnection();
        }
        return instance;
    }

    private BtPrinterConnection() {
    }

    public boolean isConnected() {
        return connected;
    }

    private static void post(String... event) {
        // Varargs arrive at EventBus as a String[] event; the print events below post plain
        // Strings instead, so subscribers need both types.
        EventBus.getDefault().post(event);
    }

    /** Runs the task on the connection's worker thread, unless the connection was released. */
    private void run(Runnable task) {
        try {
            // After release has called shutdownNow, execute throws RejectedExecutionException; it
            // is swallowed, so later requests do nothing.
            worker.execute(task);
        } catch (RejectedExecutionException ignored) {
            // released
        }
    }

    private static Context context() {
        return AppContext.getInstance();
    }

    // ---------------------------------------------------------------- scan

    /** Looks for nearby devices for a while, then posts the list of "name@MAC" found. */
    public void startScan() {
        if (adapter == null || !adapter.isEnabled()) {
            // Without an adapter, or with Bluetooth off, the scan ends at once with the "none"
            // event.
            post("VSON_BLE_SCAN_FINISH_NONE");
            return;
        }
        // Clears any earlier receiver and timeout, so only one search is ever registered.
        stopScan();
        // Touched only by the receiver and the timeout, which both run on the main thread, so no
        // locking is needed.
        final List<String> found = new ArrayList<>();
        scanReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
                    BluetoothDevice d = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // Devices without a name are skipped; discovery can report the same device
                    // several times, hence the contains check.
                    String entry = d == null || TextUtils.isEmpty(d.getName()) ? null : d.getName() + "@" + d.getAddress();
                    if (entry != null && !found.contains(entry)) {
                        found.add(entry);
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
                    finishScan(found);
                }
            }
        };
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        context().registerReceiver(scanReceiver, filter);
        adapter.startDiscovery();
        // The timeout and ACTION_DISCOVERY_FINISHED both call finishScan; whichever comes first
        // reports, and the second returns because scanReceiver is then null.
        mainHandler.postDelayed(() -> finishScan(found), SCAN_TIME_MS);
    }

    private void finishScan(List<String> found) {
        if (scanReceiver == null) {
            return;
        }
        stopScan();
        if (found.isEmpty()) {
            post("VSON_BLE_SCAN_FINISH_NONE");
        } else {
            EventBus.getDefault().post(found);
        }
    }

    private void stopScan() {
        // removeCallbacksAndMessages(null) drops every pending callback on mainHandler, including
        // a connect search timeout.
        mainHandler.removeCallbacksAndMessages(null);
        if (scanReceiver != null) {
            try {
                // Unregistering a receiver that is no longer registered throws
                // IllegalArgumentException, which is ignored.
                context().unregisterReceiver(scanReceiver);
            } catch (IllegalArgumentException ignored) {
            }
            scanReceiver = null;
        }
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
    }

    // ---------------------------------------------------------------- connect

    /**
     * Connects to the printer with this MAC address: pairs first when needed, opens the serial link and
     * reads the printer's info. With scanFirst the device must first be found by a scan.
     */
    public void connect(boolean scanFirst, String address) {
        // Upper-cased because BluetoothAdapter.checkBluetoothAddress accepts only upper-case hex
        // digits.
        String mac = address == null ? null : address.toUpperCase();
        if (adapter == null || TextUtils.isEmpty(mac) || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            post("BOUND_BLUE_FAIL");
            return;
        }
        stopScan();
        if (scanFirst) {
            scanReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    BluetoothDevice d = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // The first device found with this address stops the search; its stopScan also
                    // cancels the timeout below, so no "none" event follows.
                    if (d != null && mac.equalsIgnoreCase(d.getAddress())) {
                        stopScan();
                        run(() -> open(d));
                    }
                }
            };
            // Only ACTION_FOUND is registered, so discovery ending early reports nothing; only the
            // timeout posts "VSON_BLE_SCAN_FINISH_NONE".
            context().registerReceiver(scanReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            adapter.startDiscovery();
            mainHandler.postDelayed(() -> {
                stopScan();
                post("VSON_BLE_SCAN_FINISH_NONE");
            }, SCAN_TIME_MS);
        } else {
            // getRemoteDevice builds the device from the address alone, without discovery.
            BluetoothDevice d = adapter.getRemoteDevice(mac);
            run(() -> open(d));
        }
    }

    /**
     * Runs on the worker thread, so the bonding wait and the blocking connect hold up every later
     * task.
     */
    private void open(BluetoothDevice d) {
        if (released) {
            return;
        }
        // Drops any previous link first; if it was connected, listeners get the OFF events before
        // the new attempt begins.
        linkLost();
        device = d;
        String name = TextUtils.isEmpty(d.getName()) ? d.getAddress() : d.getName();
        post("BLE_START_CONNECT", name);
        if (d.getBondState() != BluetoothDevice.BOND_BONDED) {
            post("BOUND_BLUE_ING", name);
            // createBond returns false when it cannot start bonding; a device that has bonded in
            // the meantime still goes on.
            if (!d.createBond() && d.getBondState() != BluetoothDevice.BOND_BONDED) {
                post("BOUND_BLUE_FAIL");
                return;
            }
            long end = System.currentTimeMillis() + BOND_TIME_MS;
            // Polls every 200 ms for up to BOND_TIME_MS, about 75 checks, before giving up with
            // "BOUND_BLUE_TIMEOUT".
            while (d.getBondState() != BluetoothDevice.BOND_BONDED) {
                if (System.currentTimeMillis() > end) {
                    post("BOUND_BLUE_TIMEOUT");
                    return;
                }
                sleep(200);
            }
        }
        try {
            BluetoothSocket s = d.createRfcommSocketToServiceRecord(SPP_UUID);
            s.connect();
            // Stored only after connect succeeds, so a failed attempt leaves socket null.
            socket = s;
            output = s.getOutputStream();
            final InputStream input = s.getInputStream();
            // Drops answers left from an earlier link, so they cannot satisfy a new wait.
            answers.clear();
            // One reader per socket, given that socket so it can tell later whether it still owns
            // the link; daemon so it never keeps the process alive.
            Thread reader = new Thread(() -> readLoop(s, input), "printer-reader");
            reader.setDaemon(true);
            reader.start();
            // The link counts as connected only when the info answer arrives in onFrame; if none
            // comes, connected stays false with no timeout.
            send(CMD_INFO, new byte[0]);
        } catch (IOException e) {
            closeSocket();
            post("BOUND_BLUE_FAIL");
        }
    }

    private void readLoop(BluetoothSocket s, InputStream input) {
        try {
            while (true) {
                int start = input.read();
                if (start < 0) {
                    break;
                }
                // Bytes before a 0xA5 start byte are skipped, which resynchronises the stream
                // after garbage.
                if (start != 0xA5) {
                    continue;
                }
                int cmd = readByte(input);
                // Big-endian length: bytes 0x01 0x02 give 258 payload bytes.
                int length = (readByte(input) << 8) | readByte(input);
                byte[] payload = new byte[length];
                for (int i = 0; i < length; i++) {
                    payload[i] = (byte) readByte(input);
                }
                onFrame(cmd, payload);
            }
        } catch (IOException ignored) {
        }
        // Only the reader of the current socket reports the loss. A reader ending after
        // closeSocket or a reconnect sees a different socket and leaves the new link alone.
        if (s == socket) {
            linkLost();
        }
    }

    private static int readByte(InputStream input) throws IOException {
        // Returns -1 at end of stream; turning that into an IOException ends the loop even in the
        // middle of a frame.
        int b = input.read();
        if (b < 0) {
            throw new IOException("link closed");
        }
        return b;
    }

    /**
     * Runs on the reader thread, so the events posted here come from that thread.
     */
    private void onFrame(int cmd, byte[] p) {
        // Nine fixed bytes come first; the rest is the model name. Example: p[0..1] = 0x01 0x05
        // gives version 261, and p[5] = 0x05 sets checkLatest and isLabelOnly, which makes isPt
        // false.
        if (cmd == CMD_INFO && p.length >= 9) {
            int version = ((p[0] & 0xFF) << 8) | (p[1] & 0xFF);
            String model = new String(p, 9, p.length - 9, StandardCharsets.US_ASCII).trim();
            PrintBitmapHolder.deviceAddress = device.getAddress();
            PrintBitmapHolder.firmwareVersion = PrintBitmapHolder.versionCode = version;
            PrintBitmapHolder.typeCode = p[2] & 0xFF;
            PrintBitmapHolder.subCode = p[3] & 0xFF;
            PrintBitmapHolder.regionCode = p[4] & 0xFF;
            PrintBitmapHolder.checkLatest = (p[5] & 1) != 0;
            PrintBitmapHolder.isLabelOnly = (p[5] & 4) != 0;
            PrintBitmapHolder.isPt = !PrintBitmapHolder.isLabelOnly;
            PrintBitmapHolder.paperWidth = p[6] & 0xFF;
            PrintBitmapHolder.defaultPrintWidth = PrintBitmapHolder.paperWidth * PrintBitmapHolder.getDotsPerMm();
            // A reported chunk size below 16, including 0, becomes 16.
            PrintBitmapHolder.otaChunkSize = Math.max(16, ((p[7] & 0xFF) << 8) | (p[8] & 0xFF));
            PrintBitmapHolder.modelName = PrintBitmapHolder.printerModel = model;
            PrintBitmapHolder.connectedType = PrintBitmapHolder.connectedDeviceType = PrintBitmapHolder.deviceName = model;
            rememberDevice();
            // Set after rememberDevice, so the device is already saved when "Constant.BT_STATE_ON"
            // goes out.
            connected = true;
            post("Constant.BT_STATE_ON");
        } else if (cmd == CMD_STATE && p.length >= 1) {
            // Only the four low bits are error flags; higher bits are dropped.
            int flags = p[0] & 0x0F;
            int request = stateRequest;
            // Any state frame uses up the pending request tag, even one the printer sends by
            // itself, so later frames see 0.
            stateRequest = 0;
            if (flags != 0) {
                // One "0"/"1" per flag in bit order: flags 0b0101 post "1","0","1","0" (no paper,
                // overheated).
                post("PT_STATE_ERROR", bit(flags, 0), bit(flags, 1), bit(flags, 2), bit(flags, 3));
            } else {
                post("PT_STATE_NORMAL");
                if (request == 1) {
                    post("VSON_BLE_DO_PRINT_CHECK_OK");
                }
            }
            // A state query announces the link again whether or not the printer reports an error.
            if (request == 2) {
                post("Constant.BT_STATE_ON");
            }
        } else {
            // Rebuilds the whole frame so that await can read the command at index 1.
            answers.offer(frame(cmd, p));
        }
    }

    private static String bit(int flags, int index) {
        return ((flags >> index) & 1) == 1 ? "1" : "0";
    }

    /** Keeps the printer in the list of bound printers ("name@MAC"). */
    private void rememberDevice() {
        // Falls back to the model name from the info answer when the device has no name.
        String entry = (TextUtils.isEmpty(device.getName()) ? PrintBitmapHolder.modelName : device.getName()) + "@" + device.getAddress();
        List<String> bound = AppUtils.loadBoundDevices(context(), true);
        for (String item : bound) {
            // Matching on the "@MAC" suffix means a printer already saved under any name is not
            // added again.
            if (item.endsWith("@" + device.getAddress())) {
                return;
            }
        }
        bound.add(entry);
        AppUtils.saveBoundDevices(context(), JSON.toJSONString(bound), true);
    }

    private void linkLost() {
        // Safe to call repeatedly: closing twice is harmless, and the OFF events are posted only
        // on the change from connected.
        boolean was = connected;
        connected = false;
        closeSocket();
        if (was) {
            post("Constant.BT_STATE_OFF");
            // Told once the current work is done: its listeners release the connection this call may still use.
            new Handler(Looper.getMainLooper()).post(() -> EventBus.getDefault().post("com.pritarel.alphaeggprinter.ui.fragment.MainActivity.BT_DIS_CONN"));
        }
    }

    // ---------------------------------------------------------------- state

    /** Asks the printer for its state; answers OK for a print when it has no error. */
    public void checkPrinterState() {
        // Set before the send is queued, so the answer is tagged when it arrives.
        stateRequest = 1;
        // trySend treats a failed write as a lost link.
        run(() -> trySend(CMD_STATE, new byte[0]));
    }

    /** Asks the printer for its state and announces the link again when it answers. */
    public void queryState() {
        stateRequest = 2;
        run(() -> trySend(CMD_STATE, new byte[0]));
    }

    // ---------------------------------------------------------------- print

    /** Prints the rows (each a chunk of raster data) the given number of times at the given density. */
    public void print(int copies, int density, byte[][] rows) {
        run(() -> {
            EventBus.getDefault().post("PRINT_DATA_PREPARE");
            try {
                // Clears stale answers so an old 0x12 frame cannot end this job's wait early.
                answers.clear();
                send(CMD_PRINT_START, new byte[]{(byte) copies, (byte) density, (byte) (rows.length >> 8), (byte) rows.length});
                EventBus.getDefault().post("PRINT_DATA_TRANSING");
                for (byte[] row : rows) {
                    send(CMD_PRINT_ROW, row);
                }
                send(CMD_PRINT_END, new byte[0]);
                // Waits up to PRINT_TIME_MS for the printer's 0x12 answer, sent when the paper is
                // out; no answer or a write error ends with "PRINT_DATA_FINISH_NOW".
                if (await(CMD_PRINT_END, PRINT_TIME_MS) == null) {
                    throw new IOException("no print answer");
                }
                EventBus.getDefault().post("PRINT_DATA_FINISH");
            } catch (IOException e) {
                EventBus.getDefault().post("PRINT_DATA_FINISH_NOW");
            }
        });
    }

    /** The print screen is done with the last job. */
    public void onPrintFinished() {
        // Dropping leftover answers keeps them from reaching the next await.
        answers.clear();
    }

    // ---------------------------------------------------------------- firmware update

    /** Offers the printer a new firmware; the callback hears whether it accepts. */
    public void startOta(int newVersion, long fileLength, int chunkCount, OtaCallback callback) {
        // Kept so that sendOtaData, a separate task, can report completion to it.
        otaCallback = callback;
        run(() -> {
            // Payload: version (4 bytes), file length cast to int (4 bytes), chunk count (2
            // bytes), all big-endian.
            byte[] p = new byte[10];
            putInt(p, 0, newVersion);
            putInt(p, 4, (int) fileLength);
            p[8] = (byte) (chunkCount >> 8);
            p[9] = (byte) chunkCount;
            try {
                answers.clear();
                send(CMD_OTA_START, p);
                byte[] answer = await(CMD_OTA_START, ANSWER_TIME_MS);
                // Index 4 is the first payload byte of the whole frame; only a value of 1 counts
                // as acceptance, and a timeout counts as refusal.
                callback.onConfirmed(answer != null && answer.length > 4 && answer[4] == 1);
            } catch (IOException e) {
                callback.onConfirmed(false);
            }
        });
    }

    /** Sends the firmware chunks one by one, reporting the progress; a failure ends the link. */
    public void sendOtaData(byte[][] chunks) {
        run(() -> {
            try {
                for (int i = 0; i < chunks.length; i++) {
                    // Each chunk is prefixed with its 2-byte big-endian index, e.g. chunk 300 gets
                    // 0x01 0x2C.
                    byte[] p = new byte[chunks[i].length + 2];
                    p[0] = (byte) (i >> 8);
                    p[1] = (byte) i;
                    System.arraycopy(chunks[i], 0, p, 2, chunks[i].length);
                    send(CMD_OTA_DATA, p);
                    // Any 0x21 answer counts; the index it echoes is not compared with the chunk
                    // sent.
                    if (await(CMD_OTA_DATA, ANSWER_TIME_MS) == null) {
                        throw new IOException("no chunk answer");
                    }
                    // With 3 chunks this gives 33, 66, then 100; 100 is not posted, because the
                    // finish is reported through onProgressComplete.
                    int percent = (i + 1) * 100 / chunks.length;
                    if (percent < 100) {
                        post("PRINT_OTA_PROGRESS_UPDATE", String.valueOf(percent));
                    }
                }
                send(CMD_OTA_END, new byte[0]);
                byte[] answer = await(CMD_OTA_END, ANSWER_TIME_MS);
                if (answer == null || answer.length < 5 || answer[4] != 1) {
                    throw new IOException("update not accepted");
                }
                if (otaCallback != null) {
                    otaCallback.onProgressComplete();
                }
            } catch (IOException e) {
                // A missing answer or a refused update ends the link; the callback hears nothing.
                disconnect();
            }
        });
    }

    /**
     * Writes value big-endian into p[at..at+3].
     */
    private static void putInt(byte[] p, int at, int value) {
        p[at] = (byte) (value >> 24);
        p[at + 1] = (byte) (value >> 16);
        p[at + 2] = (byte) (value >> 8);
        p[at + 3] = (byte) value;
    }

    // ---------------------------------------------------------------- link

    private static byte[] frame(int cmd, byte[] payload) {
        // The length is written as two bytes, high byte first, so only the low 16 bits of a longer
        // payload's length are sent.
        ByteArrayOutputStream out = new ByteArrayOutputStream(payload.length + 4);
        out.write(0xA5);
        out.write(cmd);
        out.write(payload.length >> 8);
        out.write(payload.length);
        out.write(payload, 0, payload.length);
        return out.toByteArray();
    }

    /**
     * synchronized, so the bytes of two frames can never interleave on the stream.
     */
    private synchronized void send(int cmd, byte[] payload) throws IOException {
        if (output == null) {
            throw new IOException("not connected");
        }
        output.write(frame(cmd, payload));
        output.flush();
    }

    private void trySend(int cmd, byte[] payload) {
        try {
            send(cmd, payload);
        } catch (IOException e) {
            linkLost();
        }
    }

    /** The next answer frame (whole frame) of this command, or null after the timeout. */
    private byte[] await(int cmd, long timeoutMs) throws IOException {
        long end = System.currentTimeMillis() + timeoutMs;
        try {
            while (true) {
                long left = end - System.currentTimeMillis();
                // Recomputes the time left on each pass. Frames for other commands are taken off
                // the queue and dropped while waiting.
                byte[] answer = left > 0 ? answers.poll(left, TimeUnit.MILLISECONDS) : null;
                if (answer == null) {
                    return null;
                }
                if ((answer[1] & 0xFF) == cmd) {
                    return answer;
                }
            }
        } catch (InterruptedException e) {
            // shutdownNow interrupts the worker, so a wait cut short by release ends as an
            // IOException failure.
            throw new IOException(e);
        }
    }

    private void closeSocket() {
        BluetoothSocket s = socket;
        // The fields are cleared before closing, so senders then fail with "not connected";
        // closing also unblocks the reader's read, which ends that thread.
        socket = null;
        output = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException ignored) {
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
        }
    }

    /** Ends the link to the printer. */
    public void disconnect() {
        linkLost();
    }

    /** Ends the link and stops everything; the next getInstance makes a new connection object. */
    public void release() {
        // Set first, so an open task already queued returns at once; shutdownNow then interrupts
        // the running task and refuses new ones.
        released = true;
        stopScan();
        linkLost();
        worker.shutdownNow();
        synchronized (BtPrinterConnection.class) {
            // Cleared only if no newer instance has replaced this one.
            if (instance == this) {
                instance = null;
            }
        }
    }
}
