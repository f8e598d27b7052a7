/*
 * A SeekBar that listens to itself and forwards user moves to the ColorPicker it is attached to.
 * attach, called from one of the picker's add methods, must run before it reports anything; until
 * then picker is null and moves are ignored.
 */
package com.pritarel.alphaeggprinter.widget.colorpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * One slider of the colour picker (hue, saturation, value, red, green or blue). Its kind is set
 * when the picker adds it; the picker then keeps it in step with the colour.
 */
public class ColorBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {
    /**
     * The kind values the picker switches on, with BLUE as the default case there.
     */
    static final int HUE = 0, SATURATION = 1, VALUE = 2, RED = 3, GREEN = 4, BLUE = 5;

    private ColorPicker picker;
    int kind;

    public ColorBar(Context context) {
        super(context);
    }

    public ColorBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void attach(ColorPicker picker, int kind) {
        this.picker = picker;
        this.kind = kind;
        // Range per kind: hue 0-360 degrees, saturation and value 0-100 percent, red, green and
        // blue 0-255.
        setMax(kind == HUE ? 360 : kind <= VALUE ? 100 : 255);
        setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user moves are forwarded; the picker's own setProgress calls arrive with fromUser
        // false, so syncing the bars does not loop back.
        if (fromUser && picker != null) {
            picker.onBarChanged(kind, progress, false);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The lift reports the settled value with finished true, which makes the picker announce a
        // selected colour.
        if (picker != null) {
            picker.onBarChanged(kind, getProgress(), true);
        }
    }
}
