/*
 * A RecyclerView adapter for a background picker that loads each thumbnail URL with rounded
 * corners. A "000" entry is drawn as a local placeholder with a label instead. Taps go to an
 * optional listener along with the whole list.
 */
package com.pritarel.alphaeggprinter.ui.main.device.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.glide.GlideImageLoader;

import java.util.List;

/**
 * Background templates: thumbnail URLs, with the "000" entry standing for "no background".
 * A tap reports the list and the tapped position.
 */
public class CtbgAdapter extends RecyclerView.Adapter<CtbgAdapter.CtbgViewHolder> {
    private final Activity activity;
    private final List<String> items;
    private CtbgClickListener clickListener;

    public CtbgAdapter(Activity activity, List<String> items) {
        this.activity = activity;
        this.items = items;
    }

    public interface CtbgClickListener {
        void onCtbgClick(List<String> data, int position);
    }

    public void setClickListener(CtbgClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public CtbgViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CtbgViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ctbg, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CtbgViewHolder holder, int position) {
        String item = items.get(position);
        // Calling equals on the literal means a null entry counts as a URL rather than throwing
        // here.
        boolean none = "000".equals(item);
        // Visibility is set in both branches because recycled rows may come from the other kind of
        // entry.
        holder.noneView.setVisibility(none ? View.VISIBLE : View.GONE);
        if (none) {
            // The placeholder image replaces whatever a recycled row last loaded.
            holder.imageView.setImageResource(R.drawable.ctbg_none_bg);
        } else {
            GlideImageLoader.loadRounded(activity, item, holder.imageView, 4);
        }
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                // The position is the one captured at bind time, and the listener receives the
                // adapter's own list, not a copy.
                clickListener.onCtbgClick(items, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return items == null ? 0 : items.size();
    }

    static class CtbgViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;
        final TextView noneView;

        CtbgViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_ctbg);
            noneView = itemView.findViewById(R.id.tv_ctbg_none);
        }
    }
}
