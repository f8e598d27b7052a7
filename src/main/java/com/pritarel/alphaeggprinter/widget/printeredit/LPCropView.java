/*
 * Shows a picture under a shape whose opaque part marks the crop, dimming the rest. The picture's
 * placement is one matrix, fitted once the view has a size and then changed by the move, rotate
 * and zoom steps. Drawing and cropping both go through that matrix and shapeRect, so the preview
 * and the cut match. cropBitmap undoes the on-screen scale so the result keeps the picture's own
 * resolution.
 */
package com.pritarel.alphaeggprinter.widget.printeredit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;

/**
 * Shaped crop: a fixed shape (an image whose opaque part is the shape) sits in the middle; the
 * picture is moved, turned and sized under it. cropBitmap cuts the picture to the shape at the
 * picture's own resolution. The chosen shape is also shown in the adjust view.
 */
public class LPCropView extends View {
    private static final float ROTATE_STEP = 15f;
    private static final float SCALE_STEP = 1.1f;

    private Bitmap image;
    private Bitmap shape;
    private Bitmap resultBitmap;
    private View adjustImageView;
    private final Matrix matrix = new Matrix();
    /**
     * Cleared whenever the picture or shape changes, so the next draw or crop fits the picture
     * again and earlier moves are dropped.
     */
    private boolean matrixReady = false;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public LPCropView(Context context) {
        this(context, null);
    }

    public LPCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdjustImageView(View adjustImageView) {
        this.adjustImageView = adjustImageView;
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.image = bitmap;
        matrixReady = false;
        invalidate();
    }

    public void setSharpePicture(@DrawableRes int resId) {
        // Decoded on the calling thread; the adjust view shows the same resource.
        shape = BitmapFactory.decodeResource(getResources(), resId);
        if (adjustImageView instanceof ImageView) {
            ((ImageView) adjustImageView).setImageResource(resId);
        }
        matrixReady = false;
        invalidate();
    }

    /** The shape's place: centred, 80 % of the smaller side, in the shape's proportions. */
    private RectF shapeRect() {
        // With a 1000x800 view the size is 640; a 200x100 shape gets 640x320, placed at left 180,
        // top 240.
        float size = Math.min(getWidth(), getHeight()) * 0.8f;
        float w = size, h = size;
        if (shape != null && shape.getWidth() > 0 && shape.getHeight() > 0) {
            if (shape.getWidth() >= shape.getHeight()) {
                h = size * shape.getHeight() / shape.getWidth();
            } else {
                w = size * shape.getWidth() / shape.getHeight();
            }
        }
        float left = (getWidth() - w) / 2f, top = (getHeight() - h) / 2f;
        return new RectF(left, top, left + w, top + h);
    }

    /** Starts with the picture covering the shape. */
    private void ensureMatrix() {
        // Waits for layout, because the shape's place depends on the view size.
        if (matrixReady || image == null || getWidth() == 0) {
            return;
        }
        RectF target = shapeRect();
        // The larger ratio makes the picture cover the shape completely, e.g. 2000x1000 into
        // 640x320 gives 0.32, then it is centred on the shape.
        float scale = Math.max(target.width() / image.getWidth(), target.height() / image.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(target.centerX() - image.getWidth() * scale / 2f, target.centerY() - image.getHeight() * scale / 2f);
        matrixReady = true;
    }

    public void moveHorizontal(int dp) {
        // Steps come in dp and are turned into pixels, so they feel the same on every density.
        matrix.postTranslate(dp * getResources().getDisplayMetrics().density, 0);
        invalidate();
    }

    public void moveVertical(int dp) {
        matrix.postTranslate(0, dp * getResources().getDisplayMetrics().density);
        invalidate();
    }

    public void rotateLeft() { transform(-ROTATE_STEP, 1f); }

    public void rotateRight() { transform(ROTATE_STEP, 1f); }

    public void zoomIn() { transform(0f, SCALE_STEP); }

    public void zoomOut() { transform(0f, 1f / SCALE_STEP); }

    private void transform(float degrees, float scale) {
        RectF rect = shapeRect();
        // Rotation and zoom pivot on the shape's centre, so the part of the picture under the
        // shape stays under it.
        matrix.postRotate(degrees, rect.centerX(), rect.centerY());
        matrix.postScale(scale, scale, rect.centerX(), rect.centerY());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (image == null) {
            return;
        }
        ensureMatrix();
        canvas.drawBitmap(image, matrix, paint);
        if (shape != null) {
            // Dim everything outside the shape.
            int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
            canvas.drawColor(0x99000000);
            // DST_OUT clears the dimming wherever the shape is opaque, so the picture shows
            // through inside the shape.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            canvas.drawBitmap(shape, null, shapeRect(), maskPaint);
            maskPaint.setXfermode(null);
            canvas.restoreToCount(layer);
        }
    }

    /** Cuts the picture to the shape; may run off the UI thread. Null without picture or shape. */
    public Bitmap cropBitmap() {
        if (image == null || shape == null || getWidth() == 0) {
            return null;
        }
        ensureMatrix();
        RectF rect = shapeRect();
        float[] values = new float[9];
        matrix.getValues(values);
        // The square root of the determinant is the matrix's uniform scale even after rotation,
        // e.g. 90 degrees at 0.5 gives sqrt(|0 - (-0.5 * 0.5)|) = 0.5.
        float scale = (float) Math.sqrt(Math.abs(values[Matrix.MSCALE_X] * values[Matrix.MSCALE_Y]
                - values[Matrix.MSKEW_X] * values[Matrix.MSKEW_Y]));
        // Keeps the division below from exploding when the scale is near 0.
        scale = Math.max(scale, 0.01f);
        // Dividing by the scale brings the shape rect back to picture pixels, e.g. 640 / 0.32 =
        // 2000; each side is kept between 1 and 4096.
        int outW = Math.max(1, Math.min(4096, Math.round(rect.width() / scale)));
        int outH = Math.max(1, Math.min(4096, Math.round(rect.height() / scale)));
        Bitmap out = Bitmap.createBitmap(outW, outH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.save();
        // Maps the shape rect on screen onto the whole output, so the picture is drawn exactly as
        // it sits under the shape.
        canvas.scale(outW / rect.width(), outH / rect.height());
        canvas.translate(-rect.left, -rect.top);
        canvas.drawBitmap(image, matrix, paint);
        canvas.restore();
        Paint cut = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the picture only where the shape is opaque; the shape is stretched over the
        // whole output, like the rect it covered on screen.
        cut.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(shape, null, new RectF(0, 0, outW, outH), cut);
        // Kept so getResultBitmap returns the last crop.
        resultBitmap = out;
        return out;
    }

    public Bitmap getResultBitmap() {
        return resultBitmap;
    }
}
