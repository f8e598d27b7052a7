/*
 * Maps each request code to the permissions it needs on the running Android version, and checks
 * them against the context from AppContext. Every check method ends in
 * hasPermissions(getPermissions(code)), so all of them give the same answer for a code. The
 * callback interfaces carry the request code back to the caller, and openPermissionSettings sends
 * the user to the app's system settings page.
 */
package com.pritarel.alphaeggprinter.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.content.ContextCompat;

import com.pritarel.alphaeggprinter.ui.AppContext;

/**
 * Runtime permissions by request code: 123 camera, 124 storage, 125 Bluetooth scan/connect (location
 * below Android 12), 126 location.
 */
public final class PermissionHelper {

    public interface PermissionCallback {
        void onResult(int requestCode);

        /** Called when the permissions of requestCode are granted. */
        default void onGranted(int requestCode) {
            onResult(requestCode);
        }
    }

    /** A callback that handles a denial itself (no settings dialog is shown). */
    public interface ResultHandler extends PermissionCallback {
        void onDenied(int requestCode);
    }

    private PermissionHelper() {
    }

    public static String[] getPermissions(int requestCode) {
        switch (requestCode) {
            case 123:
                return new String[]{Manifest.permission.CAMERA};
            case 124:
                // From API 33, image access needs READ_MEDIA_IMAGES instead of the two storage
                // permissions.
                if (Build.VERSION.SDK_INT >= 33) {
                    return new String[]{"android.permission.READ_MEDIA_IMAGES"};
                }
                return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            case 125:
                // From API 31, Bluetooth scan and connect have their own permissions. Below that,
                // code 125 asks for the same location pair as 126.
                if (Build.VERSION.SDK_INT >= 31) {
                    return new String[]{"android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"};
                }
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            case 126:
                return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            default:
                // An unknown code gives an empty array, which hasPermissions treats as granted.
                return new String[0];
        }
    }

    public static boolean hasPermissions(String[] permissions) {
        // Every permission must be granted. The first missing one ends the loop with false, and an
        // empty array gives true.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(AppContext.getContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkPermission(int requestCode) {
        return hasPermissions(getPermissions(requestCode));
    }

    public static boolean hasPermission(int requestCode) {
        return checkPermission(requestCode);
    }

    public static boolean isGranted(int requestCode) {
        return checkPermission(requestCode);
    }

    /** No explanation is needed when the permissions are already granted. */
    public static boolean shouldSkipExplanation(int requestCode) {
        // The same result as checkPermission. True means everything is granted, so there is
        // nothing to explain.
        return checkPermission(requestCode);
    }

    public static void openPermissionSettings(Activity activity) {
        // Opens the system's details screen for this package, where the user can grant a
        // permission that was denied. It starts from the activity, so no new-task flag is needed.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }
}
