/*
 * An editable text view with no background whose typeface is picked by a name, whose size reads
 * back in sp, and whose vertical mode narrows the maximum width to about one character so each
 * character wraps onto its own line.
 */
package com.pritarel.alphaeggprinter.widget.printeredit;

import android.content.Context;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * A text sticker of the picture editor: typed in place, with a typeface, a colour, an alignment
 * and an optional vertical (one character per line) layout.
 */
public class LPStickerTextView extends AppCompatEditText {
    private boolean vertical = false;

    public LPStickerTextView(Context context) {
        super(context);
        // Clearing the background removes the default edit-text background, so only the text shows
        // over the picture.
        setBackground(null);
    }

    /** "Normal", "Sans", "Serif" or "Monospace". */
    public void setTextTypeface(String name) {
        // Any other name, null included, keeps the default typeface.
        Typeface typeface = Typeface.DEFAULT;
        if ("Sans".equals(name)) {
            typeface = Typeface.SANS_SERIF;
        } else if ("Serif".equals(name)) {
            typeface = Typeface.SERIF;
        } else if ("Monospace".equals(name)) {
            typeface = Typeface.MONOSPACE;
        }
        setTypeface(typeface);
    }

    /** The size in sp, the unit setTextSize(float) takes. */
    @Override
    public float getTextSize() {
        return super.getTextSize() / getResources().getDisplayMetrics().scaledDensity;
    }

    public int getTextColor() {
        return getCurrentTextColor();
    }

    /** Switches between horizontal text and one character per line. */
    public void setVertical() {
        vertical = !vertical;
        // super.getTextSize() is used because the override returns sp while the width needs
        // pixels: 40 px text gives a limit of 60 px plus padding. Turning vertical off lifts the
        // limit entirely.
        setMaxWidth(vertical ? (int) (super.getTextSize() * 1.5f) + getPaddingLeft() + getPaddingRight() : Integer.MAX_VALUE);
    }
}
