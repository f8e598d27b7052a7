/*
 * Holds a loaded image and a rectangular crop window, draws them, lets a finger drag the window,
 * and writes the crop out. Loading and saving run on worker threads and post their outcome back
 * through a main-looper Handler to the listeners. The unrotated image is kept as loaded, and each
 * rotation builds a new displayed bitmap from it. The crop rect is always in pixels of that
 * displayed bitmap, while drawing and touch go through a matrix that fits the bitmap into the
 * view. Any change of image or rotation resets the crop window.
 */
package com.pritarel.alphaeggprinter.widget.printeredit.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows an image fitted in the view with a crop window over it that can be moved (drag inside) and
 * resized (drag a corner). The crop window, the whole-image rect and the crop itself are in pixels
 * of the image as rotated.
 */
public class CropImageView extends View {

    public enum Guidelines {ON_TOUCH}

    public enum CropShape {RECTANGLE}

    /** How outputRequestWidth/Height are applied to a saved crop: NONE keeps the crop's size. */
    public enum RequestSizeOptions {NONE}

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(Exception error);
    }

    public interface OnCropImageCompleteListener {
        void onCropImageComplete(CropResult result);
    }

    public interface OnCropWindowChangedListener {
        void onCropWindowChanged();
    }

    public static class CropResult {
        private final Uri uri;
        private final Exception error;
        private final int sampleSize;

        CropResult(Uri uri, Exception error, int sampleSize) {
            this.uri = uri;
            this.error = error;
            this.sampleSize = sampleSize;
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        public int getSampleSize() {
            return sampleSize;
        }
    }

    /**
     * Longest side allowed after decoding; sampling doubles until both sides fit.
     */
    private static final int MAX_LOAD_SIZE = 2048;
    /**
     * Smallest width and height, in image pixels, a corner drag can leave.
     */
    private static final int MIN_CROP = 40;

    /**
     * Worker threads post through this so state changes and listener calls happen on the UI
     * thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Paint overlayPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix imageMatrix = new Matrix();

    /**
     * The image as decoded; rotation always starts again from it, so repeated turns never compound
     * resampling.
     */
    private Bitmap originalBitmap;
    /**
     * The image as shown and cropped: originalBitmap turned by rotatedDegrees.
     */
    private Bitmap bitmap;
    private Uri imageUri;
    private int rotatedDegrees;
    /**
     * Decode sample size of the current image, reported in CropResult; 1 means full size.
     */
    private int loadSampleSize = 1;
    private final Rect cropRect = new Rect();
    private boolean autoZoomEnabled = true;

    private OnSetImageUriCompleteListener imageUriCompleteListener;
    private OnCropImageCompleteListener cropImageCompleteListener;
    private OnCropWindowChangedListener cropWindowChangedListener;

    /**
     * 0 none, 1 to 4 a corner, 5 the whole window, as chosen by pickMode.
     */
    private int touchMode;
    /**
     * Last touch position in view pixels.
     */
    private float lastX, lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        overlayPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        imageUriCompleteListener = listener;
    }

    public void setOnCropImageCompleteListener(OnCropImageCompleteListener listener) {
        cropImageCompleteListener = listener;
    }

    public void setOnCropWindowChangedListener(OnCropWindowChangedListener listener) {
        cropWindowChangedListener = listener;
    }

    public void setAutoZoomEnabled(boolean enabled) {
        autoZoomEnabled = enabled;
    }

    public void setImageBitmap(Bitmap bitmap) {
        // A bitmap set directly has no Uri and no sampling, so both are cleared.
        imageUri = null;
        loadSampleSize = 1;
        rotatedDegrees = 0;
        setOriginal(bitmap);
    }

    /** Loads the image on a worker thread, then calls the image-uri listener on the UI thread. */
    public void setImageUriAsync(final Uri uri) {
        new Thread(() -> {
            Bitmap loaded = null;
            Exception error = null;
            int sample = 1;
            try {
                // The first pass reads only the size. The stream is then opened again, because the
                // first decode has consumed it.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    BitmapFactory.decodeStream(in, null, options);
                }
                // Example: a 5000 x 3000 image gives 2500 at 2, still too wide, then 1250 x 750 at
                // 4, so sample is 4.
                while (options.outWidth / sample > MAX_LOAD_SIZE || options.outHeight / sample > MAX_LOAD_SIZE) {
                    sample *= 2;
                }
                options.inJustDecodeBounds = false;
                options.inSampleSize = sample;
                try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                    loaded = BitmapFactory.decodeStream(in, null, options);
                }
                if (loaded == null) {
                    error = new IllegalArgumentException("Cannot decode " + uri);
                }
            } catch (Exception e) {
                error = e;
            }
            final Bitmap result = loaded;
            final Exception failure = error;
            final int sampleSize = sample;
            // On failure the current image stays as it was. The listener is called either way,
            // with null on success.
            mainHandler.post(() -> {
                if (result != null) {
                    imageUri = uri;
                    loadSampleSize = sampleSize;
                    rotatedDegrees = 0;
                    setOriginal(result);
                }
                if (imageUriCompleteListener != null) {
                    imageUriCompleteListener.onSetImageUriComplete(failure);
                }
            });
        }, "crop-load").start();
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public int getRotatedDegrees() {
        return rotatedDegrees;
    }

    public void setRotatedDegrees(int degrees) {
        rotateImage(degrees - rotatedDegrees);
    }

    /** Turns the image by the degrees (multiples of 90); the crop window starts over. */
    public void rotateImage(int degrees) {
        if (originalBitmap == null) {
            return;
        }
        // Keeps the total within 0 to 359: starting at 0, a turn of -90 gives (-90 + 360) % 360 =
        // 270.
        rotatedDegrees = ((rotatedDegrees + degrees) % 360 + 360) % 360;
        Matrix matrix = new Matrix();
        matrix.postRotate(rotatedDegrees);
        // The filter flag smooths the resampled pixels; the rotated copy swaps width and height at
        // 90 and 270.
        bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
        resetWindow();
    }

    /** Back to the image as loaded, with the first crop window. */
    public void resetCropRect() {
        if (originalBitmap == null) {
            return;
        }
        rotatedDegrees = 0;
        bitmap = originalBitmap;
        resetWindow();
    }

    public Rect getWholeImageRect() {
        // The rect is in rotated-bitmap pixels, so after a 90-degree turn its width and height are
        // swapped.
        return bitmap == null ? null : new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    public Rect getCropRect() {
        // A copy, so callers can't move the window without going through setCropRect.
        return bitmap == null ? null : new Rect(cropRect);
    }

    public void setCropRect(Rect rect) {
        if (bitmap == null || rect == null) {
            return;
        }
        cropRect.set(rect);
        // Pulls an outside rect back within the image before it is drawn or cropped.
        clampWindow();
        invalidate();
    }

    /** The four corners of the crop window: left-top, right-top, right-bottom, left-bottom. */
    public float[] getCropPoints() {
        // With no image the four corners are all taken from the empty rect.
        return new float[]{cropRect.left, cropRect.top, cropRect.right, cropRect.top,
                cropRect.right, cropRect.bottom, cropRect.left, cropRect.bottom};
    }

    public Bitmap getCroppedImage() {
        if (bitmap == null || cropRect.isEmpty()) {
            return null;
        }
        // Relies on cropRect staying inside the bitmap, which resetWindow, clampWindow and
        // moveWindow keep true.
        return Bitmap.createBitmap(bitmap, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
    }

    /**
     * Crops and writes the image on a worker thread, then calls the crop-complete listener on the UI
     * thread with the Uri written or the error.
     */
    public void saveCroppedImageAsync(final Uri saveUri, final Bitmap.CompressFormat format, final int quality,
                                      final int reqWidth, final int reqHeight, final RequestSizeOptions options) {
        // The crop is taken on the calling thread, before the worker starts, so later window moves
        // don't affect what is written.
        final Bitmap cropped = getCroppedImage();
        new Thread(() -> {
            Exception error = null;
            try {
                if (cropped == null) {
                    throw new IllegalStateException("No image to crop");
                }
                try (OutputStream stream = getContext().getContentResolver().openOutputStream(saveUri)) {
                    cropped.compress(format, quality, stream);
                }
            } catch (Exception e) {
                error = e;
            }
            // The Uri is reported only when no error happened; otherwise it is null and the error
            // is set.
            final CropResult result = new CropResult(error == null ? saveUri : null, error, loadSampleSize);
            mainHandler.post(() -> {
                if (cropImageCompleteListener != null) {
                    cropImageCompleteListener.onCropImageComplete(result);
                }
            });
        }, "crop-save").start();
    }

    private void setOriginal(Bitmap source) {
        originalBitmap = source;
        bitmap = source;
        resetWindow();
    }

    private void resetWindow() {
        if (bitmap == null) {
            cropRect.setEmpty();
        } else {
            // Insets the window by a tenth on each side: 1000 x 800 gives (100, 80, 900, 720).
            int dx = bitmap.getWidth() / 10;
            int dy = bitmap.getHeight() / 10;
            cropRect.set(dx, dy, bitmap.getWidth() - dx, bitmap.getHeight() - dy);
        }
        invalidate();
    }

    private void clampWindow() {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Keeps left and top on a pixel and right and bottom past them, so the window is always at
        // least 1 x 1 inside the image. For example, a left of 1200 on a 1000-wide image becomes
        // 999, and right becomes 1000.
        cropRect.left = Math.max(0, Math.min(cropRect.left, w - 1));
        cropRect.top = Math.max(0, Math.min(cropRect.top, h - 1));
        cropRect.right = Math.max(cropRect.left + 1, Math.min(cropRect.right, w));
        cropRect.bottom = Math.max(cropRect.top + 1, Math.min(cropRect.bottom, h));
    }

    /** Fits the image in the view and centres it. */
    private float updateMatrix() {
        // Example: a 2000 x 1000 bitmap in a 1080 x 1920 view gives scale min(0.54, 1.92) = 0.54,
        // so it is drawn 1080 x 540 and shifted down (1920 - 540) / 2 = 690. The scale is returned
        // so touch deltas can be turned back into image pixels.
        float scale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        imageMatrix.reset();
        imageMatrix.postScale(scale, scale);
        imageMatrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2f, (getHeight() - bitmap.getHeight() * scale) / 2f);
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        updateMatrix();
        canvas.drawBitmap(bitmap, imageMatrix, null);
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF window = new RectF(cropRect);
        imageMatrix.mapRect(image);
        imageMatrix.mapRect(window);
        // Four bands dim the image around the window: full-width bands above and below, and side
        // bands only as tall as the window, so no area is darkened twice.
        canvas.drawRect(image.left, image.top, image.right, window.top, overlayPaint);
        canvas.drawRect(image.left, window.bottom, image.right, image.bottom, overlayPaint);
        canvas.drawRect(image.left, window.top, window.left, window.bottom, overlayPaint);
        canvas.drawRect(window.right, window.top, image.right, window.bottom, overlayPaint);
        canvas.drawRect(window, borderPaint);
        // The thirds grid shows only while a drag is under way.
        if (touchMode != 0) {
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3f;
                float y = window.top + window.height() * i / 3f;
                canvas.drawLine(x, window.top, x, window.bottom, borderPaint);
                canvas.drawLine(window.left, y, window.right, y, borderPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        // The matrix is rebuilt first, so touch mapping matches the current view size and image.
        float scale = updateMatrix();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchMode = pickMode(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                invalidate();
                // A press outside the window returns false, so this view gets no further events
                // for that gesture.
                return touchMode != 0;
            case MotionEvent.ACTION_MOVE:
                if (touchMode != 0) {
                    // View movement is divided by scale into whole image pixels: at scale 0.5, a
                    // 3-pixel move gives dx 6.
                    int dx = Math.round((event.getX() - lastX) / scale);
                    int dy = Math.round((event.getY() - lastY) / scale);
                    if (dx != 0 || dy != 0) {
                        moveWindow(dx, dy);
                        // lastX and lastY move only by the pixels applied, so the rounding
                        // remainder carries into the next move instead of being lost.
                        lastX += dx * scale;
                        lastY += dy * scale;
                        invalidate();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchMode != 0) {
                    touchMode = 0;
                    invalidate();
                    // The listener is told once per drag, when it ends, not on every move.
                    if (cropWindowChangedListener != null) {
                        cropWindowChangedListener.onCropWindowChanged();
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /** 1-4: a corner (left-top, right-top, right-bottom, left-bottom), 5: the inside, 0: none. */
    private int pickMode(float x, float y) {
        RectF window = new RectF(cropRect);
        imageMatrix.mapRect(window);
        // Touch reach of 24 dp around each edge. Corners are tested before the inside, and in this
        // order, so on a small window the left-top corner wins.
        float reach = 24 * getResources().getDisplayMetrics().density;
        boolean nearLeft = Math.abs(x - window.left) < reach;
        boolean nearRight = Math.abs(x - window.right) < reach;
        boolean nearTop = Math.abs(y - window.top) < reach;
        boolean nearBottom = Math.abs(y - window.bottom) < reach;
        if (nearLeft && nearTop) return 1;
        if (nearRight && nearTop) return 2;
        if (nearRight && nearBottom) return 3;
        if (nearLeft && nearBottom) return 4;
        return window.contains(x, y) ? 5 : 0;
    }

    private void moveWindow(int dx, int dy) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (touchMode == 5) {
            // A whole-window drag is clamped so the rect keeps its size and stays within the
            // image: with left 100, right 900, w 1000 and dx 300, dx becomes 100.
            dx = Math.max(-cropRect.left, Math.min(dx, w - cropRect.right));
            dy = Math.max(-cropRect.top, Math.min(dy, h - cropRect.bottom));
            cropRect.offset(dx, dy);
            return;
        }
        if (touchMode == 1 || touchMode == 4) {
            // Corners 1 and 4 move the left edge and 2 and 3 the right; 1 and 2 move the top and 3
            // and 4 the bottom. Each edge stays inside the image and at least MIN_CROP from its
            // opposite edge: with left 100, right 500 and dx 450, left becomes 460.
            cropRect.left = Math.max(0, Math.min(cropRect.left + dx, cropRect.right - MIN_CROP));
        } else {
            cropRect.right = Math.min(w, Math.max(cropRect.right + dx, cropRect.left + MIN_CROP));
        }
        if (touchMode == 1 || touchMode == 2) {
            cropRect.top = Math.max(0, Math.min(cropRect.top + dy, cropRect.bottom - MIN_CROP));
        } else {
            cropRect.bottom = Math.min(h, Math.max(cropRect.bottom + dy, cropRect.top + MIN_CROP));
        }
    }
}
