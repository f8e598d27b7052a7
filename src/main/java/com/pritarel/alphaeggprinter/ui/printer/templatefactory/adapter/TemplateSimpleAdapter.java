/*
 * Shows template images in a list and sends each tap, with the row's view and position, to an
 * OnTemplateClickListener. Every item is an Integer drawable resource ID that is shown as-is in
 * the row's image view. Because holders copy the listener at creation, setListener has to come
 * before the rows are built.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.pritarel.alphaeggprinter.commons.base.BaseRecyclerAdapter;

import databinding.ItemTemplateSimpleBinding;

public class TemplateSimpleAdapter extends BaseRecyclerAdapter<ItemTemplateSimpleBinding, Integer, TemplateSimpleAdapter.TemplateSimpleViewHolder> {

    @Override
    protected ItemTemplateSimpleBinding createBinding(ViewGroup parent) {
        return ItemTemplateSimpleBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }

    @Override
    protected TemplateSimpleViewHolder createViewHolder(ViewGroup parent) {
        // Each holder keeps this listener reference from the moment it is created.
        return new TemplateSimpleViewHolder(createBinding(parent), listener);
    }

    class TemplateSimpleViewHolder extends BaseRecyclerAdapter.BaseViewHolder2<ItemTemplateSimpleBinding, Integer> {
        OnTemplateClickListener listener;

        public TemplateSimpleViewHolder(ItemTemplateSimpleBinding binding, OnTemplateClickListener listener) {
            super(binding);
            this.listener = listener;
        }

        @Override
        protected void bind(int position, Integer data) {

            Context context = binding.ivImage.getContext();
            // Uses the Integer item as a drawable resource ID. An ID that does not resolve makes
            // getDrawable throw.
            binding.ivImage.setImageDrawable(ContextCompat.getDrawable(context, data));
            // Captures the bound position, which is the value the listener receives on a tap.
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
