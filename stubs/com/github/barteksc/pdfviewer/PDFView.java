// Stand-in for PDFView of the PDF view library (an AndroidPdfViewer fork), which no registry here
// serves. Shows one page at a time, fitted to the view, rendered through the PdfiumCore stand-in
// (PDFBox); a swipe turns the page.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the library's view, nothing here closes the document when the view is detached from its
 * window, so it stays open until recycle or another load is called.
 */
public class PDFView extends View {

    /** Told of every touch on the view. */
    public interface PdfViewTouchCallBack {
        void onTouch();
    }

    private final PdfiumCore core;
    private final GestureDetector gestures;
    private PdfDocument document;
    private int pageCount = 0;
    private int currentPage = 0;
    private boolean recycled = true;
    private boolean swipe = true;
    private boolean horizontal = false;
    private OnPageChangeListener pageChangeListener;
    private OnPageScrollListener pageScrollListener;
    private PdfViewTouchCallBack touchCallBack;
    private Bitmap pageBitmap;
    private int pageBitmapIndex = -1;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        core = new PdfiumCore(context);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (!swipe || e1 == null) return false;
                float d = horizontal ? e2.getX() - e1.getX() : e2.getY() - e1.getY();
                if (Math.abs(d) < 50) return false;
                jumpTo(currentPage + (d < 0 ? 1 : -1), true);
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** A document from the app's assets (copied to the cache, then opened like a file). */
    public Configurator fromAsset(String assetName) {
        File file = new File(getContext().getCacheDir(), new File(assetName).getName());
        try (InputStream in = getContext().getAssets().open(assetName);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read asset " + assetName, e);
        }
        return new Configurator(file);
    }

    public void setPdfViewTouchCallBack(PdfViewTouchCallBack callBack) {
        this.touchCallBack = callBack;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public void recycle() {
        if (document != null) core.closeDocument(document);
        document = null;
        pageCount = 0;
        pageBitmapIndex = -1;
        recycled = true;
    }

    /** Shows the page (kept within the document); the animation flag is ignored. */
    public void jumpTo(int page, boolean withAnimation) {
        if (pageCount == 0) return;
        int p = Math.max(0, Math.min(pageCount - 1, page));
        if (p == currentPage) return;
        currentPage = p;
        invalidate();
        if (pageChangeListener != null) pageChangeListener.onPageChanged(currentPage, pageCount);
        if (pageScrollListener != null) pageScrollListener.onPageScrolled(currentPage, 0f, 0f);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && touchCallBack != null) {
            touchCallBack.onTouch();
        }
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.LTGRAY);
        if (document == null || getWidth() <= 0 || getHeight() <= 0) return;
        float pw = core.getPageWidthPoint(document, currentPage);
        float ph = core.getPageHeightPoint(document, currentPage);
        float s = Math.min(getWidth() / pw, getHeight() / ph);
        int w = Math.max(1, Math.round(pw * s));
        int h = Math.max(1, Math.round(ph * s));
        if (pageBitmapIndex != currentPage || pageBitmap == null || pageBitmap.getWidth() != w || pageBitmap.getHeight() != h) {
            pageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            pageBitmap.eraseColor(Color.WHITE);
            core.renderPageBitmap(document, pageBitmap, currentPage, 0, 0, w, h);
            pageBitmapIndex = currentPage;
        }
        canvas.drawBitmap(pageBitmap, (getWidth() - w) / 2f, (getHeight() - h) / 2f, null);
    }

    /** Options for showing a document, ended by {@link #load()}. */
    public class Configurator {
        private final File file;
        private boolean enableSwipe = true;
        private boolean swipeHorizontal = false;
        private int defaultPage = 0;
        private OnPageChangeListener onPageChange;
        private OnLoadCompleteListener onLoad;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enable) {
            this.enableSwipe = enable;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            this.swipeHorizontal = horizontal;
            return this;
        }

        /**
         * Ignored: the library's double tap zooms the page, but this view has no zoom at all.
         */
        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator defaultPage(int page) {
            this.defaultPage = page;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChange = listener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            pageScrollListener = listener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoad = listener;
            return this;
        }

        /**
         * Ignored; the library puts this gap between pages, and this view shows only one page at a
         * time.
         */
        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        /**
         * Ignored, unlike the library, which passes the password when it opens an encrypted
         * document.
         */
        public Configurator password(String password) {
            return this;
        }

        public Configurator scrollHandle(ScrollHandle handle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            return this;
        }

        /** Opens the file; the load listener is told on the view's thread. */
        public void load() {
            // Opens the document at once on the caller's thread and throws on failure, where the
            // library decodes in the background and reports errors to an onError listener.
            recycle();
            try {
                document = core.newDocument(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            } catch (Exception e) {
                throw new IllegalStateException("Cannot open " + file, e);
            }
            recycled = false;
            swipe = enableSwipe;
            horizontal = swipeHorizontal;
            pageChangeListener = onPageChange;
            pageCount = core.getPageCount(document);
            currentPage = Math.max(0, Math.min(pageCount - 1, defaultPage));
            float w = core.getPageWidthPoint(document, 0);
            float h = core.getPageHeightPoint(document, 0);
            invalidate();
            post(() -> {
                if (onLoad != null) onLoad.loadComplete(pageCount, w, h);
                if (onPageChange != null) onPageChange.onPageChanged(currentPage, pageCount);
            });
        }
    }
}
