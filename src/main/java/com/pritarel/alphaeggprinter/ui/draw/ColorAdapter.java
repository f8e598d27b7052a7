/*
 * Supplies a fixed palette of colour swatches to a RecyclerView. Each bound row gets its swatch
 * background set to the colour at its position, and a tap on the row passes that position to an
 * optional click listener, which can turn it back into a colour with getColor.
 */
package com.pritarel.alphaeggprinter.ui.draw;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.widget.customviews.ItemClickListener;

/**
 * 颜色适配器
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {
    private ItemClickListener itemClickListener;
    /**
     * The item count is this array's length, so valid positions run from 0 to 23; getColor throws
     * ArrayIndexOutOfBoundsException for any position outside that range.
     */
    private int[] colors = new int[]{
            0xFF000000, 0xFF424242, 0xFF757575, 0xFFBDBDBD, 0xFFFFFFFF, 0xFF795548,
            0xFFF44336, 0xFFE91E63, 0xFF9C27B0, 0xFF673AB7, 0xFF3F51B5, 0xFF2196F3,
            0xFF03A9F4, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39,
            0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFFFF5722, 0xFF607D8B, 0xFF9E9E9E};

    public int getColor(final int position){
        return colors[position];
    }

    @Override
    public void onBindViewHolder(@NonNull final ColorViewHolder holder, final int position) {
        holder.colorView.setBackgroundColor(colors[position]);
        // The listener field is read only when a click happens, so a listener set after binding
        // still gets the click; with none set, the tap does nothing.
        holder.rootView.setOnClickListener(v -> dispatchItemClick(position,v));
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int i) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_color_add_normal, parent, false);
        return new ColorViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    private void dispatchItemClick(int position,View view){
        if (itemClickListener != null){
            itemClickListener.onItemClick(view, position);
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

}
