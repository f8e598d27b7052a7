/*
 * Binds a list of ErrorTable records to RecyclerView cards, decoding each stored picture blob into
 * a down-sampled bitmap and formatting its timestamp. The list is held by reference and can be
 * swapped with setData, but the owner must notify the adapter itself. Taps and long taps go to one
 * optional ItemClickListener, with the holder's adapter position read at click time so the index
 * stays right after inserts or removals.
 */
package com.pritarel.alphaeggprinter.ui.printer.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.ErrorTable;
import com.pritarel.alphaeggprinter.widget.customviews.ItemClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Cards of wrong-question records: the picture, the remark and the date.
 */
public class ErrorSubjectAdapter extends RecyclerView.Adapter<ErrorSubjectAdapter.Holder> {
    /** Pictures are decoded down to about this width for the cards. */
    private static final int THUMB_WIDTH = 540;

    private final Activity activity;
    private List<ErrorTable> errors;
    private ItemClickListener itemClickListener;
    /**
     * One formatter per adapter, used only while binding on the main thread; SimpleDateFormat is
     * not thread-safe, so it must not be shared with background work.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault());

    public ErrorSubjectAdapter(Activity activity, List<ErrorTable> errors) {
        this.activity = activity;
        this.errors = errors;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /** Shows another list (for example a filtered one); call notifyDataSetChanged after. */
    public void setData(List<ErrorTable> errors) {
        // Only the reference changes here; no notify is sent.
        this.errors = errors;
    }

    /** Redraws one card, e.g. after its picture changed. */
    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_error_subject, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ErrorTable error = errors.get(position);
        // A null or empty blob gives a null bitmap, which clears the image so a recycled card
        // never shows the previous record's picture.
        holder.picture.setImageBitmap(decodeThumb(error.getErrorSubjectPicBlob()));
        holder.more.setText(error.getErrorSubjectMore());
        // The stored time is taken as epoch milliseconds.
        holder.time.setText(dateFormat.format(new Date(error.getErrorSubjectTime())));
        holder.itemView.setOnClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (itemClickListener != null) {
                itemClickListener.onItemLongClick(v, holder.getAdapterPosition());
            }
            // Returning true consumes the long press, so no plain click fires after it.
            return true;
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows zero cards instead of throwing.
        return errors == null ? 0 : errors.size();
    }

    private static Bitmap decodeThumb(byte[] blob) {
        if (blob == null || blob.length == 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight; no pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(blob, 0, blob.length, options);
        int sample = 1;
        // Doubles the sample while the halved width still reaches THUMB_WIDTH. For a 3000 px wide
        // picture: 3000/2 = 1500 gives 2, 3000/4 = 750 gives 4, and 3000/8 = 375 stops, so it
        // decodes at 750 px. Any width under 1080 keeps a sample of 1.
        while (options.outWidth / (sample * 2) >= THUMB_WIDTH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Returns null if the bytes are not a decodable image.
        return BitmapFactory.decodeByteArray(blob, 0, blob.length, options);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView picture;
        final TextView more;
        final TextView time;

        Holder(View itemView) {
            super(itemView);
            picture = itemView.findViewById(R.id.item_error_subject_pic);
            more = itemView.findViewById(R.id.item_error_subject_more);
            time = itemView.findViewById(R.id.item_error_subject_time);
        }
    }
}
