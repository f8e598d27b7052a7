/*
 * Lists CustomScheduleTable entries by scheduleName in a RecyclerView and draws a divider under
 * every row except the last. Clicks on a row's container go to the listener the holder got at
 * creation, along with the index and item from the latest bind. removeItem deletes an entry and
 * rebinds the rows whose index or last-row status changed.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.schedule.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritarel.alphaeggprinter.bean.CustomScheduleTable;
import com.pritarel.alphaeggprinter.commons.base.BaseRecyclerAdapter;

import databinding.ScheduleTableItemBinding;

public class ScheduleTableAdapter extends BaseRecyclerAdapter<ScheduleTableItemBinding, CustomScheduleTable, ScheduleTableAdapter.ScheduleTableHolder> {
    /**
     * Handed to holders at creation; setting it later does not reach holders that already exist.
     */
    private OnTableItemClickListener clickListener;

    @Override
    protected ScheduleTableItemBinding createBinding(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return ScheduleTableItemBinding.inflate(inflater, parent, false);
    }

    @Override
    protected ScheduleTableHolder createViewHolder(ViewGroup parent) {
        return new ScheduleTableHolder(createBinding(parent), clickListener);
    }

    class ScheduleTableHolder extends BaseViewHolder2<ScheduleTableItemBinding, CustomScheduleTable> {
        OnTableItemClickListener clickListener;

        public ScheduleTableHolder(ScheduleTableItemBinding binding, OnTableItemClickListener clickListener) {
            super(binding);
            this.clickListener = clickListener;
        }

        @Override
        protected void bind(int index, CustomScheduleTable item) {
            // The divider depends on the row's place in the list, so rows must be rebound whenever
            // the length changes, as removeItem does.
            if (index == ScheduleTableAdapter.this.getItemCount() - 1) {
                binding.divider.setVisibility(View.GONE);
            } else {
                binding.divider.setVisibility(View.VISIBLE);
            }
            binding.nameText.setText(item.scheduleName);
            binding.itemContainer.setOnClickListener(v -> onItemClicked(index, item, v));
        }

        private void onItemClicked(int index, CustomScheduleTable item, View itemView) {
            if (clickListener != null) {
                clickListener.onItemClick(itemView, index, item);
            }
        }
    }

    /**
     * Out-of-range positions are ignored. Example: with 5 items, removing position 2 leaves 4, so
     * rows 2 and 3 are rebound and their click lambdas get their new indexes. Removing position 4
     * rebinds an empty range (4, 0) and then rebinds row 3 so it hides its divider.
     */
    public void removeItem(int position) {
        if (position >= 0 && position < getData().size()) {
            getData().remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, getData().size() - position);
            // When the last row goes, the row before it becomes last and must hide its divider.
            if (position == getData().size() && position > 0) {
                notifyItemChanged(position - 1);
            }
        }
    }

    public void setClickListener(OnTableItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface OnTableItemClickListener {
        void onItemClick(View view, int position, CustomScheduleTable data);
    }
}
