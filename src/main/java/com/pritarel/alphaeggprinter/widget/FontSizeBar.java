package com.pritarel.alphaeggprinter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A slider for a font size from 20 to 100; its value is its progress, and a value below 20 is
 * moved back up to 20.
 */
public class FontSizeBar extends AppCompatSeekBar {
    public static final int MIN_SIZE = 20;

    private OnNumChangeListener numChangeListener;

    public FontSizeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (progress < MIN_SIZE) {
                    setProgress(MIN_SIZE);
                } else if (numChangeListener != null) {
                    numChangeListener.onNumChange(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setNumChangeListener(OnNumChangeListener listener) {
        numChangeListener = listener;
    }

    public interface OnNumChangeListener {
        void onNumChange(int value);
    }
}
