package com.pritarel.alphaeggprinter.ui.scanpic;

/**
 * Views and prints an Excel or PowerPoint file ("file_bean"): the Word screen's flow, the text of
 * the sheets or slides being laid out as a PDF by PdfCompressor at the chosen text size.
 */
public class ScanFilePptDetailActivity extends ScanFileWordDetailActivity {
}
