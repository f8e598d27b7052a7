/*
 * Maps seek bar positions 0 to 80 onto font sizes by adding MIN_SIZE, and reports the size to one
 * OnNumChangeListener. The inner change listener reports moves made by the user and by code. The
 * setProgress override adds a report for a repeated position, which the base bar skips.
 */
package com.pritarel.alphaeggprinter.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A slider for a font size from 20 to 100: position 0 stands for 20, and the listener gets the
 * size (position + 20), also when setProgress keeps the same position.
 */
public class FontSizeBar extends AppCompatSeekBar {
    public static final int MIN_SIZE = 20;

    private OnNumChangeListener numChangeListener;

    public FontSizeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A max of 80 gives 81 positions, i.e. sizes 20 to 100 inclusive.
        setMax(100 - MIN_SIZE);
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (numChangeListener != null) {
                    // fromUser is ignored, so drags and programmatic moves are reported alike.
                    numChangeListener.onNumChange(progress + MIN_SIZE);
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

    @Override
    public synchronized void setProgress(int progress) {
        // Checked before the call, because the base bar does not call onProgressChanged for an
        // unchanged position. Without this, calling setProgress(30) twice would report 50 only
        // once.
        boolean same = progress == getProgress();
        super.setProgress(progress);
        if (same && numChangeListener != null) {
            numChangeListener.onNumChange(progress + MIN_SIZE);
        }
    }

    public void setNumChangeListener(OnNumChangeListener listener) {
        numChangeListener = listener;
    }

    public interface OnNumChangeListener {
        void onNumChange(int value);
    }
}
