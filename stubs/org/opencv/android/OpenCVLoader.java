// Stand-in for OpenCVLoader of the OpenCV Android SDK (Android-only natives); hands on to openpnp's OpenCV.
package org.opencv.android;

/** Loads OpenCV's native library, through openpnp's loader for this machine's platform. */
public class OpenCVLoader {
    private static boolean loaded = false;

    public static synchronized boolean initDebug() {
        if (!loaded) {
            try {
                nu.pattern.OpenCV.loadLocally();
                loaded = true;
            } catch (Throwable e) {
                loaded = false;
            }
        }
        return loaded;
    }

    /**
     * initCuda is ignored; the SDK also loads CUDA libraries when true.
     */
    public static boolean initDebug(boolean initCuda) {
        return initDebug();
    }
}
