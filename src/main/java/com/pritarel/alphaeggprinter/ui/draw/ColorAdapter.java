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
    private int[] colors = new int[]{};

    public int getColor(final int position){
        return colors[position];
    }

    @Override
    public void onBindViewHolder(@NonNull final ColorViewHolder holder, final int position) {
        holder.colorView.setBackgroundColor(colors[position]);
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
