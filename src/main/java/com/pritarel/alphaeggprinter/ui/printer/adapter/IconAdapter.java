/*
 * A ViewPager adapter that splits a list of icon resource ids into pages laid out as a
 * three-column grid, building each page's views fresh in instantiateItem. icons and redIcons are
 * parallel lists indexed the same way, so redIcons must be at least as long as icons. Tapping an
 * icon stores its index and calls notifyDataSetChanged, and because getItemPosition answers
 * POSITION_NONE every page is rebuilt, which redraws both the old and the new selection. The owner
 * keeps currentPage in step through setCurrentPage for the fallback in getSelectedIndex.
 */
package com.pritarel.alphaeggprinter.ui.printer.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of subject icons, six a page (3 x 2). The chosen icon shows its red variant.
 */
public class IconAdapter extends PagerAdapter {
    private static final int PER_PAGE = 6;

    private final Context context;
    private final List<Integer> icons;
    private final List<Integer> redIcons;
    private int selectedIndex = -1;
    private int currentPage;

    /**
     * @param selectedResName part of the resource name of the icon chosen before (for example
     *                        "/study_icon_math"), or null for none
     */
    public IconAdapter(Context context, List<Integer> icons, List<Integer> redIcons, String selectedResName) {
        this.context = context;
        this.icons = icons;
        this.redIcons = redIcons;
        if (selectedResName != null) {
            for (int i = 0; i < icons.size(); i++) {
                // Substring match on the full resource name; the first hit wins, and no match
                // leaves selectedIndex at -1.
                if (context.getResources().getResourceName(icons.get(i)).contains(selectedResName)) {
                    selectedIndex = i;
                    break;
                }
            }
        }
    }

    /** The chosen icon; with none chosen, the first icon of the page shown. */
    public int getSelectedIndex() {
        // With 14 icons, page 2 and nothing chosen: min(12, 13) = 12. The min keeps a page number
        // past the end inside the list.
        return selectedIndex >= 0 ? selectedIndex : Math.min(currentPage * PER_PAGE, icons.size() - 1);
    }

    public void setCurrentPage(int page) {
        currentPage = page;
    }

    @Override
    public int getCount() {
        // Ceiling division: 14 icons make 3 pages, 12 make 2, and none make 0.
        return (icons.size() + PER_PAGE - 1) / PER_PAGE;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Each page object is the grid view itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int page) {
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(3);
        // 56 dp in pixels; each side's margin is a sixth of that.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        int margin = size / 6;
        // The last page may be partial: page 2 of 14 icons covers indexes 12 and 13.
        for (int i = page * PER_PAGE; i < Math.min(icons.size(), (page + 1) * PER_PAGE); i++) {
            final int index = i;
            ImageView icon = new ImageView(context);
            icon.setImageResource(index == selectedIndex ? redIcons.get(index) : icons.get(index));
            icon.setOnClickListener(v -> {
                selectedIndex = index;
                notifyDataSetChanged();
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(icon, params);
        }
        container.addView(grid);
        return grid;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
