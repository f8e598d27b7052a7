/*
 * Applies every style to the whole text. Bold and italic rebuild the typeface from the
 * typefaceStyle bitmask, strikethrough sets a paint flag, indents change the left padding, and
 * underlines are not spans but are drawn in onDraw beneath each laid-out line. The underline kind
 * therefore needs only a redraw, while typeface and padding changes re-lay the text.
 */
package com.pritarel.alphaeggprinter.widget.treasurebox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.text.Layout;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The text box of the treasure-box editors. Its styles (bold, italic, dotted/solid/wavy
 * underline, strikethrough, indent, line spacing) apply to the whole text.
 */
public class RichEditText extends AppCompatEditText {
    /**
     * Values of the underline field, read only by onDraw.
     */
    private static final int UNDERLINE_NONE = 0;
    private static final int UNDERLINE_DOTTED = 1;
    private static final int UNDERLINE_SOLID = 2;
    private static final int UNDERLINE_WAVY = 3;

    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    /**
     * Tracked here so bold and italic toggle independently: bold followed by setFontItalic gives
     * BOLD|ITALIC, and clearFontBold then leaves ITALIC.
     */
    private int typefaceStyle = Typeface.NORMAL;
    private int underline = UNDERLINE_NONE;

    public RichEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    public String getContent() {
        return getText() == null ? "" : getText().toString();
    }

    /** Typeface.NORMAL, BOLD, ITALIC or BOLD_ITALIC. */
    public int getCustomTypefaceStyle() {
        return typefaceStyle;
    }

    private void applyStyle(int style) {
        typefaceStyle = style;
        // The two-argument setTypeface makes TextView fake bold or skew when the created typeface
        // lacks the requested style.
        setTypeface(Typeface.create(getTypeface(), style), style);
    }

    public void setFontBold() {
        applyStyle(typefaceStyle | Typeface.BOLD);
    }

    public void clearFontBold() {
        applyStyle(typefaceStyle & ~Typeface.BOLD);
    }

    public void setFontItalic() {
        applyStyle(typefaceStyle | Typeface.ITALIC);
    }

    public void clearFontItalic() {
        applyStyle(typefaceStyle & ~Typeface.ITALIC);
    }

    private void setUnderline(int kind) {
        underline = kind;
        // Underlines are drawn in onDraw and do not change line height, so a redraw is enough.
        invalidate();
    }

    public void setUnderlineDotted() {
        setUnderline(UNDERLINE_DOTTED);
    }

    public void setUnderlineSolid() {
        setUnderline(UNDERLINE_SOLID);
    }

    public void setUnderlineWavy() {
        setUnderline(UNDERLINE_WAVY);
    }

    public void clearUnderline() {
        setUnderline(UNDERLINE_NONE);
    }

    public void setStrikethroughLine() {
        setPaintFlags(getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void clearStrikethroughLine() {
        setPaintFlags(getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    /** Moves the text one indent step (two characters) back to the left. */
    public void setIndentLeft() {
        // Clamped at 0: with a text size of 30 the step is 60, so a left padding of 40 drops to 0.
        // This also removes padding that came from the layout.
        setPadding(Math.max(0, getPaddingLeft() - indentStep()), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    /** Moves the text one indent step (two characters) to the right. */
    public void setIndentRight() {
        setPadding(getPaddingLeft() + indentStep(), getPaddingTop(), getPaddingRight(), getPaddingBottom());
    }

    private int indentStep() {
        // Based on the current text size, so a left and a right step do not cancel if the size
        // changes between them.
        return (int) (getTextSize() * 2);
    }

    public void setLineSpacing(float multiplier) {
        // No extra spacing in pixels; a multiplier of 1.5 gives lines one and a half times their
        // normal height.
        setLineSpacing(0f, multiplier);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Layout layout = getLayout();
        // Skipped until a layout exists and when there is no text to underline.
        if (underline == UNDERLINE_NONE || layout == null || getContent().isEmpty()) {
            return;
        }
        // Scales with the text: 48 px text gives a 3 px line, and small text never goes below 1
        // px.
        float stroke = Math.max(1f, getTextSize() / 16f);
        linePaint.setStrokeWidth(stroke);
        linePaint.setColor(getCurrentTextColor());
        // Dotted means dashes one stroke long with gaps two strokes long; a null effect gives a
        // plain line.
        linePaint.setPathEffect(underline == UNDERLINE_DOTTED ? new DashPathEffect(new float[]{stroke, stroke * 2}, 0) : null);
        for (int i = 0; i < layout.getLineCount(); i++) {
            // Line positions are relative to the layout, so the compound padding, including any
            // indent, is added.
            float left = getCompoundPaddingLeft() + layout.getLineLeft(i);
            float right = getCompoundPaddingLeft() + layout.getLineRight(i);
            // Two stroke widths below the baseline, moved by the extended top padding from layout
            // into view coordinates.
            float y = getExtendedPaddingTop() + layout.getLineBaseline(i) + stroke * 2;
            path.reset();
            path.moveTo(left, y);
            if (underline == UNDERLINE_WAVY) {
                float step = stroke * 3;
                // Each pass draws one full wave, up then down, 2 × step wide; with a stroke of 2
                // the step is 6, so waves are 12 px wide and 6 px high. The last wave can run past
                // the line end by up to one wave.
                for (float x = left; x < right; x += step * 2) {
                    path.quadTo(x + step / 2, y - step, x + step, y);
                    path.quadTo(x + step * 1.5f, y + step, x + step * 2, y);
                }
            } else {
                path.lineTo(right, y);
            }
            // The path is reset per line and shared across draws, so there is no allocation per
            // line.
            canvas.drawPath(path, linePaint);
        }
    }
}
