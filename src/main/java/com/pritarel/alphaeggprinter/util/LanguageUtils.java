/*
 * Gathers small app-wide lookups: version name, interface language, preference text through
 * SharedPrefsUtils, asset text, location state, opening a link and formatting times. Each method
 * stands alone. The language checks all go through getLanguage, and openUrl starts the browser
 * from the context that AppContext returns rather than from an activity.
 */
package com.pritarel.alphaeggprinter.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's language and version.
 */
public class LanguageUtils {

    /** The version name of the app, or "" when it cannot be read. */
    public static String getAppVersion(Context context) {
        try {
            // Flags 0 asks only for basic package data. A missing versionName becomes "", so
            // callers never get null.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The language of the app's configuration, e.g. "zh" or "en". */
    public static String getLanguage(Context context) {
        // Reads the locale of this context's resource configuration, so the answer follows those
        // resources. Locale language codes are lower case, e.g. "zh".
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    public static boolean isChinese(Context context) {
        return "zh".equals(getLanguage(context));
    }

    public static boolean isJapanese(Context context) {
        return "ja".equals(getLanguage(context));
    }

    /** A text kept in the app's preferences, or "" when there is none. */
    public static String getString(Context context, String key) {
        return (String) SharedPrefsUtils.getPreference(context, key, "");
    }

    public static void putString(Context context, String key, String value) {
        SharedPrefsUtils.putPreference(context, key, value);
    }

    /** The text of an asset file (UTF-8), or "" when it cannot be read. */
    public static String readAssetFile(String fileName, Context context) {
        // The try-with-resources closes the asset stream on both the normal and the failing path.
        try (java.io.InputStream in = context.getAssets().open(fileName)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KB chunks until read reports the end with -1. The bytes are decoded once
            // at the end, so a UTF-8 character split across two chunks stays whole.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return "";
        }
    }

    /** Whether location is switched on (Bluetooth scans need it on Android 10 and later). */
    public static boolean isLocationEnabled(Context context) {
        android.location.LocationManager manager = (android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either the GPS or the network provider counts as on; a missing LocationManager counts as
        // off.
        return manager != null && (manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER));
    }

    /** Opens the web page in the browser. */
    public static void openUrl(String url) {
        android.content.Intent intent = new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a non-activity
        // context.
        intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            com.pritarel.alphaeggprinter.ui.AppContext.getInstance().startActivity(intent);
        } catch (android.content.ActivityNotFoundException ignored) {
            // no browser
        }
    }

    public static String formatTime(long time, String pattern) {
        // Each call builds its own SimpleDateFormat, so no formatter is shared between threads.
        // time is milliseconds since the epoch, shown in the default time zone, e.g. with pattern
        // "yyyy-MM-dd".
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
