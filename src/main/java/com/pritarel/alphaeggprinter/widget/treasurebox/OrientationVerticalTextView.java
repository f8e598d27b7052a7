/*
 * Sizes and draws a single column: onMeasure makes the view one cell wide and one cell tall per
 * character, and onDraw centres each character horizontally and vertically in its cell. Cell
 * height comes from getMaxNeedHeight, which callers can also read, and cell width from the widest
 * character. Every setter requests both layout and redraw, because changing font or text changes
 * the size.
 */
package com.pritarel.alphaeggprinter.widget.treasurebox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;

/**
 * One column of text written top to bottom, one upright character per cell. The cell height is
 * the line height it was given, or more if a character needs more.
 */
public class OrientationVerticalTextView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null, because setContentText maps null to an empty string.
     */
    private String content = "";
    /**
     * Stays 0 until setShowTextStyle runs, so the cell height then comes from the font alone.
     */
    private int lineHeight;

    public OrientationVerticalTextView(Context context) {
        super(context);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * @param textSize text size in px
     * @param customTypefaceStyle Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC
     */
    public void setShowTextStyle(float textSize, Typeface typeface, int lineHeight, int customTypefaceStyle) {
        paint.setTextSize(textSize);
        paint.setTypeface(typeface);
        this.lineHeight = lineHeight;
        setCustomTypefaceStyle(customTypefaceStyle);
    }

    public void setCustomTypefaceStyle(int style) {
        // Style is a bitmask, so BOLD_ITALIC sets both bold and the skew below.
        paint.setFakeBoldText((style & Typeface.BOLD) != 0);
        // A negative skew leans glyph tops to the right, which stands in for italic.
        paint.setTextSkewX((style & Typeface.ITALIC) != 0 ? -0.25f : 0f);
        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
        requestLayout();
        invalidate();
    }

    public void setContentText(String text) {
        content = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    /** The height one character cell needs. */
    public int getMaxNeedHeight() {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // If descent − ascent is 37.3 px, the font needs 38; with a lineHeight of 30 the cell is
        // 38, and with 50 it is 50.
        return Math.max(lineHeight, (int) Math.ceil(fm.descent - fm.ascent));
    }

    private int cellWidth() {
        float widest = 0;
        for (int i = 0; i < content.length(); i++) {
            widest = Math.max(widest, paint.measureText(content, i, i + 1));
        }
        // The widest character, but never less than the text size, plus 20%: with a size of 40 and
        // a widest character of 36, the width is ceil(40 × 1.2) = 48.
        return (int) Math.ceil(Math.max(widest, paint.getTextSize()) * 1.2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the measure specs; empty text measures as padding only.
        setMeasuredDimension(cellWidth() + getPaddingLeft() + getPaddingRight(),
                content.length() * getMaxNeedHeight() + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int cell = getMaxNeedHeight();
        Paint.FontMetrics fm = paint.getFontMetrics();
        float x = getPaddingLeft() + cellWidth() / 2f;
        // Ascent is negative, so −ascent moves the baseline down to the glyph top; with a cell of
        // 50, a glyph height of 38 and an ascent of −30, the offset is 6 + 30 = 36.
        float baselineOffset = (cell - (fm.descent - fm.ascent)) / 2f - fm.ascent;
        for (int i = 0; i < content.length(); i++) {
            // Steps through UTF-16 units, so a character made of a surrogate pair takes two cells.
            canvas.drawText(content, i, i + 1, x, getPaddingTop() + i * cell + baselineOffset, paint);
        }
    }
}
