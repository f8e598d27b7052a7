/*
 * Binds a list of text values into a RecyclerView, one TextView per row, and marks one row as
 * selected. The adapter creates each holder with whatever listener it holds at that moment. The
 * holder's bind styles the row from its value and the selected position. It then forwards row
 * clicks to that listener with the position and value.
 */
package com.pritarel.alphaeggprinter.ui.printer.treasurebox.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseRecyclerAdapter;

import databinding.TreasureBoxItemBinding;

public class TextSizeAdapter extends BaseRecyclerAdapter<TreasureBoxItemBinding, String, TextSizeAdapter.ItemViewHolder> {
    /**
     * Index of the highlighted row; it starts at the first row and is compared with each position
     * in bind.
     */
    private int selectedPosition = 0;
    private OnItemClickListener listener;

    @Override
    protected TreasureBoxItemBinding createBinding(ViewGroup parent) {
        return TreasureBoxItemBinding.inflate(LayoutInflater.from(parent.getContext()),
                parent, false);
    }

    @Override
    protected ItemViewHolder createViewHolder(ViewGroup parent) {
        // Passes the listener as it stands now; a holder built before a later setListener call
        // keeps the earlier listener.
        return new ItemViewHolder(createBinding(parent), listener);
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    class ItemViewHolder extends BaseRecyclerAdapter.BaseViewHolder2<TreasureBoxItemBinding, String> {
        OnItemClickListener listener;

        public ItemViewHolder(TreasureBoxItemBinding binding, OnItemClickListener listener) {
            super(binding);
            this.listener = listener;
        }

        private void notifyItemClick(int position, String data, View v) {
            if (this.listener != null) {
                this.listener.onItemClick(v, position, data);
            }
        }

        @Override
        protected void bind(int position, String item) {
            Context context = binding.tvValue.getContext();
            // The value "5.0" gets smaller text, the yellow background, and grey text unless its
            // row is selected; every other value is 16sp black on the plain background whatever
            // the selection.
            if ("5.0".equals(item)) {
                binding.tvValue.setTextSize(14);
                binding.tvValue.setTextColor(ContextCompat.getColor(context,
                        position == selectedPosition ? R.color.black : R.color.color_999999));
                binding.tvValue.setBackground(ContextCompat.getDrawable(context,
                        R.drawable.shape_edit_text_line_spacing_yellow_bg));
            } else {
                binding.tvValue.setTextSize(16);
                binding.tvValue.setTextColor(ContextCompat.getColor(context, R.color.black));
                binding.tvValue.setBackground(ContextCompat.getDrawable(context, R.drawable.shape_edit_text_line_spacing_bg));
            }

            // The selected state is set on every bind, so a recycled row does not keep the state
            // of the row it last showed.
            binding.tvValue.setSelected(position == selectedPosition);
            binding.tvValue.setText(item);
            // The lambda captures the bind-time position and item, and these are what the listener
            // receives.
            itemView.setOnClickListener(v -> notifyItemClick(position, item, v));
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int position, String data);
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only stores the index; rows show it the next time they are bound.
        this.selectedPosition = selectedPosition;
    }
}
