/*
 * Binds video file paths to grid cells, each holding a thumbnail and a selection icon. The icon is
 * shown only in select mode and reflects whether the path is in selectedList. Tapping the icon
 * adds or removes that path. selectAll copies every path into the selection and selectNone empties
 * it. Callers switch modes and must call notifyDataSetChanged themselves. getSelectedList hands
 * out the live list, which the activity reads and clears directly. Tapping the rest of a cell only
 * informs the OnSelectionListener.
 */
package com.pritarel.alphaeggprinter.ui.main.device.lpyj;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.target.DrawableImageViewTarget;
import com.pritarel.alphaeggprinter.R;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    private Activity activity;
    private List<String> videoList;
    /**
     * Selected paths, matched with equals. getSelectedList returns this same list, not a copy.
     */
    private List<String> selectedList;
    private OnSelectionListener selectionListener;

    /**
     * When false, state icons are hidden. A change needs the caller to notify the adapter.
     */
    private boolean selectMode = false;

    /**
     * These flags record the last select-all or select-none; in select mode bind sets the state
     * icon from selectedList.
     */
    private boolean selectAllFlag = false;
    private boolean selectNoneFlag = false;

    public VideoAdapter(Activity activity, List<String> videoList) {
        this.activity = activity;
        this.videoList = videoList;
        this.selectedList = new ArrayList<>();
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VideoViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_work_yj, parent, false));
    }



    @Override
    public void onBindViewHolder(VideoViewHolder holder, int position) {
        // The icon is rebuilt from selectedList on every bind, so rebinding shows the current
        // selection.
        if (selectMode) {
            holder.stateView.setVisibility(View.VISIBLE);
            if (selectedList.contains(videoList.get(position))) {
                holder.stateView.setImageResource(R.mipmap.img_selected);
            } else {
                holder.stateView.setImageResource(R.mipmap.img_unselected);
            }
        } else {
            holder.stateView.setVisibility(View.GONE);
        }

        String videoPath = videoList.get(position);
        // Only paths ending in ".mp4" (case-sensitive) get a Glide load. A half-size thumbnail
        // request shows first, and only the transformed result is cached on disk.
        if(videoPath.endsWith(".mp4")) {
            Glide.with(activity)
                    .load(videoPath)
                    .thumbnail(0.5f)
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(new DrawableImageViewTarget(holder.thumbView));
        }
        // Both listeners capture the position and holder from this bind.
        holder.stateView.setOnClickListener(view -> toggleSelection(position, holder, view));
        // A tap on the cell body does not change the selection; it only informs the listener.
        holder.rootView.setOnClickListener(this::notifyListener);
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    /**
     * Reports the flag from the last selectAll or selectNone call, not whether every item is
     * selected now; toggling single items leaves it unchanged.
     */
    public boolean isSelectAll() {
        return selectAllFlag;
    }

    public boolean isSelectNone() {
        return selectNoneFlag;
    }

    private void toggleSelection(int position, VideoViewHolder holder, View view) {
        // Updates the list and the icon in place, with no rebind.
        if (selectedList.contains(videoList.get(position))) {
            selectedList.remove(videoList.get(position));
            holder.stateView.setImageResource(R.mipmap.img_unselected);
        } else {
            selectedList.add(videoList.get(position));
            holder.stateView.setImageResource(R.mipmap.img_selected);
        }
    }

    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbView;
        ImageView stateView;
        View rootView;
        public VideoViewHolder(View rootView) {
            super(rootView);
            this.rootView = rootView;
            thumbView = rootView.findViewById(R.id.iv_work_yj);
            stateView = rootView.findViewById(R.id.iv_work_yj_state);
        }
    }

    public interface OnSelectionListener {
        void onSelectionChanged();
    }

    private void notifyListener(View view) {
        if (selectionListener != null) {
            selectionListener.onSelectionChanged();
        }
    }

    public void setSelectionListener(OnSelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    /**
     * The list is cleared before copying, so no path is listed twice. For example, three videos
     * with one already selected give exactly three entries.
     */
    public void selectAll(boolean selectAllFlag) {
        this.selectAllFlag = selectAllFlag;
        selectNoneFlag = false;
        selectedList.clear();
        selectedList.addAll(videoList);
    }

    public void selectNone(boolean selectNoneFlag) {
        this.selectNoneFlag = selectNoneFlag;
        selectAllFlag = false;
        selectedList.clear();
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public List<String> getSelectedList() {
        return selectedList;
    }

    /**
     * Replaces the reference, so later toggles and selections act on the given list.
     */
    public void setSelectedList(List<String> selectedList) {
        this.selectedList = selectedList;
    }
}
