/*
 * Builds tab title views for a MagicIndicator navigator from a list of strings and reports each
 * tap by index to an OnTabSelectedListener. setTitles fills the list that getCount and
 * getTitleView read, but it does not notify the navigator itself. The listener is read at the
 * moment of the tap, so it can be set before or after the tabs are built.
 */
package com.pritarel.alphaeggprinter.ui.printer.label.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pritarel.alphaeggprinter.R;
import com.pritarel.alphaeggprinter.util.DensityUtils;
import com.pritarel.alphaeggprinter.widget.label.BackgroundTransitionPagerTitleView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class LabelTabAdapter extends CommonNavigatorAdapter {

    /**
     * Holds the titles in tab order, and its size is the tab count.
     */
    private List<String> titles = new ArrayList<>();

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public IPagerIndicator getIndicator(Context context) {
        // No indicator view is supplied for these tabs.
        return null;
    }

    @Override
    public IPagerTitleView getTitleView(Context context, final int index) {
        // Applies 28dp of horizontal padding, converted to pixels for this context.
        int padding = DensityUtils.dp2px(context, 28.0F);
        BackgroundTransitionPagerTitleView view = new BackgroundTransitionPagerTitleView(context);
        view.setTextSize(12.0F);
        view.setText(titles.get(index));
        view.setNormalColor(Color.GRAY);
        view.setSelectedColor(ContextCompat.getColor(context, R.color.colorPrimaryBefore));
        view.setPadding(padding, 0, padding, 0);
        // The index is captured per title view, so each tap reports its own tab.
        view.setOnClickListener(v -> onTabClicked(index, v));
        return view;
    }

    private void onTabClicked(int index, View v) {
        if (this.listener != null) {
            this.listener.onTabSelected(index);
        }
    }

    public void setTitles(List<String> titles) {
        // A null or empty list keeps the current titles instead of clearing them.
        if (titles != null && titles.size() > 0) {
            this.titles.clear();
            this.titles.addAll(titles);
        }
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int index);
    }

    private OnTabSelectedListener listener;

    public void setListener(OnTabSelectedListener listener) {
        this.listener = listener;
    }
}
