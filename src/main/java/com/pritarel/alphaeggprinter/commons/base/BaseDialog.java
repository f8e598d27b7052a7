/*
 * Gives subclasses a dialog with no title bar and a transparent window background, plus helpers
 * that build its content in code. dp converts density-independent values to pixels, card makes a
 * padded vertical container with a rounded coloured background, and text adds a centred, padded,
 * full-width TextView to a given parent. TEXT_COLOR is the shared colour for that text.
 */
package com.pritarel.alphaeggprinter.commons.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Base of the app's own dialogs: a rounded white card without a window title.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        // requestWindowFeature must run before any content is set, which is why it sits in the
        // constructor.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            // The transparent window background lets the rounded corners drawn by card show
            // instead of a rectangular frame.
            getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }
    }

    protected int dp(float value) {
        // The cast truncates: 12 dp at density 2.625 gives 31.5, which becomes 31 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getContext().getResources().getDisplayMetrics());
    }

    /** A vertical card with rounded corners in the given colour. */
    protected LinearLayout card(int color) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(dp(20), dp(16), dp(20), dp(16));
        layout.setMinimumWidth(dp(260));
        GradientDrawable background = new GradientDrawable();
        background.setColor(color);
        background.setCornerRadius(dp(12));
        layout.setBackground(background);
        return layout;
    }

    protected TextView text(LinearLayout parent, CharSequence text, float sizeSp, int color) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(8), dp(8), dp(8), dp(8));
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    protected static final int TEXT_COLOR = Color.parseColor("#333333");
}
