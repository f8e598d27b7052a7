// Stand-in for com.shockwave.pdfium.PdfDocument of PdfiumAndroid (Android-only natives); holds a PDFBox document.
package com.shockwave.pdfium;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;

/** An open PDF, as handed out by {@link PdfiumCore#newDocument}. */
public class PdfDocument {
    final PDDocument document;
    final PDFRenderer renderer;

    PdfDocument(PDDocument document) {
        this.document = document;
        this.renderer = new PDFRenderer(document);
    }
}
