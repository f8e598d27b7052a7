// Stand-in for the PDF view library (AndroidPdfViewer fork), which no registry here serves.
package com.github.barteksc.pdfviewer.scroll;

/** A scroll handle for the PDF view; the stand-in view draws none. */
public interface ScrollHandle {
}
