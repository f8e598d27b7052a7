/*
 * Tab title for a pager indicator that shows selection as a rounded fill behind the text. Every
 * indicator callback goes through showFill, which sets the fill's opacity from a 0 to 1 fraction
 * and picks the text colour. Selection and deselection jump to full or none, while entering and
 * leaving follow the scroll fraction.
 */
package com.pritarel.alphaeggprinter.widget.label;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Tab title that is filled with the selected colour (white text) while selected and plain text in
 * the normal colour otherwise; the fill fades in and out as its page comes and goes.
 */
public class BackgroundTransitionPagerTitleView extends AppCompatTextView implements IPagerTitleView {

    private final GradientDrawable background = new GradientDrawable();
    private int normalColor;
    private int selectedColor;

    public BackgroundTransitionPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setSingleLine();
        // A 100 dp radius rounds the ends fully for any title up to 200 dp tall.
        background.setCornerRadius(100 * context.getResources().getDisplayMetrics().density);
        // The fill starts transparent, so the title looks unselected until onSelected or onEnter.
        background.setAlpha(0);
        setBackground(background);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        setTextColor(normalColor);
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        background.setColor(selectedColor);
    }

    private void showFill(float percent) {
        // Maps 0..1 to 0..255 alpha, e.g. 0.4 gives 102.
        background.setAlpha((int) (255 * percent));
        // The text turns white once the fill is at least half opaque, so it stays readable on the
        // selected colour.
        setTextColor(percent >= 0.5f ? Color.WHITE : normalColor);
    }

    @Override
    public void onSelected(int index, int totalCount) {
        showFill(1f);
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        showFill(0f);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // Fades the fill out as the page leaves, e.g. 0.3 gone leaves 0.7 fill.
        showFill(1f - leavePercent);
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        showFill(enterPercent);
    }
}
