/*
 * Shows saved label drafts in a list and forwards row taps to an OnDraftClickListener. Each row
 * shows a decoded preview image, the name, the device, the size in millimetres, the paper type and
 * the saved time. The base adapter owns the data list and calls createViewHolder and then bind for
 * each row. Each holder copies the listener that exists when the holder is created, so
 * setOnDraftClickListener must be called before rows are built. removeItem drops an entry from the
 * shared list and tells the list which rows moved.
 */
package com.pritarel.alphaeggprinter.ui.printer.label.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.LabelDraftInfoTable;
import com.pritarel.alphaeggprinter.commons.base.BaseRecyclerAdapter;
import com.pritarel.alphaeggprinter.util.BitmapUtils;
import com.pritarel.alphaeggprinter.util.LanguageUtils;

import databinding.ItemLabelDraftBinding;

public class LabelDraftAdapter extends BaseRecyclerAdapter<ItemLabelDraftBinding, LabelDraftInfoTable, LabelDraftAdapter.LabelDraftViewHolder> {

    @Override
    protected ItemLabelDraftBinding createBinding(ViewGroup parent) {
        return ItemLabelDraftBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
    }

    @Override
    protected LabelDraftViewHolder createViewHolder(ViewGroup parent) {
        // The holder keeps this listener reference, so a listener set later does not reach rows
        // that already exist.
        return new LabelDraftViewHolder(createBinding(parent), listener);
    }

    class LabelDraftViewHolder extends BaseRecyclerAdapter.BaseViewHolder2<ItemLabelDraftBinding, LabelDraftInfoTable> {
        OnDraftClickListener listener;

        public LabelDraftViewHolder(ItemLabelDraftBinding binding, OnDraftClickListener listener) {
            super(binding);
            this.listener = listener;
        }

        @Override
        protected void bind(int position, LabelDraftInfoTable data) {

            Context context = itemView.getContext();
            binding.ivPreview.setImageBitmap(BitmapUtils.decodeBitmap(data.getImg()));
            binding.tvName.setText(data.getName());
            binding.tvDevice.setText(data.getDevice());
            // Width and height are passed through %s, so a draft of 40 by 30 reads "40*30mm", in
            // whatever form the getters return.
            binding.tvSize.setText(String.format("%s*%smm", data.getWidth(), data.getHeight()));
            // Paper type 0 picks the continuous string, and any other value picks the gap string.
            binding.tvPaperType.setText(context.getString(data.getPaperType() == 0 ? R.string.label_create_paper_type_continuous : R.string.label_create_paper_type_gap));
            binding.tvTime.setText(LanguageUtils.formatTime(data.getTime(), "yyyy-MM-dd HH:mm:ss"));
            // The lambda captures the position from this bind, and that value stays accurate only
            // because removeItem rebinds the rows that follow a removal.
            itemView.setOnClickListener(view -> onItemClicked(position, data, view));
        }

        private void onItemClicked(int pos, LabelDraftInfoTable data, View view) {
            if (listener != null) {
                listener.onItemClick(view, pos, data);
            }
        }
    }

    public void removeItem(int position) {
        // Out-of-range positions, including -1, are ignored and the list is left unchanged.
        if (position >= 0 && position < getData().size()) {
            getData().remove(position);
            notifyItemRemoved(position);
            // Rows after the removed one shift up, and rebinding them refreshes the positions
            // captured in their click handlers. For example, removing row 2 of 6 leaves 5 items
            // and rebinds rows 2 to 4.
            notifyItemRangeChanged(position, getData().size() - position);
        }
    }

    public interface OnDraftClickListener {
        void onItemClick(View view, int position, LabelDraftInfoTable data);
    }

    private OnDraftClickListener listener;

    public void setOnDraftClickListener(OnDraftClickListener listener) {
        this.listener = listener;
    }
}
