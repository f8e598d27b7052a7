// Stand-in for the Bluetooth thermal printer itself (the device at the other end of the serial link). It reads
// what the app sends and writes the printer's answers, speaking the frame format documented at the top of
// ui.bt.BtPrinterConnection (0xA5, command, length(2), payload): info and state queries, print jobs (start, rows,
// end) and firmware updates (start, chunks with acks, end). It keeps what it received so a run can check it.
package com.pritarel.alphaeggprinter.printerdevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class PrinterDevice implements Runnable {

    /** One print job: its copies and density and the rows (chunks of print data) received. */
    public static class PrintJob {
        public final int copies, density, rowCount;
        public final List<byte[]> rows = new ArrayList<>();
        public boolean ended;

        PrintJob(int copies, int density, int rowCount) {
            this.copies = copies;
            this.density = density;
            this.rowCount = rowCount;
        }
    }

    private final InputStream fromApp;
    private final OutputStream toApp;

    // What the printer tells about itself (the info answer).
    public int version = 0x0102, typeCode = 1, subCode = 2, regionCode = 3, paperWidthMm = 48, otaChunkSize = 64;
    public boolean updateSupported = true, labelPrinter, labelOnly;
    public String model = "PT-48";
    /** Error flags of the state answer: bit0 no paper, bit1 cover open, bit2 overheated, bit3 battery low. */
    public volatile int errorFlags;
    /** Whether it accepts an offered firmware update (never one of no bytes). */
    public volatile boolean acceptUpdate = true;

    // What it received.
    public final List<PrintJob> jobs = new ArrayList<>();
    public int stateQueries;
    public int updateVersion = -1, updateLength = -1, updateChunkCount = -1;
    public final ByteArrayOutputStream firmware = new ByteArrayOutputStream();
    public int chunksReceived;
    public boolean updateEnded;

    public PrinterDevice(InputStream fromApp, OutputStream toApp) {
        this.fromApp = fromApp;
        this.toApp = toApp;
    }

    /** Starts answering on its own (daemon) thread. */
    public PrinterDevice start() {
        Thread thread = new Thread(this, "printer-device");
        thread.setDaemon(true);
        thread.start();
        return this;
    }

    @Override
    public void run() {
        try {
            while (true) {
                int start = fromApp.read();
                if (start < 0) {
                    return;
                }
                if (start != 0xA5) {
                    continue;
                }
                int cmd = next();
                byte[] p = new byte[(next() << 8) | next()];
                for (int i = 0; i < p.length; i++) {
                    p[i] = (byte) next();
                }
                synchronized (this) {
                    onFrame(cmd, p);
                    notifyAll();
                }
            }
        } catch (IOException e) {
            // the link ended
        }
    }

    private int next() throws IOException {
        int b = fromApp.read();
        if (b < 0) {
            throw new IOException("link closed");
        }
        return b;
    }

    private void onFrame(int cmd, byte[] p) throws IOException {
        switch (cmd) {
            case 0x01: {
                byte[] name = model.getBytes(StandardCharsets.US_ASCII);
                byte[] a = new byte[9 + name.length];
                a[0] = (byte) (version >> 8);
                a[1] = (byte) version;
                a[2] = (byte) typeCode;
                a[3] = (byte) subCode;
                a[4] = (byte) regionCode;
                a[5] = (byte) ((updateSupported ? 1 : 0) | (labelPrinter ? 2 : 0) | (labelOnly ? 4 : 0));
                a[6] = (byte) paperWidthMm;
                a[7] = (byte) (otaChunkSize >> 8);
                a[8] = (byte) otaChunkSize;
                System.arraycopy(name, 0, a, 9, name.length);
                answer(0x01, a);
                break;
            }
            case 0x02:
                stateQueries++;
                answer(0x02, new byte[]{(byte) errorFlags});
                break;
            case 0x10:
                jobs.add(new PrintJob(p[0] & 0xFF, p[1] & 0xFF, ((p[2] & 0xFF) << 8) | (p[3] & 0xFF)));
                break;
            case 0x11:
                if (!jobs.isEmpty()) {
                    jobs.get(jobs.size() - 1).rows.add(p);
                }
                break;
            case 0x12:
                if (!jobs.isEmpty()) {
                    PrintJob job = jobs.get(jobs.size() - 1);
                    job.ended = true;
                    // The paper is out once every announced row came.
                    if (job.rows.size() == job.rowCount) {
                        answer(0x12, new byte[0]);
                    }
                }
                break;
            case 0x20:
                updateVersion = readInt(p, 0);
                updateLength = readInt(p, 4);
                updateChunkCount = ((p[8] & 0xFF) << 8) | (p[9] & 0xFF);
                firmware.reset();
                chunksReceived = 0;
                answer(0x20, new byte[]{(byte) (acceptUpdate && updateLength > 0 ? 1 : 0)});
                break;
            case 0x21: {
                int index = ((p[0] & 0xFF) << 8) | (p[1] & 0xFF);
                if (index == chunksReceived) {
                    firmware.write(p, 2, p.length - 2);
                    chunksReceived++;
                    answer(0x21, new byte[]{p[0], p[1]});
                }
                break;
            }
            case 0x22:
                updateEnded = true;
                boolean ok = chunksReceived == updateChunkCount && firmware.size() == updateLength;
                answer(0x22, new byte[]{(byte) (ok ? 1 : 0)});
                break;
            default:
                break;
        }
    }

    private static int readInt(byte[] p, int at) {
        return ((p[at] & 0xFF) << 24) | ((p[at + 1] & 0xFF) << 16) | ((p[at + 2] & 0xFF) << 8) | (p[at + 3] & 0xFF);
    }

    private void answer(int cmd, byte[] payload) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xA5);
        out.write(cmd);
        out.write(payload.length >> 8);
        out.write(payload.length);
        out.write(payload);
        toApp.write(out.toByteArray());
        toApp.flush();
    }
}
