/*
 * Shows the saved picture paths, stored as a JSON string list, in a three-column grid with an
 * empty view when there are none. The list is re-read on every resume. A tap hands a copy of the
 * whole list and the tapped index to the detail screen.
 */
package com.pritarel.alphaeggprinter.ui.main.device.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.commons.base.BaseActivity;
import com.pritarel.alphaeggprinter.glide.GlideImageLoader;
import com.pritarel.alphaeggprinter.ui.main.HomePicDetailActivity;
import com.pritarel.alphaeggprinter.util.LanguageUtils;

import java.util.ArrayList;
import java.util.List;

import databinding.ActivityMyDrawWorksBinding;

/**
 * 我的绘图作品: the saved pictures (the "FEED_INFO" path list, newest first) in a grid. A tap opens
 * them in HomePicDetailActivity at that picture.
 */
public class MyDrawWorksActivity extends BaseActivity<ActivityMyDrawWorksBinding> {
    /**
     * This list is filled by loadPicPaths() and read by both the adapter and openDetail(), so all
     * three see the same order.
     */
    private final ArrayList<String> picPaths = new ArrayList<>();
    private WorksAdapter worksAdapter;

    @Override
    public ActivityMyDrawWorksBinding createBinding() {
        return ActivityMyDrawWorksBinding.inflate(getLayoutInflater());
    }

    @Override
    public void initView() {
        // loadPicPaths() notifies this adapter, so it must be created before the first onResume().
        worksAdapter = new WorksAdapter();
        binding.recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        binding.recyclerView.setAdapter(worksAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read again each time, so pictures saved or deleted elsewhere show up.
        loadPicPaths();
    }

    /**
     * The list is always emptied first. An absent or empty stored value, or a null parse result,
     * leaves it empty and shows the empty view.
     */
    private void loadPicPaths() {
        picPaths.clear();
        String feedInfo = LanguageUtils.getString(getApplicationContext(), "FEED_INFO");
        if (!TextUtils.isEmpty(feedInfo)) {
            List<String> pathList = JSON.parseArray(feedInfo, String.class);
            if (pathList != null) {
                picPaths.addAll(pathList);
            }
        }
        // The whole list may change on each reload, so every row is redrawn.
        worksAdapter.notifyDataSetChanged();
        binding.emptyView.setVisibility(picPaths.isEmpty() ? View.VISIBLE : View.GONE);
        binding.recyclerView.setVisibility(picPaths.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void openDetail(int position) {
        Intent intent = new Intent(this, HomePicDetailActivity.class);
        // A copy is passed, so a later reload of picPaths does not change the list the detail
        // screen was given.
        intent.putStringArrayListExtra("imgStrs", new ArrayList<>(picPaths));
        // This index points into the copied list, which matches the grid's order at the time of
        // the tap.
        intent.putExtra("clickPosition", position);
        intent.putExtra("showTitleLayout", true);
        intent.putExtra("showTitleCloudLayout", false);
        startActivity(intent);
    }

    private class WorksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // An empty anonymous subclass is used because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_draw_work, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ImageView imageView = holder.itemView.findViewById(R.id.iv_my_draw_work);
            GlideImageLoader.loadRounded(MyDrawWorksActivity.this, picPaths.get(position), imageView, 4);
            // The position is read at tap time, not at bind time.
            holder.itemView.setOnClickListener(v -> openDetail(holder.getAdapterPosition()));
        }

        @Override
        public int getItemCount() {
            return picPaths.size();
        }
    }
}
