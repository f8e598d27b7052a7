/*
 * Answers whether the app holds all-files access. Below API 30 it is always false, and the &&
 * keeps Environment.isExternalStorageManager from running there.
 */
package com.pritarel.alphaeggprinter.util;

import android.os.Build;
import android.os.Environment;

public class StorageUtils {

    /** True when the app may manage all files (API 30+); earlier the storage permission decides. */
    public static boolean hasStorageAccess() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Environment.isExternalStorageManager();
    }
}
