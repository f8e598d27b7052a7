/*
 * Passes its constructor arguments straight to GridLayoutManager and changes nothing else. Items
 * are laid out as the base class does: spanCount columns, or spanCount rows when the orientation
 * is horizontal.
 */
package com.pritarel.alphaeggprinter.widget;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The grid layout of the app's lists (colour presets, error cards, subjects).
 */
public class CustomGridLayoutManager extends GridLayoutManager {

    public CustomGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public CustomGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
