/*
 * Builds a horizontal row of three TextViews (minus, value, plus) and reads its range and start
 * value from the layout's styled attributes. Taps on the minus and plus views call changeBy, which
 * clamps the result to minValue..maxValue, updates the middle text and notifies the listener only
 * when the value actually changed. No setter changes the value from code, so the listener only
 * fires on taps.
 */
package com.pritarel.alphaeggprinter.widget.templatefac;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritarel.alphaeggprinter.R;

/**
 * "-  n  +" stepper kept within the stepperMin..stepperMax attributes of its layout. Each change
 * is reported with the new value.
 */
public class NumberStepperView extends LinearLayout {

    private final int minValue;
    private final int maxValue;
    private int value;
    private final TextView valueText;
    private OnNumChangeListener numChangeListener;

    public NumberStepperView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberStepperView);
        // Defaults to a range of 1..10 when the layout sets neither bound.
        minValue = a.getInt(R.styleable.NumberStepperView_stepperMin, 1);
        maxValue = a.getInt(R.styleable.NumberStepperView_stepperMax, 10);
        // The start value is not clamped; a layout value of 15 with a maximum of 10 shows 15 until
        // the first tap.
        value = a.getInt(R.styleable.NumberStepperView_stepperValue, minValue);
        // The TypedArray is recycled right after the three reads, before any view is created.
        a.recycle();
        // Created in display order, which is also the order addView uses below.
        TextView minus = createText("-");
        valueText = createText(String.valueOf(value));
        TextView plus = createText("+");
        minus.setOnClickListener(v -> changeBy(-1));
        plus.setOnClickListener(v -> changeBy(1));
        addView(minus);
        addView(valueText);
        addView(plus);
    }

    private TextView createText(String text) {
        TextView tv = new TextView(getContext());
        int padding = Math.round(8 * getResources().getDisplayMetrics().density);
        tv.setPadding(padding, 0, padding, 0);
        tv.setTextColor(Color.BLACK);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(text);
        return tv;
    }

    private void changeBy(int step) {
        // Clamps after the step: with value 10 and max 10, a plus tap gives min(10, 11) = 10; from
        // an out-of-range 15, a plus tap gives 10.
        int newValue = Math.max(minValue, Math.min(maxValue, value + step));
        // At a bound the tap changes nothing, so neither the text nor the listener is touched.
        if (newValue == value) {
            return;
        }
        value = newValue;
        valueText.setText(String.valueOf(value));
        if (numChangeListener != null) {
            numChangeListener.onNumChange(this, value);
        }
    }

    public void setOnNumChangeListener(OnNumChangeListener numChangeListener) {
        this.numChangeListener = numChangeListener;
    }

    public interface OnNumChangeListener {
        void onNumChange(View view, int value);
    }
}
