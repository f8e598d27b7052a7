/*
 * Keeps small app settings in the private shared preferences file "app_settings" and drawing data
 * both there and in files under files/pens. Every preference access goes through prefs, and writes
 * use apply, which updates memory at once and writes to disk in the background. Drawings travel as
 * DrawTable records serialised with fastjson: savePenFile and readDrawTable pair up on one file
 * per picture name, while saveDrawCache and the two cache readers pair up on a preference key.
 */
package com.pritarel.alphaeggprinter.commons.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.pritarel.alphaeggprinter.bean.DrawTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's own settings (shared preferences "app_settings") and its drawing files: the pen data of
 * large drawings (files under files/pens) and the unsaved-drawing cache (one DrawTable per cache key).
 */
public final class AppUtils {

    private static final String PREFS = "app_settings";

    private AppUtils() {
    }

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means every caller reaches the same preferences
        // file, whatever context it passes.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---- settings ----
    public static boolean isTermsAccepted(Context context) {
        return prefs(context).getBoolean("terms_accepted", false);
    }

    public static void setTermsAccepted(Context context, boolean accepted) {
        prefs(context).edit().putBoolean("terms_accepted", accepted).apply();
    }

    public static boolean isSingleCameraMode(Context context) {
        // Defaults to true, so single camera mode is on until set otherwise; single file mode
        // defaults the same way.
        return prefs(context).getBoolean("single_camera_mode", true);
    }

    public static void setSingleCameraMode(Context context, boolean single) {
        prefs(context).edit().putBoolean("single_camera_mode", single).apply();
    }

    /** The camera mode chosen on the about tab: the app's own camera in single mode. */
    public static boolean useNewCamera(Context context) {
        return isSingleCameraMode(context);
    }

    public static boolean isSingleFileMode(Context context) {
        return prefs(context).getBoolean("single_file_mode", true);
    }

    public static void setSingleFileMode(Context context, boolean single) {
        prefs(context).edit().putBoolean("single_file_mode", single).apply();
    }

    /** {flag (1 = the saved default height is on, 0 = off), height in cm}. */
    public static float[] getDefaultHeights(Context context) {
        SharedPreferences sp = prefs(context);
        // The flag becomes 1 or 0 so both values fit in one float array. For example, on with 4.5
        // cm gives {1, 4.5}, and nothing saved gives {0, 0}.
        return new float[]{sp.getBoolean("default_height_on", false) ? 1 : 0, sp.getFloat("default_height", 0f)};
    }

    public static void setDefaultHeight(Context context, boolean on, float height) {
        prefs(context).edit().putBoolean("default_height_on", on).putFloat("default_height", height).apply();
    }

    // ---- bound devices ("name@MAC"), kept apart for printers and for other devices ----
    private static String boundKey(boolean printer) {
        return printer ? "bound_printers" : "bound_devices";
    }

    public static List<String> loadBoundDevices(Context context, boolean printer) {
        String json = prefs(context).getString(boundKey(printer), null);
        // A missing or empty string, or a null result from parseArray, becomes an empty list, so
        // callers always get a non-null list.
        List<String> list = TextUtils.isEmpty(json) ? null : JSON.parseArray(json, String.class);
        return list == null ? new ArrayList<>() : list;
    }

    public static void saveBoundDevices(Context context, String json, boolean printer) {
        prefs(context).edit().putString(boundKey(printer), json).apply();
    }

    // ---- pen data of large drawings: a file per picture ----
    private static File penFile(Context context, String picName) {
        File dir = new File(context.getFilesDir(), "pens");
        // Called on every lookup so the directory exists before a write. Its result is ignored
        // because mkdirs returns false when the directory already exists.
        dir.mkdirs();
        // Every character outside letters, digits, dot, underscore and hyphen becomes an
        // underscore, so "a b/c" maps to a_b_c.json. Names that differ only in replaced characters
        // therefore share one file.
        return new File(dir, picName.replaceAll("[^A-Za-z0-9._-]", "_") + ".json");
    }

    /** Writes the drawing (its pens as JSON) to the pen file of picName. */
    public static void savePenFile(Context context, String e, int w, int h, String pensJson, String picName, int pm) {
        DrawTable table = new DrawTable(w, h, 0, pensJson, picName, pm);
        // Replaces the time-based e set by the constructor with the caller's e; the scale passed
        // just above is 0.
        table.setE(e);
        // try-with-resources closes the stream even if the write throws. An IOException is only
        // printed, so the caller never learns that a save failed.
        try (FileOutputStream out = new FileOutputStream(penFile(context, picName))) {
            out.write(JSON.toJSONString(table).getBytes(StandardCharsets.UTF_8));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public static void saveDrawFile(Context context, String e, int w, int h, String pensJson, String picName, int pm) {
        savePenFile(context, e, w, h, pensJson, picName, pm);
    }

    /** The drawing stored by savePenFile for picName, or null. */
    public static DrawTable readDrawTable(Context context, String picName) {
        File file = penFile(context, picName);
        if (!file.isFile()) {
            return null;
        }
        // The buffer is sized from the file length taken before opening. The loop keeps reading
        // until the buffer is full or the stream ends, because a single read may return fewer
        // bytes.
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            // Only the bytes actually read are decoded, so a file that shrank after the length
            // check still parses from what arrived.
            return JSON.parseObject(new String(data, 0, read, StandardCharsets.UTF_8), DrawTable.class);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public static DrawTable loadDrawTableByName(Context context, String picName) {
        return readDrawTable(context, picName);
    }

    // ---- the unsaved-drawing cache: one drawing per key; empty pens mean nothing to recover ----
    public static void saveDrawCache(Context context, String key, String e, int w, int h, String pensJson, String picPath, int pm) {
        DrawTable table = new DrawTable(w, h, 0, pensJson, picPath, pm);
        table.setE(e);
        // Each key holds one drawing, and saving again under the same key replaces the earlier
        // one. The name slot here carries picPath, which getDrawCache later matches against
        // fileName.
        prefs(context).edit().putString(key, JSON.toJSONString(table)).apply();
    }

    private static DrawTable readDrawCache(Context context, String key) {
        String json = prefs(context).getString(key, null);
        return TextUtils.isEmpty(json) ? null : JSON.parseObject(json, DrawTable.class);
    }

    /** The picture name of the cached drawing when it still holds pens, else null. */
    public static String getDrawCacheName(Context context, String key) {
        DrawTable table = readDrawCache(context, key);
        // A cache whose i is null or empty counts as nothing to recover, so its name is withheld;
        // a cache saved with an empty pensJson returns null.
        return table == null || TextUtils.isEmpty(table.getI()) ? null : table.getPicName();
    }

    /** The cached drawing of fileName, or null. */
    public static DrawTable getDrawCache(Context context, String key, String fileName) {
        DrawTable table = readDrawCache(context, key);
        // TextUtils.equals treats two nulls as equal, so a cache with no picture name matches a
        // null fileName.
        return table != null && TextUtils.equals(table.getPicName(), fileName) ? table : null;
    }
}
