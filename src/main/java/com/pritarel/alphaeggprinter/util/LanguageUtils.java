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
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** The language of the app's configuration, e.g. "zh" or "en". */
    public static String getLanguage(Context context) {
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

    public static String formatTime(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
