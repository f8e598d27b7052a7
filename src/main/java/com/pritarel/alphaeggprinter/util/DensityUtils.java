/*
 * Converts sizes with the display metrics of the given context, rounding each result to the
 * nearest whole number.
 */
package com.pritarel.alphaeggprinter.util;

import android.content.Context;

/**
 * Converts between dp and pixels of the screen.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // The +0.5 before the cast rounds to nearest: 10 dp at density 2.75 is 27.5, which becomes
        // 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int px2sp(Context context, int px) {
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
