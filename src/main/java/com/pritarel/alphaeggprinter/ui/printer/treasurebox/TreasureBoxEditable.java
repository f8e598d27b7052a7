/*
 * Exposes the view a tool fragment wants rendered for saving or printing.
 */
package com.pritarel.alphaeggprinter.ui.printer.treasurebox;

import android.view.View;

public interface TreasureBoxEditable {
    public View getContentView();
}
