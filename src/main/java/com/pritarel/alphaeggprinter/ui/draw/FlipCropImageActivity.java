/*
 * A crop screen that loads a picture from a path, shows it in the crop view, and can optionally
 * place the crop window on a detected object. Detection runs on a background thread on a
 * scaled-down grey copy and reports the window back on the UI thread. OK reads the crop view's
 * result and posts it as a Bitmap event before closing.
 */
package com.pritarel.alphaeggprinter.ui.draw;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.util.ThreadUtils;

import org.greenrobot.eventbus.EventBus;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import java.util.ArrayList;
import java.util.List;

import databinding.FlipCropImageBinding;

/**
 * Crops the picture at extra "imagePath". With "auto_recognize" the crop window starts on the
 * object found in it (its outer edges, by OpenCV), otherwise on the whole picture. OK posts the
 * cropped Bitmap on EventBus and closes.
 */
public class FlipCropImageActivity extends BaseActivity<FlipCropImageBinding> {
    /**
     * This is the upper limit, in pixels, of the longer side of the copy used for detection.
     */
    private static final int DETECT_SIZE = 800;
    private Bitmap bitmap;

    @Override
    public FlipCropImageBinding createBinding() {
        return FlipCropImageBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initView() {
        Intent intent = getIntent();
        // On a failed load, a tip is shown and bitmap stays null, so OK later closes without
        // posting anything.
        bitmap = BitmapUtils.loadBitmap(this, intent.getStringExtra("imagePath"));
        if (bitmap == null) {
            showTipDialog(activity, getString(R.string.albumPreview_at_picinfos_error));
            return;
        }
        bitmap = BitmapUtils.prepareBitmap(bitmap);
        binding.cropImageView.setImageBitmap(bitmap);
        if (intent.getBooleanExtra("auto_recognize", false)) {
            // The lambda captures the current picture in a local variable, and detection works
            // only on that copy.
            Bitmap source = bitmap;
            ThreadUtils.execute(() -> {
                Rect rect = detectObject(source);
                if (rect != null) runOnUiThread(() -> binding.cropImageView.setCropRect(rect));
            });
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void bindListeners() {
        throttleClicksById(R.id.flip_crop_cancel).subscribe(o -> finish());
        throttleClicksById(R.id.flip_crop_ok).subscribe(o -> {
            // With no picture loaded, the crop view is not asked for a crop.
            Bitmap cropped = bitmap == null ? null : binding.cropImageView.getCroppedImage();
            if (cropped != null) EventBus.getDefault().post(cropped);
            finish();
        });
    }

    /** The bounds of the largest outline in the picture, or null when none covers 5% of it. */
    private Rect detectObject(Bitmap source) {
        // If the OpenCV native library cannot load, no crop window is suggested.
        if (!OpenCVLoader.initDebug()) return null;
        // The scale only ever shrinks. For example, 4000×3000 gives 800/4000 = 0.2, which yields
        // 800×600, while 600×400 keeps a scale of 1.
        float scale = Math.min(1f, (float) DETECT_SIZE / Math.max(source.getWidth(), source.getHeight()));
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        int w = small.getWidth();
        int h = small.getHeight();
        int[] pixels = new int[w * h];
        small.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] grayBytes = new byte[w * h];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            // The 299/587/114 weights sum to 1000, so the result stays within 0–255. The byte cast
            // keeps the bits, which CV_8UC1 reads as unsigned.
            grayBytes[i] = (byte) ((((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000);
        }
        Mat gray = new Mat(h, w, CvType.CV_8UC1);
        gray.put(0, 0, grayBytes);
        // Blurring first removes fine noise that Canny would otherwise report as edges.
        Imgproc.GaussianBlur(gray, gray, new Size(5, 5), 0);
        Mat edges = new Mat();
        Imgproc.Canny(gray, edges, 50, 150);
        // Dilation with an empty kernel (OpenCV's default 3×3) joins broken edge lines into closed
        // outlines.
        Imgproc.dilate(edges, edges, new Mat());
        List<MatOfPoint> contours = new ArrayList<>();
        // RETR_EXTERNAL keeps only outermost outlines, so shapes nested inside the object are
        // ignored.
        Imgproc.findContours(edges, contours, new Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE);
        org.opencv.core.Rect best = null;
        for (MatOfPoint contour : contours) {
            org.opencv.core.Rect r = Imgproc.boundingRect(contour);
            // The winner is chosen by bounding-box area, not by the outline's own area.
            if (best == null || r.area() > best.area()) best = r;
        }
        // For an 800×600 copy, the box must cover at least 24000 px².
        if (best == null || best.area() < 0.05 * w * h) return null;
        // The box is mapped back to full-size coordinates as left, top, right, bottom, with the
        // right and bottom edges clamped to the picture. For example, x=100 and width=200 at scale
        // 0.2 gives left 500 and right 1500.
        return new Rect(Math.round(best.x / scale), Math.round(best.y / scale),
                Math.min(source.getWidth(), Math.round((best.x + best.width) / scale)),
                Math.min(source.getHeight(), Math.round((best.y + best.height) / scale)));
    }
}
