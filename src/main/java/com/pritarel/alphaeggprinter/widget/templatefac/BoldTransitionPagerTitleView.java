/*
 * Acts as one tab title in a MagicIndicator common navigator. While the pager scrolls, the
 * navigator calls onEnter and onLeave with a fraction, and this view blends its text colour
 * between normalColor and selectedColor through the shared ArgbEvaluator. When a page settles,
 * onSelected and onDeselected snap the colour and switch fake bold on or off. Both colour setters
 * should run before the first scroll, because an unset colour stays 0, which is fully transparent
 * in ARGB.
 */
package com.pritarel.alphaeggprinter.widget.templatefac;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * Tab title whose colour moves from the normal to the selected colour as its page comes in, and
 * whose text is bold while selected.
 */
public class BoldTransitionPagerTitleView extends AppCompatTextView implements IPagerTitleView {

    private final ArgbEvaluator evaluator = new ArgbEvaluator();
    private int normalColor;
    private int selectedColor;

    public BoldTransitionPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Converts 10 dp of side padding to pixels; at density 2.0 that is 20 px, and the cast
        // truncates any fraction.
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        // Applied at once so a new tab shows the normal colour before any selection callback
        // arrives.
        setTextColor(normalColor);
    }

    public void setSelectedColor(int selectedColor) {
        // Does not repaint; the value is first used by the next onSelected or onEnter.
        this.selectedColor = selectedColor;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        setTextColor(selectedColor);
        getPaint().setFakeBoldText(true);
        // The bold flag is set on the paint directly, so a redraw is requested explicitly to show
        // it.
        invalidate();
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        setTextColor(normalColor);
        getPaint().setFakeBoldText(false);
        invalidate();
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // A fraction of 0 gives selectedColor and 1 gives normalColor; at 0.5 each ARGB channel
        // lies halfway between the two. Bold is left as it was until the page settles.
        setTextColor((Integer) evaluator.evaluate(leavePercent, selectedColor, normalColor));
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        // The reverse blend: 0 gives normalColor and 1 gives selectedColor, so the colour reaches
        // full selection as the page arrives.
        setTextColor((Integer) evaluator.evaluate(enterPercent, normalColor, selectedColor));
    }
}
