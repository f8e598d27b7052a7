/*
 * Binds SubjectTable rows to grid cells and adds one trailing cell with no backing row, so the
 * position equal to subjects.size() is always treated as the add cell. The list is held by
 * reference, and setEditMode only flips a flag, so the caller must notify the adapter to show or
 * hide the edit marks. Each click is resolved when it happens, from the current position and mode,
 * into either onItemEdit or onItemClick.
 */
package com.pritarel.alphaeggprinter.ui.printer.adapter;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.SubjectTable;

import java.util.List;

/**
 * Grid of the subjects with their error counts, followed by one "add" cell at position size().
 * In edit mode a tap on a subject edits it instead of opening it.
 */
public class SubjectAdapter extends RecyclerView.Adapter<SubjectAdapter.Holder> {

    public interface OnSubjectItemListener {
        /** position == number of subjects means the add cell. */
        void onItemClick(int position);

        void onItemEdit(int position);
    }

    private final List<SubjectTable> subjects;
    private OnSubjectItemListener listener;
    private boolean editMode;

    public SubjectAdapter(List<SubjectTable> subjects) {
        this.subjects = subjects;
    }

    public void setOnSubjectItemListener(OnSubjectItemListener listener) {
        this.listener = listener;
    }

    public boolean isEditMode() {
        return editMode;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_subject, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // With an empty list, position 0 is the add cell, so the grid is never empty.
        if (position == subjects.size()) {
            holder.icon.setImageResource(R.drawable.subject_add_cell);
            holder.name.setText(R.string.pt_ft_error_add_bt);
            // Cleared so a recycled subject cell does not keep its old count.
            holder.count.setText("");
            holder.editMark.setVisibility(View.GONE);
        } else {
            SubjectTable subject = subjects.get(position);
            byte[] icon = subject.getErrorSubjectPicData();
            // Decoded at full size on every bind; a null blob clears the icon.
            holder.icon.setImageBitmap(icon == null ? null : BitmapFactory.decodeByteArray(icon, 0, icon.length));
            holder.name.setText(subject.getErrorSubjectName());
            holder.count.setText(String.valueOf(subject.getErrorSubjectNum()));
            holder.editMark.setVisibility(editMode ? View.VISIBLE : View.GONE);
        }
        holder.itemView.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            // NO_POSITION means the holder is being removed or is not laid out yet; such a click
            // is dropped.
            if (listener == null || pos == RecyclerView.NO_POSITION) {
                return;
            }
            // The add cell always goes to onItemClick, even in edit mode.
            if (editMode && pos < subjects.size()) {
                listener.onItemEdit(pos);
            } else {
                listener.onItemClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The extra one is the add cell.
        return subjects.size() + 1;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView count;
        final View editMark;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_subject_icon);
            name = itemView.findViewById(R.id.item_subject_name);
            count = itemView.findViewById(R.id.item_subject_count);
            editMark = itemView.findViewById(R.id.item_subject_edit);
        }
    }
}
