/*
 * Narrows the switch's change callback to the new checked state by wrapping a one-argument
 * listener in the base CompoundButton listener.
 */
package com.pritarel.alphaeggprinter.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * On/off switch whose listener gets only the new state.
 */
public class SwitchButton extends SwitchCompat {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(boolean isChecked);
    }

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        // This overloads rather than overrides the base method. A null listener clears the base
        // listener, and a later call to the base method replaces this wrapper.
        super.setOnCheckedChangeListener(listener == null ? null : (button, isChecked) -> listener.onCheckedChanged(isChecked));
    }
}
