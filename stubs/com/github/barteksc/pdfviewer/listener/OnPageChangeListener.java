// Stand-in for the PDF view library (AndroidPdfViewer fork), which no registry here serves.
package com.github.barteksc.pdfviewer.listener;

/** Told the page shown (0-based) and the page count each time the page changes. */
public interface OnPageChangeListener {
    void onPageChanged(int page, int pageCount);
}
