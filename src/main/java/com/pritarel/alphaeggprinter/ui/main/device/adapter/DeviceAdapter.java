/*
 * A RecyclerView adapter for subject tabs, labelled with each subject's name and record count. It
 * keeps one selected index that it shows through the view's selected state. A tap moves the
 * selection, redraws all tabs, and then tells the optional listener.
 */
package com.pritarel.alphaeggprinter.ui.main.device.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.SubjectTable;
import com.pritarel.alphaeggprinter.widget.customviews.ItemClickListener;

import java.util.List;

/**
 * Subject tabs (name and number of records); one tab is selected. A tap reports the tab view
 * (id sucai_title_tips_view) and its position.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.SubjectViewHolder> {
    private final Activity activity;
    private final List<SubjectTable> subjects;
    private ItemClickListener itemClickListener;
    /**
     * The first tab is selected until another is tapped or set.
     */
    private int selectedPosition = 0;

    public DeviceAdapter(Activity activity, List<SubjectTable> subjects) {
        this.activity = activity;
        this.subjects = subjects;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * No refresh is triggered here, so the caller must notify the adapter for the change to show.
     */
    public void selectPosition(int position) {
        this.selectedPosition = position;
    }

    @NonNull
    @Override
    public SubjectViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SubjectViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_device_subject, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SubjectViewHolder holder, int position) {
        SubjectTable subject = subjects.get(position);
        // The tab label comes from a format string filled with the subject's name and record
        // count.
        holder.titleView.setText(activity.getString(R.string.device_subject_tab_txt, subject.getErrorSubjectName(), subject.getErrorSubjectNum()));
        holder.titleView.setSelected(position == selectedPosition);
        holder.titleView.setOnClickListener(v -> {
            // The selection is updated and every row redrawn before the listener runs, so the old
            // tab loses its selected state.
            selectedPosition = position;
            notifyDataSetChanged();
            if (itemClickListener != null) {
                // The view passed on is the title TextView, not the row's root view.
                itemClickListener.onItemClick(v, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no tabs.
        return subjects == null ? 0 : subjects.size();
    }

    static class SubjectViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;

        SubjectViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.sucai_title_tips_view);
        }
    }
}
