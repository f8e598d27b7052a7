/*
 * A view that holds the colour as an HSV triple and draws it as a hue ring around a disc of that
 * colour. Touches on the view and moves of attached ColorBars both write into the triple; then
 * syncBars pushes the new values out to every bar, invalidate redraws, and report tells the
 * listeners. setmShowNewColor follows the same path but skips reporting. Bars join only through
 * the add methods, which give each a kind and sync it at once.
 */
package com.pritarel.alphaeggprinter.widget.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Colour wheel: a hue ring around a disc that shows the current colour. Dragging on the ring sets
 * the hue; the added bars set hue, saturation, value, red, green and blue, and all follow each
 * other. Changes are reported while they happen, the final colour when the finger lifts.
 */
public class ColorPicker extends View {

    public interface OnColorChangedListener {
        void onColorChanged(int color);
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    /**
     * The only colour state: hue in degrees 0-360, saturation and value 0-1, starting as black;
     * the RGB getters derive from it.
     */
    private final float[] hsv = {0f, 0f, 0f};
    /**
     * All attached bars in the order added; syncBars walks them after every change.
     */
    private final List<ColorBar> bars = new ArrayList<>();
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnColorChangedListener onColorChangedListener;
    private OnColorSelectedListener onColorSelectedListener;

    public ColorPicker(Context context) {
        this(context, null);
    }

    public ColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        pointerPaint.setStyle(Paint.Style.STROKE);
        pointerPaint.setColor(Color.WHITE);
        pointerPaint.setStrokeWidth(4f);
    }

    public void addHueBar(ColorBar bar) { addBar(bar, ColorBar.HUE); }

    public void addSaturationBar(ColorBar bar) { addBar(bar, ColorBar.SATURATION); }

    public void addValueBar(ColorBar bar) { addBar(bar, ColorBar.VALUE); }

    public void addRedBar(ColorBar bar) { addBar(bar, ColorBar.RED); }

    public void addGreenBar(ColorBar bar) { addBar(bar, ColorBar.GREEN); }

    public void addBlueBar(ColorBar bar) { addBar(bar, ColorBar.BLUE); }

    private void addBar(ColorBar bar, int kind) {
        // attach runs first so the bar's max is set before syncBars gives it a progress; with a
        // max of 100, a red of 200 would be clamped.
        bar.attach(this, kind);
        bars.add(bar);
        syncBars();
    }

    public void setOnColorChangedListener(OnColorChangedListener listener) {
        this.onColorChangedListener = listener;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.onColorSelectedListener = listener;
    }

    /** Shows the given colour on the wheel and the bars, without reporting it. */
    public void setmShowNewColor(int color) {
        // colorToHSV overwrites the triple in place; alpha is dropped, and getColor always returns
        // an opaque colour.
        Color.colorToHSV(color, hsv);
        syncBars();
        invalidate();
    }

    public int getColor() {
        return Color.HSVToColor(hsv);
    }

    public int getmRValue() { return Color.red(getColor()); }

    public int getmGValue() { return Color.green(getColor()); }

    public int getmBValue() { return Color.blue(getColor()); }

    public float getmHValue() { return hsv[0]; }

    public float getmSValue() { return hsv[1]; }

    public float getmVValue() { return hsv[2]; }

    void onBarChanged(int kind, int progress, boolean finished) {
        // The colour before the change supplies the two channels that a red, green or blue move
        // keeps.
        int color = getColor();
        switch (kind) {
            // 360 wraps to 0; both are red.
            case ColorBar.HUE: hsv[0] = progress % 360; break;
            case ColorBar.SATURATION: hsv[1] = progress / 100f; break;
            case ColorBar.VALUE: hsv[2] = progress / 100f; break;
            // An RGB move rebuilds the colour with one channel replaced and converts it back.
            // Example: from (200, 50, 50), red set to 100 gives (100, 50, 50): hue stays 0,
            // saturation becomes 0.5, value 100/255.
            case ColorBar.RED: Color.colorToHSV(Color.rgb(progress, Color.green(color), Color.blue(color)), hsv); break;
            case ColorBar.GREEN: Color.colorToHSV(Color.rgb(Color.red(color), progress, Color.blue(color)), hsv); break;
            default: Color.colorToHSV(Color.rgb(Color.red(color), Color.green(color), progress), hsv); break;
        }
        // The other bars follow; their setProgress calls are not from the user, so ColorBar does
        // not forward them.
        syncBars();
        invalidate();
        report(finished);
    }

    private void report(boolean finished) {
        if (onColorChangedListener != null) {
            onColorChangedListener.onColorChanged(getColor());
        }
        // Selection is reported only for a finished change, after the change report.
        if (finished && onColorSelectedListener != null) {
            onColorSelectedListener.onColorSelected(getColor());
        }
    }

    private void syncBars() {
        int color = getColor();
        for (ColorBar bar : bars) {
            switch (bar.kind) {
                // Rounding maps the float values onto the bars' integer steps, e.g. saturation
                // 0.456 shows as 46.
                case ColorBar.HUE: bar.setProgress(Math.round(hsv[0])); break;
                case ColorBar.SATURATION: bar.setProgress(Math.round(hsv[1] * 100)); break;
                case ColorBar.VALUE: bar.setProgress(Math.round(hsv[2] * 100)); break;
                case ColorBar.RED: bar.setProgress(Color.red(color)); break;
                case ColorBar.GREEN: bar.setProgress(Color.green(color)); break;
                default: bar.setProgress(Color.blue(color)); break;
            }
        }
    }

    private float ringWidth() {
        // A ring an eighth of the smaller side thick. Example: an 800x800 view gives a ring of
        // 100, a ring-centre radius of 350 and an inner disc of radius 250.
        return Math.min(getWidth(), getHeight()) / 8f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float ring = ringWidth();
        float radius = Math.min(cx, cy) - ring / 2f;
        // A view with no size yet draws nothing.
        if (radius <= 0) {
            return;
        }
        int[] hues = new int[7];
        for (int i = 0; i < hues.length; i++) {
            // Seven stops at 0, 60, ... 300 and again 0 degrees, so the gradient comes back to red
            // and the ring has no seam.
            hues[i] = Color.HSVToColor(new float[]{i * 60 % 360, 1f, 1f});
        }
        ringPaint.setShader(new SweepGradient(cx, cy, hues, null));
        ringPaint.setStrokeWidth(ring);
        canvas.drawCircle(cx, cy, radius, ringPaint);
        centerPaint.setColor(getColor());
        // The disc stops half a ring short of the ring's inner edge, leaving a gap.
        canvas.drawCircle(cx, cy, radius - ring, centerPaint);
        double angle = Math.toRadians(hsv[0]);
        // SweepGradient starts at 3 o'clock and runs clockwise on screen, as this angle does with
        // y pointing down, so the pointer sits over the hue it names.
        canvas.drawCircle(cx + (float) (radius * Math.cos(angle)), cy + (float) (radius * Math.sin(angle)), ring / 2f, pointerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Offsets from the view centre; the angle is taken wherever the touch lands, not only on
        // the ring.
        float dx = event.getX() - getWidth() / 2f, dy = event.getY() - getHeight() / 2f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float deg = (float) Math.toDegrees(Math.atan2(dy, dx));
                // atan2 gives -180 to 180 degrees, and negative angles are moved into 0-360.
                // Example: a touch straight above the centre gives -90, stored as 270.
                hsv[0] = deg < 0 ? deg + 360 : deg;
                if (hsv[1] == 0 && hsv[2] == 0) {
                    // A hue on black shows nothing: start from the full colour.
                    hsv[1] = 1f;
                    hsv[2] = 1f;
                }
                syncBars();
                invalidate();
                // Every touch reports the change; the lift also reports it as selected.
                report(event.getAction() == MotionEvent.ACTION_UP);
                return true;
            default:
                // Other actions, such as ACTION_CANCEL, leave the colour alone.
                return super.onTouchEvent(event);
        }
    }
}
