/*
 * Lists bound devices stored as "name@address" strings, one row each, splitting every string into
 * a name label and a MAC line at bind time. A mode flag fixed at construction decides the tap
 * target: normally the delete button, in select mode the whole row, with an arrow image on that
 * button. Taps go to one optional listener.
 */
package com.pritarel.alphaeggprinter.ui.main.about.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;

import java.util.List;

public class BoundDeviceAdapter extends RecyclerView.Adapter<BoundDeviceAdapter.BoundDeviceViewHolder> {

    private Activity activity;
    private List<String> items;
    private OnDeviceClickListener listener;
    private boolean selectMode;

    /**
     * Keeps the caller's list itself, so later changes to it show only after the adapter is
     * notified.
     */
    public BoundDeviceAdapter(Activity activity, List<String> items, boolean selectMode) {
        this.activity = activity;
        this.items = items;
        this.selectMode = selectMode;
    }

    @Override
    public BoundDeviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_bound_bt, parent, false);
        return new BoundDeviceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BoundDeviceViewHolder holder, int position) {
        String item = items.get(position);

        // Each item needs "@" and a non-empty address after it, or split[1] below is missing and
        // binding throws. Only the first two parts are used, so "A@B@C" shows address "B".
        String[] split = item.split("@");
        // A "#" in the name part shows only the text after it, up to any next "#". For example,
        // "P1#Egg@AA:BB" shows "Egg", and "P1#@AA:BB" shows nothing after the label.
        if (split[0].contains("#")) {
            holder.nameView.setText(activity.getString(R.string.my_bound_device_0) + split[0].split("#", -1)[1]);
        } else {
            holder.nameView.setText(activity.getString(R.string.my_bound_device_0) + split[0]);
        }
        holder.addressView.setText("MAC:" + split[1]);

        // selectMode is the same for every row, so recycled holders always take the same branch
        // and the arrow image never needs resetting.
        if (!selectMode) {
            holder.deleteButton.setOnClickListener(view -> onDeleteClick(split, position, view));
        } else {
            holder.deleteButton.setImageResource(R.mipmap.ic_arrow_right_gray);
            holder.rootView.setOnClickListener(view -> onArrowClick(split, position, view));
        }
    }

    private void onDeleteClick(String[] device, int position, View v) {
        // Taps made before setListener, or with a null listener, are ignored.
        if (listener != null) listener.onDeviceClicked(device[0], device[1], position);
    }

    private void onArrowClick(String[] device, int position, View v) {
        // Sends the same callback as onDeleteClick, so the listener gets no sign of which mode
        // produced the tap.
        if (listener != null) listener.onDeviceClicked(device[0], device[1], position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnDeviceClickListener listener) {
        this.listener = listener;
    }

    public static class BoundDeviceViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView nameView;
        TextView addressView;
        ImageView deleteButton;

        public BoundDeviceViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            nameView = itemView.findViewById(R.id.tv_scan_into_name);
            addressView = itemView.findViewById(R.id.tv_scan_into_address);
            deleteButton = itemView.findViewById(R.id.tv_scan_into_delete);
        }
    }

    public interface OnDeviceClickListener {
        /**
         * name is the raw name part, including any "#" prefix, not the shortened text shown in the
         * row.
         */
        void onDeviceClicked(String name, String address, int position);
    }
}
