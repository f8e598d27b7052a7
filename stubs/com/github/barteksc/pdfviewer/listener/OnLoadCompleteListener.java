// Stand-in for the PDF view library (AndroidPdfViewer fork), which no registry here serves.
package com.github.barteksc.pdfviewer.listener;

/** Told the page count and the first page's size in points once a document is open. */
public interface OnLoadCompleteListener {
    void loadComplete(int nbPages, float pageWidth, float pageHeight);
}
