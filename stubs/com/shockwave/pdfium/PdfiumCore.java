// Stand-in for com.shockwave.pdfium.PdfiumCore of PdfiumAndroid (Android-only natives); hands on to PDFBox.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/** Opens PDF files and renders their pages into bitmaps. */
public class PdfiumCore {

    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        return new PdfDocument(PDDocument.load(new FileInputStream(fd.getFileDescriptor())));
    }

    public void closeDocument(PdfDocument doc) {
        try {
            doc.document.close();
        } catch (IOException ignored) {
        }
    }

    public int getPageCount(PdfDocument doc) {
        return doc.document.getNumberOfPages();
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        doc.document.getPage(pageIndex);
        return pageIndex;
    }

    public int getPageWidthPoint(PdfDocument doc, int index) {
        return Math.round(box(doc, index).getWidth());
    }

    public int getPageHeightPoint(PdfDocument doc, int index) {
        return Math.round(box(doc, index).getHeight());
    }

    private PDRectangle box(PdfDocument doc, int index) {
        PDRectangle box = doc.document.getPage(index).getCropBox();
        int rotation = doc.document.getPage(index).getRotation();
        return rotation % 180 == 0 ? box : new PDRectangle(box.getHeight(), box.getWidth());
    }

    /** Renders a page scaled to drawSizeX x drawSizeY at (startX, startY) of the bitmap. */
    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY, int drawSizeX, int drawSizeY) {
        BufferedImage image;
        synchronized (doc) {
            try {
                float scale = drawSizeX / (float) getPageWidthPoint(doc, pageIndex);
                image = doc.renderer.renderImage(pageIndex, scale);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        int w = Math.min(Math.min(image.getWidth(), drawSizeX), bitmap.getWidth() - startX);
        int h = Math.min(Math.min(image.getHeight(), drawSizeY), bitmap.getHeight() - startY);
        if (w <= 0 || h <= 0) return;
        int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
        bitmap.setPixels(pixels, 0, w, startX, startY, w, h);
    }
}
