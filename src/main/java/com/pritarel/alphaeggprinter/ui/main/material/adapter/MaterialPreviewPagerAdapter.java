/*
 * Pages through a list of image paths, creating one zoomable PhotoView per page on a white
 * background and loading it through GlideImageLoader. Each created view is also stored as a tag on
 * the LinearLayout given to the constructor, keyed by that layout's id plus the page position.
 * getPageBitmap and rotatePage find a page through that tag, so they rely on instantiateItem
 * having built the page first; when that layout is null, they return null or do nothing. Taps on a
 * photo are forwarded with the page position to the PageTapListener, if one is set.
 */
package com.pritarel.alphaeggprinter.ui.main.material.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.SuperKotlin.pictureviewer.PhotoView;
import com.pritarel.alphaeggprinter.glide.GlideImageLoader;
import com.pritarel.alphaeggprinter.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

public class MaterialPreviewPagerAdapter extends PagerAdapter {
    private List<String> paths;
    private boolean zoomable;
    private LinearLayout container;

    private Context context;

    private PageTapListener pageTapListener;

    public interface PageTapListener {
        public void onPageTap(View view, int position);
    }


    public MaterialPreviewPagerAdapter(Context context, ArrayList<String> paths,
                                       boolean zoomable, LinearLayout linearLayout) {
        this.context = context;
        this.paths = paths;
        this.zoomable = zoomable;
        this.container = linearLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // Returns 0 for a null or empty list, otherwise the list size.
        return (paths != null && paths.size() > 0) ? paths.size() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Here container is the pager's parameter, while this.container is the layout from the
        // constructor. The view is added to the former and registered as a tag on the latter.
        PhotoView photoView = new PhotoView(container.getContext());
        photoView.setZoomable(true);
        // Key example: a layout id of 1000 and position 2 give tag key 1002, which
        // getPageBitmap(2) and rotatePage(2) look up again.
        this.container.setTag(this.container.getId() + position, photoView);
        photoView.setBackgroundColor(Color.WHITE);

        GlideImageLoader.loadSquare(context, paths.get(position), photoView);

        photoView.setOnPhotoTapListener((view, x, y) -> {
            if (pageTapListener != null) {
                pageTapListener.onPageTap(view, position);
            }
        });
        photoView.setZoomable(true);
        container.addView(photoView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        return photoView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself, so an identity comparison is enough.
        return view == object;
    }

    /**
     * Renders the page as shown. The image is passed through the view's image matrix and then
     * drawn at 0,0 over white, so transparent areas come out white. Returns null when there is no
     * container or the page has no picture yet.
     */
    public Bitmap getPageBitmap(int position) {
        if (container != null) {
            PhotoView photoView = (PhotoView) container.getTag(container.getId() + position);
            Bitmap bitmap = photoView.getImageDrawable();
            if (bitmap == null) {
                return null;
            }
            if( bitmap != null )
                bitmap = Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),photoView.getImageMatrix(),false);
            Bitmap b = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            b.setHasAlpha(true);
            Canvas canvas = new Canvas(b);
            BitmapUtils.prepareCanvas(canvas);
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(bitmap,0,0,null);
            return b;
        } else {
            return null;
        }
    }

    public void rotatePage(int position) {
        if (container != null) {
            PhotoView photoView = (PhotoView) container.getTag(container.getId() + position);
            // Looks the page up by the same tag key as getPageBitmap and passes 90 to
            // setRotationBy on every call.
            photoView.setRotationBy(90);
        }
    }

    public void setPageTapListener(PageTapListener listener) {
        this.pageTapListener = listener;
    }

}
