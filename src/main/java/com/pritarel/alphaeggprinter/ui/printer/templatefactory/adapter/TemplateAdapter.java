/*
 * Shows template images in a list and reports taps, with the row's view and position, to an
 * OnTemplateClickListener. Each item is an Integer drawable resource ID that is loaded straight
 * into the row's image view. Each holder copies the listener at creation, so setListener must run
 * before the rows are built.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.pritarel.alphaeggprinter.commons.base.BaseRecyclerAdapter;

import databinding.ItemTemplateBinding;

public class TemplateAdapter extends BaseRecyclerAdapter<ItemTemplateBinding, Integer, TemplateAdapter.TemplateViewHolder> {

    @Override
    protected ItemTemplateBinding createBinding(ViewGroup parent) {
        return ItemTemplateBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }

    @Override
    protected TemplateViewHolder createViewHolder(ViewGroup parent) {
        // Passes the current listener to the holder, which keeps that reference for its whole
        // life.
        return new TemplateViewHolder(createBinding(parent), listener);
    }

    class TemplateViewHolder extends BaseRecyclerAdapter.BaseViewHolder2<ItemTemplateBinding, Integer> {
        OnTemplateClickListener listener;

        public TemplateViewHolder(ItemTemplateBinding binding, OnTemplateClickListener listener) {
            super(binding);
            this.listener = listener;
        }

        @Override
        protected void bind(int position, Integer data) {

            Context context = binding.ivImage.getContext();
            // The Integer item is used directly as a drawable resource ID. An ID that does not
            // resolve makes getDrawable throw.
            binding.ivImage.setImageDrawable(ContextCompat.getDrawable(context, data));
            // The tap reports only the position bound here, not the item.
            itemView.setOnClickListener(view -> onItemClicked(position, view));
        }

        private void onItemClicked(int pos, View view) {
            if (listener != null) {
                listener.onItemClick(view, pos);
            }
        }
    }

    public interface OnTemplateClickListener {
        void onItemClick(View view, int position);
    }

    private OnTemplateClickListener listener;

    public void setListener(OnTemplateClickListener listener) {
        this.listener = listener;
    }
}
