/*
 * Lists typeface entries, highlights one row as selected, and passes row taps to a
 * TypefaceListener. The selection is an index, starting at 0, that bind compares with each row's
 * position. setSelectedPosition changes only that index, so the rows must be rebound before the
 * highlight moves. Every row uses the same view type. Each holder keeps the listener that was
 * present when it was created.
 */
package com.pritarel.alphaeggprinter.ui.printer.label.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritarel.alphaeggprinter.bean.TypefaceLibBean;
import com.pritarel.alphaeggprinter.commons.base.BaseRecyclerAdapter;

import databinding.ItemTypefaceBinding;

public class TypefaceAdapter extends BaseRecyclerAdapter<ItemTypefaceBinding, TypefaceLibBean, TypefaceAdapter.TypefaceViewHolder> {

    private static final int VIEW_TYPE_ITEM = 1;

    /**
     * Starts at 0, so the first row shows as selected until another index is set.
     */
    private int selectedPosition = 0;

    @Override
    public int getItemCount() {
        return super.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_ITEM;
    }

    @Override
    protected ItemTypefaceBinding createBinding(ViewGroup parent) {
        return ItemTypefaceBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }

    @Override
    protected TypefaceViewHolder createViewHolder(ViewGroup parent) {
        return new TypefaceViewHolder(createBinding(parent), listener);
    }

    class TypefaceViewHolder extends BaseRecyclerAdapter.BaseViewHolder2<ItemTypefaceBinding, TypefaceLibBean> {
        TypefaceListener listener;

        public TypefaceViewHolder(ItemTypefaceBinding binding, TypefaceListener listener) {
            super(binding);
            this.listener = listener;
        }

        @Override
        protected void bind(int position, TypefaceLibBean data) {
            // An entry whose resource ID is 0 shows the mark view, and any other ID hides it.
            if (data.getResId() == 0) {
                binding.markView.setVisibility(View.VISIBLE);
            } else {
                binding.markView.setVisibility(View.GONE);
            }
            // Setting the selected state for every row also clears it on recycled rows. For
            // example, with selectedPosition 2, only the row bound at position 2 is selected.
            itemView.setSelected(position == selectedPosition);
            itemView.setOnClickListener(view -> onItemClicked(position, data, view));
        }

        private void onItemClicked(int pos, TypefaceLibBean data, View view) {
            if (listener != null) {
                listener.onTypefaceSelected(pos, data);
            }
        }

    }

    /**
     * onTypefaceSelected is called on a row tap with the bound position and entry.
     */
    public interface TypefaceListener {
        void onTypefaceSelected(int position, TypefaceLibBean data);

        void onClear();
    }

    private TypefaceListener listener;

    public void setListener(TypefaceListener listener) {
        this.listener = listener;
    }

    /**
     * Issues no notify call, so the new selection appears only after the rows are rebound.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
