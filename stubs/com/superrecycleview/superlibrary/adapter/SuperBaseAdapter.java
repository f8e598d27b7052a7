// Stand-in for SuperRecyclerView's SuperBaseAdapter (com.supercwn.superrecycleview:superlibrary),
// which no registry here serves: a list adapter whose rows name their layout and fill a
// BaseViewHolder. Only the members the app calls.
package com.superrecycleview.superlibrary.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class SuperBaseAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    protected Context mContext;
    protected List<T> mData;

    public SuperBaseAdapter(Context context, List<T> data) {
        this.mContext = context;
        this.mData = data;
    }

    /** Layout resource of the row at this position. */
    protected abstract int getItemViewLayoutId(int position, T item);

    protected abstract void convert(BaseViewHolder holder, T item, int position);

    @Override
    public int getItemViewType(int position) {
        return getItemViewLayoutId(position, mData.get(position));
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int layoutId) {
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        convert(holder, mData.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }
}
