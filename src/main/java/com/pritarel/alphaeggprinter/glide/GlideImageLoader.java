/*
 * Static helpers that start Glide loads tied to the given Context and put the result into a view
 * or a caller's target. Each method sets up a different result: a bitmap scaled to a width, a view
 * background, a raw bitmap, a centre-cropped picture with rounded corners, or the picture as it
 * is.
 */
package com.pritarel.alphaeggprinter.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads pictures (files, asset URLs, resources) into views through Glide.
 */
public final class GlideImageLoader {

    /**
     * Private constructor; the class only offers static methods.
     */
    private GlideImageLoader() {
    }

    /** Shows the picture at the given width, its height following the picture's proportions. */
    public static void loadScaledBitmap(Context context, String url, ImageView imageView, int targetWidth) {
        // The bitmap is scaled by hand once Glide delivers it. Example: a 800x600 bitmap with
        // targetWidth 400 gives height 600*400/800 = 300; targetWidth 0 or less keeps 800x600.
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                int width = targetWidth > 0 ? targetWidth : resource.getWidth();
                // Both Math.max(1, …) calls keep a zero-width bitmap from dividing by zero and
                // keep the height at least 1, as createScaledBitmap needs.
                int height = Math.max(1, resource.getHeight() * width / Math.max(1, resource.getWidth()));
                imageView.setImageBitmap(Bitmap.createScaledBitmap(resource, width, height, true));
            }
        });
    }

    /** Sets the picture as the view's background. */
    public static void loadBackground(Context context, String url, View view) {
        // A CustomViewTarget ties the request to the view; a failed load or a cleared request does
        // nothing, so the view keeps whatever background it had.
        Glide.with(context).load(url).into(new CustomViewTarget<View, Drawable>(view) {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                view.setBackground(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
            }

            @Override
            protected void onResourceCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    public static void loadImage(Context context, String url, SimpleTarget<Bitmap> target) {
        // The caller's target receives the Bitmap and decides what to do with it.
        Glide.with(context).asBitmap().load(url).into(target);
    }

    /** Centre-cropped with rounded corners of the given radius in dp. */
    public static void loadRounded(Context context, String url, ImageView imageView, int radiusDp) {
        // Converts dp to pixels with the screen density, e.g. 8 dp at density 2.0 gives 16 px;
        // keeps at least 1 px, because RoundedCorners requires a positive radius.
        int radius = Math.max(1, Math.round(radiusDp * context.getResources().getDisplayMetrics().density));
        // CenterCrop runs first, so the corners are rounded on the cropped picture that fills the
        // view.
        Glide.with(context).load(url).transform(new CenterCrop(), new RoundedCorners(radius)).into(imageView);
    }

    public static void loadSquare(Context context, String url, ImageView imageView) {
        // No transform is applied, so the ImageView's own scaleType decides how the picture fits.
        Glide.with(context).load(url).into(imageView);
    }

    public static void loadSquareResource(Context context, int resId, ImageView imageView) {
        // Loads an app resource id and centre-crops it to the view's size.
        Glide.with(context).load(resId).centerCrop().into(imageView);
    }
}
