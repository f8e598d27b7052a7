package com.pritarel.alphaeggprinter.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.Base64;
import android.view.View;

import com.pritarel.alphaeggprinter.widget.templatefac.HandWritingView;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap conversions.
 */
public class BitmapUtils {

    /** The bitmap as base64 (no line breaks) of its JPEG bytes. */
    public static String encodeToString(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** A mutable ARGB_8888 copy, or null for none. */
    public static Bitmap copyBitmap(Bitmap bitmap) {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** The picture held in the bytes, or null for none. */
    public static Bitmap decodeBitmap(byte[] data) {
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /** Writes the bitmap as PNG to the path; false when there is none or it cannot be written. */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        if (bitmap == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The view drawn into a new bitmap. A view that was never laid out (inflated off-screen) is
     * first measured: at its minimum width when it has one, else at the width its content asks
     * for, and at the height its content asks for.
     */
    public static Bitmap viewToBitmap(View view) {
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int minWidth = view.getMinimumWidth();
            view.measure(minWidth > 0 ? View.MeasureSpec.makeMeasureSpec(minWidth, View.MeasureSpec.EXACTLY) : unspecified, unspecified);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        if (view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** The bitmap turned clockwise by the given degrees. */
    public static Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** The bitmap scaled by the two factors, or null when there is none or nothing is left. */
    public static Bitmap scaleBitmap(float scaleX, float scaleY, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = Math.round(bitmap.getWidth() * scaleX);
        int height = Math.round(bitmap.getHeight() * scaleY);
        return width <= 0 || height <= 0 ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** What has been written on the pad, on a transparent ground. */
    public static Bitmap getWritingBitmap(HandWritingView view) {
        return viewToBitmap(view);
    }
}
