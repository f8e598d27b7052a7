/*
 * Shows a list of drawable resource IDs as images in a RecyclerView and frames the row whose
 * position equals selectedPosition with the orange line drawable. Each holder keeps the click
 * listener that was set when it was created. Its bind step attaches a row click that reports the
 * bound position and resource ID to that listener.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseRecyclerAdapter;

import databinding.DrawableItemBinding;

public class DrawableAdapter extends BaseRecyclerAdapter<DrawableItemBinding, Integer, DrawableAdapter.DrawableHolder> {
    /**
     * Handed to each holder when it is created, so a listener set after holders exist only reaches
     * holders created later.
     */
    private OnDrawableClickListener clickListener;
    /**
     * Starts at 0, so the first image is framed until the caller picks another.
     */
    private int selectedPosition = 0;

    @Override
    protected DrawableItemBinding createBinding(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return DrawableItemBinding.inflate(inflater, parent, false);
    }

    @Override
    protected DrawableHolder createViewHolder(ViewGroup parent) {
        return new DrawableHolder(createBinding(parent), clickListener);
    }

    class DrawableHolder extends BaseViewHolder2<DrawableItemBinding, Integer> {
        OnDrawableClickListener clickListener;

        public DrawableHolder(DrawableItemBinding binding, OnDrawableClickListener clickListener) {
            super(binding);
            this.clickListener = clickListener;
        }

        @Override
        protected void bind(int position, Integer item) {
            Context context = itemView.getContext();
            // The else branch matters because holders are recycled: a holder that framed the
            // selected row would otherwise keep the frame at another position.
            if (position == selectedPosition) {
                binding.selectionFrame.setBackground(ContextCompat.getDrawable(context, R.drawable.table_line_orange));
            } else {
                binding.selectionFrame.setBackground(null);
            }
            binding.imageView.setImageDrawable(ContextCompat.getDrawable(context, item));
            itemView.setOnClickListener(v -> onItemClicked(position, item, v));
        }

        private void onItemClicked(int index, Integer drawableRes, View itemView) {
            if (clickListener != null) {
                clickListener.onItemClick(itemView, index, drawableRes);
            }
        }
    }

    public void setClickListener(OnDrawableClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Only stores the value; rows already on screen keep their old frame until the caller has them
     * rebound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public interface OnDrawableClickListener {
        void onItemClick(View view, int position, Integer data);
    }
}
