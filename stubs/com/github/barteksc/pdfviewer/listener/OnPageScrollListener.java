// Stand-in for the PDF view library (AndroidPdfViewer fork), which no registry here serves.
package com.github.barteksc.pdfviewer.listener;

/** Told when the shown page moves: the page (0-based) and how far it has moved (0 when it settles). */
public interface OnPageScrollListener {
    void onPageScrolled(int page, float positionOffset, float positionOffsetPixels);
}
