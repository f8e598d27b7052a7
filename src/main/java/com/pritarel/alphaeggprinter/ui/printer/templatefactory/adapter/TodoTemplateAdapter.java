/*
 * Shows to-do template entries in a list, sizing each image view from the entry's drawable before
 * displaying it. Taps report the row's view, position and entry to an OnTodoTemplateClickListener.
 * Each entry supplies a drawable resource ID through getResId, which is read twice in bind: once
 * to measure and once to load. Holders copy the listener at creation, so setListener must be
 * called before the rows are built.
 */
package com.pritarel.alphaeggprinter.ui.printer.templatefactory.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.pritarel.alphaeggprinter.bean.TodoTemplateBean;
import com.pritarel.alphaeggprinter.commons.base.BaseRecyclerAdapter;

import databinding.ItemTodoTemplateBinding;

public class TodoTemplateAdapter extends BaseRecyclerAdapter<ItemTodoTemplateBinding, TodoTemplateBean, TodoTemplateAdapter.TodoTemplateViewHolder> {

    @Override
    protected ItemTodoTemplateBinding createBinding(ViewGroup parent) {
        return ItemTodoTemplateBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }

    @Override
    protected TodoTemplateViewHolder createViewHolder(ViewGroup parent) {
        // The holder keeps this listener for its whole life, and later setListener calls do not
        // change it.
        return new TodoTemplateViewHolder(createBinding(parent), listener);
    }

    class TodoTemplateViewHolder extends BaseRecyclerAdapter.BaseViewHolder2<ItemTodoTemplateBinding, TodoTemplateBean> {
        OnTodoTemplateClickListener listener;

        public TodoTemplateViewHolder(ItemTodoTemplateBinding binding, OnTodoTemplateClickListener listener) {
            super(binding);
            this.listener = listener;
        }

        @Override
        protected void bind(int position, TodoTemplateBean data) {

            Context context = binding.ivImage.getContext();
            // Read only the drawable's bounds to size the view before setting the image
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decodeResource returns no bitmap and fills in only
            // outWidth and outHeight, so measuring costs no pixel memory.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(context.getResources(), data.getResId(), options);
            // The size is the image's own pixel size before density scaling. For example, a 300 by
            // 200 bitmap gives setInitSize(300, 200). If the resource cannot be decoded as a
            // bitmap, both values are -1.
            binding.ivImage.setInitSize(options.outWidth, options.outHeight);
            binding.ivImage.setImageDrawable(ContextCompat.getDrawable(context, data.getResId()));
            // Captures both the position and the entry, so the listener receives the bound entry
            // without looking it up.
            itemView.setOnClickListener(view -> onItemClicked(position, data, view));
        }

        private void onItemClicked(int pos, TodoTemplateBean data, View view) {
            if (listener != null) {
                listener.onItemClick(view, pos, data);
            }
        }
    }

    public interface OnTodoTemplateClickListener {
        void onItemClick(View view, int position, TodoTemplateBean data);
    }

    private OnTodoTemplateClickListener listener;

    public void setListener(OnTodoTemplateClickListener listener) {
        this.listener = listener;
    }
}
