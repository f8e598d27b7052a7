/*
 * Shows material icons as rounded images, each loaded from MaterialFragment.ICON_URL_PREFIX with
 * the record's fullName appended. A tap on a row passes the whole backing list and that row's
 * position to the registered IconClickListener; with no listener set, the tap is ignored.
 */
package com.pritarel.alphaeggprinter.ui.main.material.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.MaterialIconsTable;
import com.pritarel.alphaeggprinter.glide.GlideImageLoader;
import com.pritarel.alphaeggprinter.ui.main.material.MaterialFragment;

import java.util.List;

public class MaterialIconsAdapter extends RecyclerView.Adapter<MaterialIconsAdapter.IconViewHolder> {
    private final Activity activity;
    private final List<MaterialIconsTable> icons; // 定义数据源
    private IconClickListener clickListener;

    public MaterialIconsAdapter(Activity activity, List<MaterialIconsTable> icons) {
        this.activity = activity;
        this.icons = icons;
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new IconViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sucai_pic, parent, false));
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, final int position) {
        // The URL is the prefix joined with fullName, so the emptiness check returns early only
        // when both parts are empty.
        String iconUrl = MaterialFragment.ICON_URL_PREFIX.concat(icons.get(position).fullName);
        if (TextUtils.isEmpty(iconUrl))
            return;
        // The value 6 is handed to the loader as the corner rounding for the image.
        GlideImageLoader.loadRounded(activity, iconUrl, holder.iconView, 6);
        // The position passed on is the one captured when this row was bound.
        holder.root.setOnClickListener(view -> dispatchClick(position, view));
    }

    @Override
    public int getItemCount() {
        return icons != null ? icons.size() : 0;
    }

    public interface IconClickListener {
        void onIconClick(List<MaterialIconsTable> icons, int position);
    }

    /**
     * 设置图标点击监听
     */
    public void setClickListener(IconClickListener clickListener) {
        this.clickListener = clickListener;
    }

    //将点击事件分发
    private void dispatchClick(int position, View view) {
        if (clickListener != null) {
            // The listener receives the adapter's own list reference rather than a copy, so it can
            // index that list with position directly.
            clickListener.onIconClick(icons, position);
        }
    }

    class IconViewHolder extends RecyclerView.ViewHolder {
        View root;
        ImageView iconView;

        public IconViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            iconView = itemView.findViewById(R.id.iv_work_pic);
        }
    }
}
