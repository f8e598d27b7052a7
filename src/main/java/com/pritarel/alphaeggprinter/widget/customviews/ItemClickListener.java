/*
 * A pair of callbacks that a list calls with the tapped row's view and its position.
 */
package com.pritarel.alphaeggprinter.widget.customviews;

import android.view.View;

/** Told when a list row is tapped or long-pressed. */
public interface ItemClickListener {
    void onItemClick(View view, int position);

    void onItemLongClick(View view, int position);
}
