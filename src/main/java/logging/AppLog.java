/*
 * Sends debug and error messages to the Android log, all under one fixed tag.
 */
package logging;

import android.util.Log;

/** The app's log, under one tag. */
public class AppLog {

    private static final String TAG = "AlphaEgg";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
