/*
 * Carries a printer OTA handshake started by MainActivity.printOtaFirmware. It holds the file
 * chunks until the printer answers: on confirmation it sends them through MainActivity's static
 * connection, and on refusal it posts DO_PT_OTA_REFUSE.
 */
package com.pritarel.alphaeggprinter.ui.main;

import com.pritarel.alphaeggprinter.ui.bt.BtPrinterConnection;

import org.greenrobot.eventbus.EventBus;

/**
 * Callback for the printer OTA transfer
 */
class PrintOtaCallback implements BtPrinterConnection.OtaCallback {
    final byte[][] chunks;

    public PrintOtaCallback(final byte[][] chunks) {
        this.chunks = chunks;
    }

    @Override
    public void onProgressComplete() {
        // Reports 100 as the final progress value.
        EventBus.getDefault().post(new String[]{"PRINT_OTA_PROGRESS_UPDATE", String.valueOf(100)});
    }

    @Override
    public void onConfirmed(boolean confirmed) {
        if (confirmed) {
            MainActivity.getPrinterConnection().sendOtaData(chunks);
        } else {
            EventBus.getDefault().post(new String[]{"DO_PT_OTA_REFUSE"});
        }
    }
}
