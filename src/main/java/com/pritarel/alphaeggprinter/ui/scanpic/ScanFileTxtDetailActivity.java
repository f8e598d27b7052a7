package com.pritarel.alphaeggprinter.ui.scanpic;

/**
 * Views and prints a text file ("file_bean"): the Word screen's flow, the text being laid out as a
 * PDF by PdfCompressor at the chosen text size.
 */
public class ScanFileTxtDetailActivity extends ScanFileWordDetailActivity {
}
