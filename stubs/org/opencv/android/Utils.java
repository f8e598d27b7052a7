// Stand-in for org.opencv.android.Utils of the OpenCV Android SDK (Android-only natives); copies pixels
// between openpnp's OpenCV Mat and android.graphics.Bitmap.
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.Mat;

public class Utils {

    /** Copies a Mat of 1 (gray), 3 (RGB) or 4 (RGBA) 8-bit channels into a bitmap of the same size. */
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = mat.cols();
        int h = mat.rows();
        if (bmp.getWidth() != w || bmp.getHeight() != h) {
            throw new IllegalArgumentException("Mat " + w + "x" + h + " does not match bitmap " + bmp.getWidth() + "x" + bmp.getHeight());
        }
        // No type check here; the SDK rejects Mats other than 8-bit with 1, 3 or 4 channels.
        int ch = mat.channels();
        byte[] data = new byte[w * h * ch];
        (mat.isContinuous() ? mat : mat.clone()).get(0, 0, data);
        int[] pixels = new int[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int o = i * ch;
            int r = data[o] & 0xFF;
            if (ch == 1) {
                pixels[i] = Color.argb(255, r, r, r);
            } else {
                int a = ch == 4 ? data[o + 3] & 0xFF : 255;
                pixels[i] = Color.argb(a, r, data[o + 1] & 0xFF, data[o + 2] & 0xFF);
            }
        }
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
    }
}
