/*
 * Shows template images in a list, sizing each image view from the drawable's own pixel dimensions
 * before setting the image. Each item is an Integer drawable resource ID. Taps report the row's
 * view and position to an OnTemplateClickListener. Holders copy the listener at creation, so
 * setListener must be called before the rows are built.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.pritarel.alphaeggprinter.commons.base.BaseRecyclerAdapter;

import databinding.ItemTemplateSizedBinding;

public class TemplateSizedAdapter extends BaseRecyclerAdapter<ItemTemplateSizedBinding, Integer, TemplateSizedAdapter.TemplateSizedViewHolder> {

    @Override
    protected ItemTemplateSizedBinding createBinding(ViewGroup parent) {
        return ItemTemplateSizedBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }

    @Override
    protected TemplateSizedViewHolder createViewHolder(ViewGroup parent) {
        // The holder keeps this listener reference, so a listener set afterwards does not reach
        // it.
        return new TemplateSizedViewHolder(createBinding(parent), listener);
    }

    class TemplateSizedViewHolder extends BaseRecyclerAdapter.BaseViewHolder2<ItemTemplateSizedBinding, Integer> {
        OnTemplateClickListener listener;

        public TemplateSizedViewHolder(ItemTemplateSizedBinding binding, OnTemplateClickListener listener) {
            super(binding);
            this.listener = listener;
        }

        @Override
        protected void bind(int position, Integer data) {

            Context context = binding.ivImage.getContext();
            // Read only the drawable's bounds to size the view before setting the image
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeResource returns no bitmap and fills in only
            // outWidth and outHeight, so the measuring pass allocates no pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), data, options);
            // These values are the image's own pixel size before any density scaling. For example,
            // a 300 by 200 bitmap passes setInitSize(300, 200). If the resource cannot be decoded
            // as a bitmap, both values are -1.
            binding.ivImage.setInitSize(options.outWidth, options.outHeight);
            binding.ivImage.setImageDrawable(ContextCompat.getDrawable(context, data));
            // The tap reports only the position captured here.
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
