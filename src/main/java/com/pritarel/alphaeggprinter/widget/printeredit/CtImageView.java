/*
 * Image sticker: a CtStickerView holding one ImageView whose height follows the bitmap's
 * proportions.
 */
package com.pritarel.alphaeggprinter.widget.printeredit;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * An image sticker on the creative canvas.
 */
public class CtImageView extends CtStickerView {
    private final ImageView imageView;

    public CtImageView(Context context) {
        super(context);
        imageView = new ImageView(context);
        imageView.setAdjustViewBounds(true);
        // Full width inside the sticker's padding, height from the bitmap's aspect ratio via
        // adjustViewBounds.
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOriginalBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }
}
