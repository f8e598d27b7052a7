/*
 * Keeps the raw text apart from what is displayed. show rebuilds the displayed text from content
 * and orientation whenever either changes, so the two setters can be called in any order. Italic
 * only swaps the typeface.
 */
package com.pritarel.alphaeggprinter.widget.treasurebox;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows the typed text as it will print: across (orientation 0) or one character per line down
 * the page (orientation 1), upright or italic.
 */
public class TextPreviewView extends AppCompatTextView {
    private String content = "";
    /**
     * 0 by default; any value other than 1 is shown horizontally.
     */
    private int orientation;

    public TextPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContentText(String text) {
        content = text == null ? "" : text;
        show();
    }

    /** 0 for horizontal text, 1 for vertical text. */
    public void setTextOrientation(int orientation) {
        this.orientation = orientation;
        show();
    }

    public void setFontItalic() {
        // The two-argument setTypeface fakes the slant when the typeface has no italic form.
        setTypeface(Typeface.create(getTypeface(), Typeface.ITALIC), Typeface.ITALIC);
    }

    public void clearFontItalic() {
        // NORMAL removes bold along with italic.
        setTypeface(Typeface.create(getTypeface(), Typeface.NORMAL), Typeface.NORMAL);
    }

    private void show() {
        if (orientation == 1) {
            // Puts each character on its own line: "ab c" becomes "a\nb\n \nc", so spaces keep a
            // line too.
            StringBuilder column = new StringBuilder();
            for (int i = 0; i < content.length(); i++) {
                if (i > 0) {
                    column.append('\n');
                }
                column.append(content.charAt(i));
            }
            setText(column);
        } else {
            setText(content);
        }
    }
}
