/*
 * Renders PDF pages with PdfiumCore into white-backed bitmaps and keeps them in one shared
 * LruCache. The cache key joins the document key, page index and size, so the same page at another
 * size is a separate entry. loadAllBitmaps only fills that cache through getPageBitmap.
 */
package com.pritarel.alphaeggprinter.ui.scanpic.documentutil;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.LruCache;

import com.shockwave.pdfium.PdfDocument;
import com.shockwave.pdfium.PdfiumCore;

/**
 * Renders PDF pages into bitmaps of a given size (576 px wide for printing) and keeps them, up to
 * an eighth of the heap, under the key of their document.
 */
public class PdfBitmapRenderer {
    private static PdfBitmapRenderer instance;
    /**
     * The limit and sizeOf are both in kilobytes: with a 256 MB heap the cache holds 32768 KB,
     * about seventeen 576 x 815 ARGB pages of 1833 KB each.
     */
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount() / 1024;
        }
    };

    public static synchronized PdfBitmapRenderer getInstance() {
        if (instance == null) instance = new PdfBitmapRenderer();
        return instance;
    }

    public void clearCache() {
        cache.evictAll();
    }

    /** Renders the first pages pages ahead of printing. */
    public void loadAllBitmaps(PdfiumCore core, PdfDocument doc, String key, int pages, int w, int h) {
        for (int i = 0; i < pages; i++) {
            getPageBitmap(core, doc, key, i, w, h);
        }
    }

    /** The page as a w x h bitmap on white, or null when it can't be rendered. */
    public Bitmap getPageBitmap(PdfiumCore core, PdfDocument doc, String key, int pageIndex, int w, int h) {
        if (core == null || doc == null || w <= 0 || h <= 0) return null;
        String cacheKey = key + "#" + pageIndex + "#" + w + "x" + h;
        Bitmap bitmap = cache.get(cacheKey);
        // A cached bitmap that has since been recycled is rendered afresh and replaces the old
        // entry.
        if (bitmap != null && !bitmap.isRecycled()) return bitmap;
        try {
            // Pdfium needs the page opened before it can render it; any failure returns null and
            // leaves nothing in the cache.
            core.openPage(doc, pageIndex);
            bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            // White first, so areas the page does not paint come out white rather than
            // transparent.
            bitmap.eraseColor(Color.WHITE);
            core.renderPageBitmap(doc, bitmap, pageIndex, 0, 0, w, h);
        } catch (Exception e) {
            return null;
        }
        cache.put(cacheKey, bitmap);
        return bitmap;
    }
}
