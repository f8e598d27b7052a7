/*
 * Reuses the Word detail screen, but hides the rb2 option in the menu group once the parent has
 * built its views.
 */
package com.pritarel.alphaeggprinter.ui.scanpic;

import android.view.View;

import com.pritarel.alphaeggprinter.R;

/**
 * Views and prints a PDF file ("file_bean"): the Word screen's flow on a copy of the PDF, without
 * the text-size panel, which has nothing to change in a PDF.
 */
public class ScanFilePdfDetailActivity extends ScanFileWordDetailActivity {

    @Override
    public void initView() {
        super.initView();
        binding.rgMenu.findViewById(R.id.rb2_scan_file_detail_word_detail).setVisibility(View.GONE);
    }
}
