/*
 * Process-wide static storage, never instantiated, that passes pictures and printer details
 * between screens without intents. There are three groups of fields: the pictures for the print
 * screens, the connected printer's properties, and the current job's settings. clear() resets only
 * the job and picture fields, so a printer stays described across several jobs. The dot-geometry
 * getters return fixed values used for sizing the print.
 */
package com.pritarel.alphaeggprinter.ui.bt;

import android.graphics.Bitmap;

import com.pritarel.alphaeggprinter.ui.Constant;

/**
 * The one print job and the connected printer, shared between the screens (static state).
 * {@link BtPrinterConnection} fills in the printer fields when it connects.
 */
public final class PrintBitmapHolder {

    /**
     * The private constructor leaves only static access.
     */
    private PrintBitmapHolder() {
    }

    // ---- the picture handed to the print screens ----
    /** The picture to print, handed from a screen to the connect / print-settings screens. */
    public static Bitmap bitmap;
    /** The picture the print-settings screen previews and prints. */
    public static Bitmap previewBitmap;
    /** The processed picture the print screen sends. */
    public static Bitmap printBitmap;

    // ---- the connected printer ----
    public static String deviceName;
    public static String deviceAddress;
    /**
     * This starts as an empty string rather than null, unlike the other printer strings.
     */
    public static String printerModel = "";
    public static String modelName;
    public static int firmwareVersion;
    public static int versionCode;
    public static int typeCode;
    public static int subCode;
    public static int regionCode;
    public static boolean checkLatest;
    public static int otaChunkSize = 128;
    public static String connectedType;
    public static String connectedDeviceType;
    public static boolean isPt = true;
    public static boolean isLabelOnly;
    public static boolean isExtendedLimit;
    public static boolean isDefaultHeightEnabled;
    public static boolean gapDetected;
    public static boolean autoConnect = true;
    /**
     * The defaults match each other: 48 mm of paper × getDotsPerMm() 8 = 384 dots, the value of
     * defaultPrintWidth and printWidth.
     */
    public static int paperWidth = 48;
    public static int defaultPrintWidth = 384;
    public static int maxPrintHeight = 65535;

    // ---- the print job ----
    public static String selectedType;
    public static String selectedDeviceType = "";
    public static String labelDeviceType;
    public static Constant.LabelPaperType paperType = Constant.LabelPaperType.continuous;
    public static Constant.LabelPaperType labelPaperType = Constant.LabelPaperType.continuous;
    public static boolean pendingPrint;
    public static boolean printPending;
    public static boolean useBitmap;
    public static boolean isBitmap;
    public static boolean bitmapReady;
    public static boolean labelMode;
    /** Set by the label screens: the print screen prints the picture as a label of labelWidth × labelHeight mm. */
    public static boolean isLabel;
    public static boolean labelPrint;
    public static boolean labelSizeSet;
    public static boolean snView;
    public static boolean is9510;
    public static boolean isSerialNumber;
    public static boolean noGapFill;
    public static boolean reversePrint;
    public static boolean doPrintError;
    public static boolean previewing;
    public static float labelGap;
    /**
     * This starts at 384, but clear() sets it from defaultPrintWidth, so a changed
     * defaultPrintWidth takes effect at the next clear().
     */
    public static int printWidth = 384;
    public static int labelWidth;
    public static int labelHeight;
    public static int labelPadding;
    /**
     * Count, density and copies start at 1, and clear() puts them back to 1 rather than 0.
     */
    public static int printCount = 1;
    public static int printDensity = 1;
    public static int printCopies = 1;
    public static int printLength;
    public static int printProgress;

    /** Print-head dots per millimetre (203 dpi). */
    public static int getDotsPerMm() {
        // This is fixed at 8. For example, a 40 mm label is 40 × 8 = 320 dots.
        return 8;
    }

    /** Dots fed before the first printed row. */
    public static int getHeadOffset() {
        return 0;
    }

    /** Dots fed after the last printed row. */
    public static int getBottomMargin() {
        return 0;
    }

    /** Dots between the gap mark and the start of the next label. */
    public static int getGapOffset() {
        return 0;
    }

    /** Whether a picture narrower than the head is printed at its start rather than centred. */
    public static boolean isAlignStart() {
        return false;
    }

    /** Forgets the print job; the connected printer is kept. */
    public static void clear() {
        // The device, model, version, paper-width and connection fields are not touched here. The
        // same goes for selectedType, selectedDeviceType and autoConnect, so all of them survive
        // between jobs.
        bitmap = previewBitmap = printBitmap = null;
        pendingPrint = printPending = useBitmap = isBitmap = bitmapReady = false;
        labelMode = isLabel = labelPrint = labelSizeSet = snView = is9510 = isSerialNumber = false;
        noGapFill = reversePrint = doPrintError = previewing = false;
        labelDeviceType = null;
        // Both paper-type fields go back to continuous, their starting value.
        paperType = labelPaperType = Constant.LabelPaperType.continuous;
        labelGap = 0;
        printWidth = defaultPrintWidth;
        labelWidth = labelHeight = labelPadding = printLength = printProgress = 0;
        printCount = printDensity = printCopies = 1;
    }

    /**
     * This is identical to clear(), so the printer fields survive it too.
     */
    public static void reset() {
        clear();
    }
}
