/*
 * A RecyclerView adapter that shows a list of "name@MAC" strings as two text rows and forwards
 * taps to an optional listener. Each string is split at bind time, and the caller gets the split
 * name and MAC on a tap.
 */
package com.pritarel.alphaeggprinter.ui.bt;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;

import java.util.List;

/**
 * The devices found by a scan, each "name@MAC"; a tap reports the name and the MAC address.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.DeviceViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(String name, String mac, int pos);
    }

    private final Activity activity;
    private final List<String> devices;
    private OnItemClickListener listener;

    public DeviceListAdapter(Activity activity, List<String> devices) {
        this.activity = activity;
        this.devices = devices;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public DeviceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DeviceViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_scan_bt_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DeviceViewHolder holder, int position) {
        String item = devices.get(position);
        // The split is at the last '@', so a name that contains '@' stays whole:
        // "My@Printer@AA:BB" gives name "My@Printer" and MAC "AA:BB". An entry with no '@' fills
        // both fields with the whole string.
        int at = item.lastIndexOf('@');
        String name = at < 0 ? item : item.substring(0, at);
        String mac = at < 0 ? item : item.substring(at + 1);
        holder.nameText.setText(name);
        holder.macText.setText(mac);
        // The name and MAC are captured when the row is bound. The position is read when the tap
        // happens, so it reflects any moves since binding.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(name, mac, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of throwing.
        return devices == null ? 0 : devices.size();
    }

    static class DeviceViewHolder extends RecyclerView.ViewHolder {
        final TextView nameText;
        final TextView macText;

        DeviceViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tv_scan_bt_device_name);
            macText = itemView.findViewById(R.id.tv_scan_bt_device_mac);
        }
    }
}
