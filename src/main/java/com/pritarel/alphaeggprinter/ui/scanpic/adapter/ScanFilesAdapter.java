/*
 * Binds VsonDocument rows to list items, derives a type badge from the text after the title's last
 * dot and colours it by prefix, and shows size and date on one line. A null title, size or date
 * falls back to an empty string or zero. Clicks and long clicks go to one optional
 * ItemClickListener, with the position read at click time.
 */
package com.pritarel.alphaeggprinter.ui.scanpic.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.VsonDocument;
import com.pritarel.alphaeggprinter.util.FileUtils;
import com.pritarel.alphaeggprinter.widget.customviews.ItemClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One row per document: a badge with its type, its name, and its size and date. Shows the list it
 * was given, so the owner changes that list and calls notifyDataSetChanged().
 */
public class ScanFilesAdapter extends RecyclerView.Adapter<ScanFilesAdapter.Holder> {
    private final Activity activity;
    private final List<VsonDocument> documents;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
    private ItemClickListener listener;

    public ScanFilesAdapter(Activity activity, List<VsonDocument> documents) {
        this.activity = activity;
        this.documents = documents;
    }

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_scan_files, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        VsonDocument document = documents.get(position);
        String title = document.getTitle() == null ? "" : document.getTitle();
        int dot = title.lastIndexOf('.');
        // "report.final.docx" gives "DOCX", a title with no dot gives "?", and a title ending in a
        // dot gives an empty badge. Locale.ROOT keeps the upper-casing the same in every device
        // language.
        String type = dot < 0 ? "?" : title.substring(dot + 1).toUpperCase(Locale.ROOT);
        holder.type.setText(type);
        holder.type.setBackgroundColor(typeColor(type));
        holder.name.setText(title);
        long size = document.getSize() == null ? 0 : document.getSize();
        // A missing date becomes 0, which formats as the epoch in local time.
        long date = document.getDateModify() == null ? 0 : document.getDateModify();
        holder.info.setText(FileUtils.formatSize(size) + "  " + dateFormat.format(new Date(date)));
        holder.itemView.setOnClickListener(v -> {
            // The listener is read at click time, so one set after binding still receives clicks.
            if (listener != null) listener.onItemClick(v, holder.getAdapterPosition());
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) listener.onItemLongClick(v, holder.getAdapterPosition());
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }

    private static int typeColor(String type) {
        // Prefix checks let DOC and DOCX share a colour, as do XLS and XLSX and PPT and PPTX; PDF
        // and TXT must match exactly.
        if (type.startsWith("DOC")) return Color.rgb(0x2B, 0x57, 0x9A);
        if (type.equals("PDF")) return Color.rgb(0xD9, 0x3F, 0x2F);
        if (type.equals("TXT")) return Color.rgb(0x6B, 0x6B, 0x6B);
        if (type.startsWith("XLS")) return Color.rgb(0x21, 0x73, 0x46);
        if (type.startsWith("PPT")) return Color.rgb(0xD0, 0x5A, 0x26);
        // Every other badge is grey, including "?" and the empty badge.
        return Color.GRAY;
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must not be null, because its size is read directly
        // here.
        return documents.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView type;
        final TextView name;
        final TextView info;

        Holder(@NonNull View itemView) {
            super(itemView);
            type = itemView.findViewById(R.id.tv_item_scan_file_type);
            name = itemView.findViewById(R.id.tv_item_scan_file_name);
            info = itemView.findViewById(R.id.tv_item_scan_file_info);
        }
    }
}
