/*
 * Shows template images in a list and reports each tap, with the row's view and position, to an
 * OnTemplateImageClickListener. Each item is an Integer drawable resource ID that is loaded
 * straight into the row's image view. Holders copy the listener when they are created, so
 * setListener must be called before the rows are built.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.pritarel.alphaeggprinter.commons.base.BaseRecyclerAdapter;

import databinding.ItemTemplateImageBinding;

public class TemplateImageAdapter extends BaseRecyclerAdapter<ItemTemplateImageBinding, Integer, TemplateImageAdapter.TemplateImageViewHolder> {

    @Override
    protected ItemTemplateImageBinding createBinding(ViewGroup parent) {
        return ItemTemplateImageBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }

    @Override
    protected TemplateImageViewHolder createViewHolder(ViewGroup parent) {
        // The holder keeps the listener it receives here, so replacing the adapter's listener
        // later does not reach existing rows.
        return new TemplateImageViewHolder(createBinding(parent), listener);
    }

    class TemplateImageViewHolder extends BaseRecyclerAdapter.BaseViewHolder2<ItemTemplateImageBinding, Integer> {
        OnTemplateImageClickListener listener;

        public TemplateImageViewHolder(ItemTemplateImageBinding binding, OnTemplateImageClickListener listener) {
            super(binding);
            this.listener = listener;
        }

        @Override
        protected void bind(int position, Integer data) {

            Context context = binding.ivImage.getContext();
            // The item itself is the drawable resource ID. An ID that does not resolve makes
            // getDrawable throw.
            binding.ivImage.setImageDrawable(ContextCompat.getDrawable(context, data));
            // Only the position bound here is captured and reported.
            itemView.setOnClickListener(view -> onItemClicked(position, view));
        }

        private void onItemClicked(int pos, View view) {
            if (listener != null) {
                listener.onItemClick(view, pos);
            }
        }
    }

    public interface OnTemplateImageClickListener {
        void onItemClick(View view, int position);
    }

    private OnTemplateImageClickListener listener;

    public void setListener(OnTemplateImageClickListener listener) {
        this.listener = listener;
    }
}
