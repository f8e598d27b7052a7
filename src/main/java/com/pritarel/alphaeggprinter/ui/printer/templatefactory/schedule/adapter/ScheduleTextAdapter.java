/*
 * Shows a list of strings in a RecyclerView and styles at most one row, the one at highlightIndex,
 * in the primary colour at 15sp with fake bold; the other rows get plain black 14sp text. The
 * highlight is drawn only while selectedIndex equals previousIndex, which is the selectedIndex
 * value stored at the latest click that reached a listener. The setters only store their values,
 * so callers must have rows rebound to see a change.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.schedule.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseRecyclerAdapter;

import databinding.ScheduleTextItemBinding;

public class ScheduleTextAdapter extends BaseRecyclerAdapter<ScheduleTextItemBinding, String, ScheduleTextAdapter.ScheduleTextHolder> {
    private OnTextItemClickListener itemClickListener;
    /**
     * Starts equal to previousIndex, so before any click the highlight depends on highlightIndex
     * alone.
     */
    private int selectedIndex = 0;
    /**
     * -1 matches no position, so no row is highlighted until it is set.
     */
    private int highlightIndex = -1;
    private int previousIndex = 0;

    @Override
    protected ScheduleTextItemBinding createBinding(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return ScheduleTextItemBinding.inflate(inflater, parent, false);
    }

    @Override
    protected ScheduleTextHolder createViewHolder(ViewGroup parent) {
        return new ScheduleTextHolder(createBinding(parent), itemClickListener);
    }

    class ScheduleTextHolder extends BaseViewHolder2<ScheduleTextItemBinding, String> {
        OnTextItemClickListener clickListener;

        public ScheduleTextHolder(ScheduleTextItemBinding binding, OnTextItemClickListener clickListener) {
            super(binding);
            this.clickListener = clickListener;
        }

        @Override
        protected void bind(int position, String item) {
            Context mContext = binding.textView.getContext();
            // Example: with selectedIndex 0, a click stores previousIndex 0. If the listener then
            // sets selectedIndex to 2, no row is highlighted until a later click stores 2 while
            // selectedIndex is still 2.
            if (selectedIndex == previousIndex && position == highlightIndex) {
                binding.textView.setTextColor(ContextCompat.getColor(mContext, R.color.colorPrimaryBefore));
                binding.textView.setTextSize(15);
                binding.textView.getPaint().setFakeBoldText(true);
            } else {
                binding.textView.setTextColor(ContextCompat.getColor(mContext, R.color.black));
                binding.textView.setTextSize(14);
                binding.textView.getPaint().setFakeBoldText(false);
            }
            binding.textView.setText(item);
            itemView.setOnClickListener(v -> onItemClicked(position, item, v));
        }

        private void onItemClicked(int index, String item, View itemView) {
            if (clickListener != null) {
                // Stored before the listener runs, so whatever the listener does to selectedIndex
                // is compared against the value from before the click. With no listener, nothing
                // is stored.
                previousIndex = selectedIndex;
                clickListener.onItemClick(itemView, index, item);
            }
        }
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setItemClickListener(OnTextItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setHighlightIndex(int highlightIndex) {
        this.highlightIndex = highlightIndex;
    }

    public interface OnTextItemClickListener {
        void onItemClick(View view, int position, String data);
    }
}
