/*
 * Mutable static fields shared by the whole app: server URLs, file paths, values handed from one
 * screen to another, print defaults and timings, and enums for label-paper options. Nothing guards
 * the fields, so a value seen by a screen is whatever was written to it last.
 */
package com.pritarel.alphaeggprinter.ui;

import android.net.Uri;

/**
 * App-wide settings and values handed between screens. The server URLs come from system
 * properties so that a run or test can point them at this machine.
 */
public class Constant {

    /** Base URL of the app's API server (property {@code app.api.url}). */
    public static String API_BASE_URL = System.getProperty("app.api.url", "https://localhost:26082/");
    /** Base URL of the downloadable resources (property {@code app.resource.url}). */
    public static String RESOURCE_BASE_URL = System.getProperty("app.resource.url", API_BASE_URL);
    /** Sent to the server as the "apt" header. */
    public static String SERVER_PORT = "26082";

    /** Folder of downloaded printer firmware, ending with its separator (set by AppContext). */
    public static String OTA_DIR_PATH;
    /**
     * A relative file name; nothing in this class resolves it against a folder.
     */
    public static String SERIAL_NUMBER_PNG_PATH = "serial_number.png";

    /** Search result JSON handed from the crop screens to the result screens. */
    public static String SEARCH_RESULT_JSON;
    /** OCR text handed from the OCR crop screen to its result screen. */
    public static String OCR_TEXT;
    /** Path and Uri of the last camera capture. */
    public static String APP_DATA_PATH;
    /**
     * Null until a capture sets it.
     */
    public static Uri CAPTURE_URI;

    /** Default pen pressure maximum. */
    public static int MAX_LABEL_DOTS = 384;
    /** Pen pressure maximum used for new canvases. */
    public static int drawType = MAX_LABEL_DOTS;

    /**
     * Kept as a long, like SPLASH_DURATION_MS below, which is in milliseconds.
     */
    public static long FLIP_TIME = 3000L;
    public static long SPLASH_DURATION_MS = 2000L;

    /**
     * Label paper feed: continuous roll or paper with gaps between labels.
     */
    public enum LabelPaperType { continuous, gap }

    /**
     * The gap options for label paper, by name.
     */
    public enum LabelPaperGapInterval { gap2, gap9, gap10 }

    /**
     * Print rotation choices for labels: none, left, bottom, right.
     */
    public enum LabelPrintRotate { no, left, btm, right }
}
