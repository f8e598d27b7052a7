/*
 * Places a label bitmap and its overlay bitmap on the edit canvas, either in a new LabelImageView
 * or in the one passed in. The given view is null-checked: when null, a new view is created with a
 * width capped at 140dp, a height scaled by the same ratio, and is added at the canvas center.
 * Otherwise only the bitmaps of the given view are replaced and its size is left as it is. The
 * code touches views, so it must run on the main thread.
 */
package com.pritarel.alphaeggprinter.ui.printer.label.activity;

import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.pritarel.alphaeggprinter.util.DensityUtils;
import com.pritarel.alphaeggprinter.widget.label.LabelImageView;

/** Adds a new label image view to the canvas center, or refreshes the given one. */
class ShowBitmapRunnable implements Runnable {
    final LabelEditActivity activity;
    final LabelImageView imageView;
    final Bitmap labelBitmap;
    final Bitmap overlayBitmap;

    ShowBitmapRunnable(final LabelEditActivity activity,
            final LabelImageView imageView, final Bitmap labelBitmap, final Bitmap overlayBitmap) {
        this.activity = activity;
        this.imageView = imageView;
        this.labelBitmap = labelBitmap;
        this.overlayBitmap = overlayBitmap;
    }

    @Override
    public void run() {
        if (imageView == null) {
            // 图片宽度超过140dp时，按比例缩小图片
            int imageWidth = Math.min(labelBitmap.getWidth(), DensityUtils.dp2px(activity.context, 140.0F));
            int imageHeight = labelBitmap.getHeight();
            if (imageWidth != labelBitmap.getWidth()) {
                // The height is scaled by the same ratio as the width. In the example above, 300 ×
                // (420 / 600) gives 210. The int cast rounds down.
                imageHeight = (int) (imageHeight * ((float) imageWidth / labelBitmap.getWidth()));
            }

            LabelImageView newImageView = new LabelImageView(activity.context);
            // The overlay bitmap is passed first and the label bitmap second, in the same order as
            // in the update branch.
            newImageView.setBitmapShow(overlayBitmap, labelBitmap);
            newImageView.setLayoutParams(new FrameLayout.LayoutParams(imageWidth, imageHeight));
            activity.binding.labelCanvas.addViewToCenter(newImageView);
        } else {
            imageView.setBitmapShow(overlayBitmap, labelBitmap);
        }
    }
}
