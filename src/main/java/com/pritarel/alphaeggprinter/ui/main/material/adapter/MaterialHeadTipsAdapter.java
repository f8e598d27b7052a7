/*
 * Binds a list of material category records to selectable title tabs, taking each title's text
 * from the field that matches the app language. One tab at a time is marked selected.
 * selectedPosition and selectedView record which one, onBindViewHolder restores the mark on
 * recycled rows, and selectItem moves it on a tap and reports the tap to the registered
 * HeadTipClickListener. A null list yields zero rows.
 */
package com.pritarel.alphaeggprinter.ui.main.material.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.bean.MaterialClassifyInfoTable;
import com.pritarel.alphaeggprinter.util.LanguageUtils;

import java.util.List;

public class MaterialHeadTipsAdapter extends RecyclerView.Adapter<MaterialHeadTipsAdapter.HeadTipViewHolder> {
    /**
     * May be null; getItemCount then returns 0 and onBindViewHolder leaves titles unset.
     */
    private List<MaterialClassifyInfoTable> classifyItems;
    private int selectedPosition = 0;//选中的position
    /**
     * Root of the row last marked selected; selectItem clears the title selection inside it when
     * another row is tapped. Null until the row at selectedPosition has been bound or a row
     * tapped.
     */
    private View selectedView;
    private HeadTipClickListener clickListener;

    public MaterialHeadTipsAdapter(List<MaterialClassifyInfoTable> classifyItems) {
        this.classifyItems = classifyItems;
    }

    @Override
    public HeadTipViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new HeadTipViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sucai_head_tips_item, parent, false));
    }

    @Override
    public void onBindViewHolder(HeadTipViewHolder holder, final int position) {
        if (classifyItems != null) {
            // The language string is lower-cased and tested by substring in a fixed order, so the
            // first match wins. For example "zh-cn" takes nameCn, and a string matching none of
            // the codes falls through to nameEn.
            String language = LanguageUtils.getLanguage(holder.root.getContext()).toLowerCase();
            if (language.contains("zh")) { // 中文
                holder.titleView.setText(classifyItems.get(position).nameCn);
            } else if (language.contains("ja")) { // 日语
                holder.titleView.setText(classifyItems.get(position).nameJa);
            } else if (language.contains("ko")) { // 韩语
                holder.titleView.setText(classifyItems.get(position).nameKo);
            } else if (language.contains("fr")) { // 法语
                holder.titleView.setText(classifyItems.get(position).nameFrench);
            } else if (language.contains("ru")) { // 俄语
                holder.titleView.setText(classifyItems.get(position).nameRussian);
            }  else if (language.contains("pt")) { // 葡萄牙语
                holder.titleView.setText(classifyItems.get(position).namePortugal);
            } else if (language.contains("th")) { // 泰国语
                holder.titleView.setText(classifyItems.get(position).nameThai);
            } else if (language.contains("de")) { // 德语
                holder.titleView.setText(classifyItems.get(position).nameGerman);
            } else if (language.contains("it")) { // 意大利
                holder.titleView.setText(classifyItems.get(position).nameItalian);
            } else if (language.contains("es")) { // 西班牙
                holder.titleView.setText(classifyItems.get(position).getNameSpanish());
            } else { // 英文
                holder.titleView.setText(classifyItems.get(position).nameEn);
            }
        }
        // Rows are recycled, so every bind first clears the selected state and only the row at
        // selectedPosition gets it back; that bind also points selectedView at the row's current
        // root.
        holder.titleView.setSelected(false);
        if (position == selectedPosition) {
            holder.titleView.setSelected(true);
            selectedView = holder.root;
            selectedPosition = position;
        }


        // The position passed on is the one captured when this row was bound.
        holder.root.setOnClickListener(view -> selectItem(position, holder, view));
    }

    /**
     * 设置标题点击监听
     */
    public void setClickListener(HeadTipClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface HeadTipClickListener {
        void onHeadTipClick(View view, int position);
    }

    /**
     * A tap on the row already recorded as selected does nothing and does not notify the listener.
     * Otherwise the previous row's title is deselected and the tapped one selected. The listener
     * is then called, and only after that are the new position and view stored.
     */
    private void selectItem(int position, HeadTipViewHolder holder, View view) {
        if (selectedView != null && selectedView.equals(view) && position == selectedPosition)
            return;
        if (selectedView != null)
            selectedView.findViewById(R.id.sucai_title_tips_bt).setSelected(false);
        holder.titleView.setSelected(true);
        if (clickListener != null) {
            clickListener.onHeadTipClick(view, position);
        }
        selectedPosition = position;
        selectedView = view;
    }

    @Override
    public int getItemCount() {
        return classifyItems != null ? classifyItems.size() : 0;
    }

    class HeadTipViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView titleView;

        public HeadTipViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            titleView = itemView.findViewById(R.id.sucai_title_tips_bt);
        }
    }
}
