/*
 * Text sticker: a CtStickerView wrapping a private TextView subclass that adds underline drawing.
 * Style setters keep their own state where the view can't report it, such as the typeface style
 * bits and the underline kind. onTap tells a second tap within 300 ms apart from a first one. The
 * indent is kept as the text view's left padding.
 */
package com.pritarel.alphaeggprinter.widget.printeredit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.os.SystemClock;
import android.text.Layout;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import com.pritarel.alphaeggprinter.R;

/**
 * A text sticker on the creative canvas: styled text (size, bold, italic, strikethrough, solid,
 * dotted or wavy underline, alignment, indent, line spacing). A double tap is reported to its own
 * listener so the caller can open a text input.
 */
public class CtTextView extends CtStickerView {

    public interface OnViewDoubleClickListener {
        void onViewDoubleClick(CtStickerView view);
    }

    /**
     * Underline kinds kept by StyledText.
     */
    private static final int UNDERLINE_NONE = 0, UNDERLINE_SOLID = 1, UNDERLINE_DOTTED = 2, UNDERLINE_WAVY = 3;

    private final StyledText textView;
    private OnViewDoubleClickListener onViewDoubleClickListener;
    private long lastTapTime;
    /**
     * Kept here so bold and italic can be set and cleared as separate bits.
     */
    private int typefaceStyle = Typeface.NORMAL;

    public CtTextView(Context context) {
        super(context);
        textView = new StyledText(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setTextColor(0xFF000000);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnViewDoubleClickListener(OnViewDoubleClickListener listener) {
        this.onViewDoubleClickListener = listener;
    }

    @Override
    protected void onTap() {
        long now = SystemClock.uptimeMillis();
        // A second tap within 300 ms is a double tap, reported only to the double-tap listener;
        // resetting lastTapTime makes a third tap start a new pair. Without that listener every
        // tap counts as a single one.
        if (now - lastTapTime < 300 && onViewDoubleClickListener != null) {
            lastTapTime = 0;
            onViewDoubleClickListener.onViewDoubleClick(this);
        } else {
            // The first tap of a pair is also reported to the ordinary click listener.
            lastTapTime = now;
            super.onTap();
        }
    }

    /** The hint shows only while editing, so an empty sticker leaves nothing in a capture. */
    @Override
    public void setInEdit(boolean inEdit) {
        super.setInEdit(inEdit);
        // textView is assigned only after the super constructor returns, so this guards any call
        // made before then.
        if (textView != null) {
            textView.setHint(inEdit ? getContext().getString(R.string.ct_text_sticker_hint) : "");
        }
    }

    public void requestEditFocus() {
        enterEdit();
        requestFocus();
    }

    public CharSequence getText() {
        return textView.getText();
    }

    public void setContentText(String text) {
        textView.setText(text);
    }

    public float getTextSize() {
        return textView.getTextSize();
    }

    public void setTextSize(int sp) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
    }

    public void setGravity(int gravity) {
        textView.setGravity(gravity);
    }

    public void setUnderlineSolid() { textView.setUnderline(UNDERLINE_SOLID); }

    public void setUnderlineDotted() { textView.setUnderline(UNDERLINE_DOTTED); }

    public void setUnderlineWavy() { textView.setUnderline(UNDERLINE_WAVY); }

    public void cancelUnderline() { textView.setUnderline(UNDERLINE_NONE); }

    /**
     * Bits combine: NORMAL 0 with BOLD 1 gives 1, adding ITALIC 2 gives 3, and clearing bold from
     * 3 leaves 2.
     */
    public void setFontBold() { setStyle(typefaceStyle | Typeface.BOLD); }

    public void cancelFontBold() { setStyle(typefaceStyle & ~Typeface.BOLD); }

    public void setFontItalic() { setStyle(typefaceStyle | Typeface.ITALIC); }

    public void cancelFontItalic() { setStyle(typefaceStyle & ~Typeface.ITALIC); }

    private void setStyle(int style) {
        typefaceStyle = style;
        // Always built from the default typeface, so any other typeface set on the text is
        // replaced.
        textView.setTypeface(Typeface.create(Typeface.DEFAULT, style));
    }

    public void setStrikethroughLine() {
        // Only the strikethrough bit changes; other paint flags are kept.
        textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void cancelStrikethroughLine() {
        textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
    }

    public void setLineSpacing(float multiplier) {
        // No extra spacing, only the multiplier, e.g. 1.5 for one and a half line height.
        textView.setLineSpacing(0f, multiplier);
    }

    /** Moves the text one step (two characters) back to the left, down to no indent. */
    public void setIndentLeft() {
        // With a 40 px text size the step is 80, so padding 100 goes to 20 and then to 0.
        setIndent(Math.max(0, textView.getPaddingLeft() - indentStep()));
    }

    /** Indents the text one step (two characters) further, up to half the width. */
    public void setIndentRight() {
        // The cap is half the current width; before layout the width is 0, so the cap and the
        // indent stay at 0.
        setIndent(Math.min(textView.getPaddingLeft() + indentStep(), Math.max(0, textView.getWidth() / 2)));
    }

    private int indentStep() {
        // Twice the text size in pixels, rounded.
        return Math.round(textView.getTextSize() * 2);
    }

    private void setIndent(int left) {
        textView.setPadding(left, textView.getPaddingTop(), textView.getPaddingRight(), textView.getPaddingBottom());
    }

    public int getEtPaddingLeft() {
        return textView.getPaddingLeft();
    }

    /** TextView that draws a solid, dotted or wavy line under each line of text. */
    private static class StyledText extends AppCompatTextView {
        private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();
        private int underline = UNDERLINE_NONE;

        StyledText(Context context) {
            super(context);
            linePaint.setStyle(Paint.Style.STROKE);
        }

        void setUnderline(int underline) {
            this.underline = underline;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Layout layout = getLayout();
            // Nothing to underline without a style, before layout, or with empty text.
            if (underline == UNDERLINE_NONE || layout == null || getText().length() == 0) {
                return;
            }
            // The stroke grows with the text, e.g. 48 px text gives 3; below 32 px it stays at 2.
            float stroke = Math.max(2f, getTextSize() / 16f);
            linePaint.setStrokeWidth(stroke);
            linePaint.setColor(getCurrentTextColor());
            // Dotted uses dashes and gaps each two strokes long; the other kinds clear the effect
            // because the paint is reused across kinds.
            linePaint.setPathEffect(underline == UNDERLINE_DOTTED ? new DashPathEffect(new float[]{stroke * 2, stroke * 2}, 0) : null);
            for (int i = 0; i < layout.getLineCount(); i++) {
                // Layout positions are relative to the text area, so adding the left compound
                // padding puts the line under the text, indent included.
                float left = getCompoundPaddingLeft() + layout.getLineLeft(i);
                float right = getCompoundPaddingLeft() + layout.getLineRight(i);
                // Two strokes below each baseline, clear of most letters.
                float y = getExtendedPaddingTop() + layout.getLineBaseline(i) + stroke * 2;
                path.reset();
                path.moveTo(left, y);
                if (underline == UNDERLINE_WAVY) {
                    // Each wave segment is three strokes wide and bends 1.5 strokes above or
                    // below, alternating; with stroke 2 that is 6 px segments peaking 3 px off the
                    // line. The last segment may run up to one step past the line's right end.
                    float step = stroke * 3;
                    boolean up = true;
                    for (float x = left; x < right; x += step) {
                        path.quadTo(x + step / 2, y + (up ? -stroke * 1.5f : stroke * 1.5f), x + step, y);
                        up = !up;
                    }
                } else {
                    path.lineTo(right, y);
                }
                canvas.drawPath(path, linePaint);
            }
        }
    }
}
