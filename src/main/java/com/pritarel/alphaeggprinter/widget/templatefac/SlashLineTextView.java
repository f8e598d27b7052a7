/*
 * Draws the normal text, then a diagonal line across the whole view bounds.
 */
package com.pritarel.alphaeggprinter.widget.templatefac;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Table corner cell: a TextView crossed by a line from its top-left to its bottom-right corner.
 */
public class SlashLineTextView extends AppCompatTextView {

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SlashLineTextView(Context context) {
        super(context);
        linePaint.setColor(Color.BLACK);
        // Two raw pixels, not scaled by screen density.
        linePaint.setStrokeWidth(2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after super so the line lies over the text; it runs corner to corner and ignores
        // padding.
        canvas.drawLine(0, 0, getWidth(), getHeight(), linePaint);
    }
}
