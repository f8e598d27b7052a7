/*
 * Holds the row's root view, which the adapter uses as the click target, and the swatch view found
 * by id, whose background the adapter colours.
 */
package com.pritarel.alphaeggprinter.ui.draw;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;

class ColorViewHolder extends RecyclerView.ViewHolder {
    View rootView;
    TextView colorView;

    public ColorViewHolder(@NonNull final View itemView) {
        super(itemView);
        this.rootView = itemView;
        colorView = itemView.findViewById(R.id.color_pic);
    }

}
