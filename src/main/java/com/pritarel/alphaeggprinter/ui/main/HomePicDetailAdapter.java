/*
 * Supplies one zoomable PhotoView per entry of the activity's path list, loads it with Glide, and
 * stores it as a tag on the title bar under the key titleBar id plus position. That tag is how
 * getBitmapAt and rotateImageAt find a page's view later, so they rely on that page having been
 * instantiated. When a content view is given, taps on a page toggle the title and bottom bars;
 * with no title bar, a tap closes the activity.
 */
package com.pritarel.alphaeggprinter.ui.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.SuperKotlin.pictureviewer.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.hjq.bar.TitleBar;

import java.util.List;

public class HomePicDetailAdapter extends PagerAdapter implements View.OnClickListener, View.OnSystemUiVisibilityChangeListener {

    /**
     * Same list object the activity edits, so getCount reflects removals as soon as the pager
     * asks.
     */
    private List<String> images;
    private Context context;
    private BitmapFactory.Options decodeOptions;
    View contentView;
    TitleBar titleBar;
    LinearLayout bottomBar;

    public HomePicDetailAdapter(Context context, List<String> images, View contentView, TitleBar titleBar, LinearLayout bottomBar) {
        this.images = images;
        this.context = context;
        this.contentView = contentView;
        this.titleBar = titleBar;
        this.bottomBar = bottomBar;
        this.decodeOptions = new BitmapFactory.Options();
        this.decodeOptions.inSampleSize = 1;
        this.decodeOptions.inJustDecodeBounds = false;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View)object);
    }

    /**
     * A null or empty list gives zero pages.
     */
    @Override
    public int getCount() {
        if ((images != null) && (images.size() > 0)){
            return images.size();
        }else {
            return 0;
        }
    }

    /**
     * Three load paths. With a title bar and an entry containing "http", Glide loads it with
     * normal caching. With a title bar and any other entry, memory and disk caches are skipped so
     * a file rewritten at the same path reloads fresh. Without a title bar the page is not
     * registered, and a tap backs out of the activity.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        if (titleBar != null){
            if (images.get(position) != null && images.get(position).contains("http")) {
                PhotoView photoView = new PhotoView(container.getContext());
                if (images.get(position).contains("=")){
                    String[] split = images.get(position).split("=");
                    // thumbnail(0.5f) shows a half-resolution version of the same image until the
                    // full one is ready.
                    Glide.with(context).load(split[1]).thumbnail(0.5f).into(photoView);
                }else {
                    Glide.with(context).load(images.get(position)).thumbnail(0.5f).into(photoView);
                }
                photoView.setOnClickListener(v -> {
                });

                // The tag key is title bar id plus position, the same key getBitmapAt and
                // rotateImageAt compute.
                titleBar.setTag(titleBar.getId() + position,photoView);
                photoView.setOnClickListener(this::onClick);
                container.addView(photoView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                return photoView;
            }

            PhotoView photoView = new PhotoView(container.getContext());
            titleBar.setTag(titleBar.getId() + position,photoView);

            Glide.with(context).load(images.get(position))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .thumbnail(0.5f)
                    .into(photoView);
            photoView.setOnClickListener(this::onClick);
            container.addView(photoView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        PhotoView photoView = new PhotoView(container.getContext());
        if (titleBar != null){
            titleBar.setTag(titleBar.getId() + position,photoView);
        }

        Glide.with(context).load(images.get(position))
                .apply(RequestOptions.skipMemoryCacheOf(true))
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                .thumbnail(0.5f)
                .into(photoView);
        photoView.setOnClickListener(v -> finishOnClick(v));
        container.addView(photoView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        return photoView;
    }

    /**
     * Casts the stored context, so this path needs the adapter to be built with an Activity.
     */
    private void finishOnClick(View v){
        ((Activity)context).onBackPressed();

    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page's key object is its own view, as returned by instantiateItem.
        return view == object;
    }

    /**
     * Acts only when a content view was supplied, which the activity does together with the bottom
     * bar. INVISIBLE keeps both bars' space in the layout, so the image does not shift.
     */
    @Override
    public void onClick(View v) {
        if (contentView != null){
            if (titleBar.isShown()){
                titleBar.setVisibility(View.INVISIBLE);
                bottomBar.setVisibility(View.INVISIBLE);
            }else {
                titleBar.setVisibility(View.VISIBLE);
                bottomBar.setVisibility(View.VISIBLE);
            }
        }

    }


    @Override
    public void onSystemUiVisibilityChange(int visibility) {

    }

    /**
     * Copies the page's bitmap through its current image matrix, so zoom and rotation are baked
     * into the result. Returns null when there is no title bar or the view has no image yet.
     */
    public Bitmap getBitmapAt(int position){
        Bitmap bitmap = null;
        if (titleBar != null){
            PhotoView photoView = (PhotoView) titleBar.getTag(titleBar.getId() + position);
            Bitmap imageBitmap = photoView.getImageDrawable();
            if (imageBitmap != null){
                bitmap = Bitmap.createBitmap(imageBitmap,0,0,imageBitmap.getWidth(),imageBitmap.getHeight(),photoView.getImageMatrix(),false);
            }
        }
        return bitmap;
    }

    /**
     * Rotates the page's view a further 90 degrees on each call; the change shows up in later
     * getBitmapAt copies.
     */
    public void rotateImageAt(int position){
        if (titleBar != null){
            PhotoView photoView = (PhotoView) titleBar.getTag(titleBar.getId() + position);
            photoView.setRotationBy(90);
        }

    }


}
