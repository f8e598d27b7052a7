/*
 * Adapter base that keeps a list of items and binds each row through a holder that owns a binding.
 * onCreateViewHolder delegates to the subclass's createViewHolder, and onBindViewHolder passes the
 * position and its item to the holder's bind. Every setData refreshes the whole list.
 */
package com.pritarel.alphaeggprinter.commons.base;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.binding.BindingHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView adapter over a list of T whose rows are bindings of type VB; each holder binds
 * its row from the list.
 */
public abstract class BaseRecyclerAdapter<VB extends BindingHolder, T, VH extends BaseRecyclerAdapter.BaseViewHolder2<VB, T>>
        extends RecyclerView.Adapter<VH> {

    /**
     * Starts empty, so getItemCount is 0 before setData is called.
     */
    private List<T> data = new ArrayList<>();

    /**
     * Not called by this class; a subclass can use it from createViewHolder to make a row binding.
     */
    protected abstract VB createBinding(ViewGroup parent);

    protected abstract VH createViewHolder(ViewGroup parent);

    /** Keeps the caller's list itself, so the caller's later changes show after a notify. */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public List<T> getData() {
        return data;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // The position comes from getItemCount, so it stays in range as long as the list does not
        // shrink without a notify.
        holder.bind(position, data.get(position));
    }

    @Override
    public int getItemCount() {
        // setData(null) is allowed: the count becomes 0 and onBindViewHolder is not called.
        return data == null ? 0 : data.size();
    }

    public abstract static class BaseViewHolder2<VB extends BindingHolder, T> extends RecyclerView.ViewHolder {
        protected final VB binding;

        public BaseViewHolder2(VB binding) {
            // The row's view is the binding's root.
            super(binding.getRoot());
            this.binding = binding;
        }

        protected abstract void bind(int position, T data);
    }
}
