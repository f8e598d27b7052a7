// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry here serves.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/** A line along the bottom under the current title, sliding with the page scroll. */
public class LinePagerIndicator extends View implements IPagerIndicator {
    /** As wide as the whole title. */
    public static final int MODE_MATCH_EDGE = 0;
    /** As wide as the title's text. */
    public static final int MODE_WRAP_CONTENT = 1;

    private int mode = MODE_MATCH_EDGE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private List<PositionData> positions;
    private float left;
    private float right;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.BLACK);
    }

    /**
     * Any int is stored and unknown modes act as MODE_MATCH_EDGE; MagicIndicator throws
     * IllegalArgumentException for modes it does not support.
     */
    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (right > left) {
            canvas.drawRect(left, getHeight() - lineHeight, right, getHeight(), paint);
        }
    }

    private float edgeLeft(PositionData d) {
        return mode == MODE_WRAP_CONTENT ? d.mContentLeft : d.mLeft;
    }

    private float edgeRight(PositionData d) {
        return mode == MODE_WRAP_CONTENT ? d.mContentRight : d.mRight;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Out-of-range positions keep the old line and the last title is its own next;
        // MagicIndicator extrapolates imitative positions instead.
        if (positions == null || positions.isEmpty() || position < 0 || position >= positions.size()) {
            return;
        }
        PositionData current = positions.get(position);
        PositionData next = positions.get(Math.min(position + 1, positions.size() - 1));
        left = edgeLeft(current) + (edgeLeft(next) - edgeLeft(current)) * positionOffset;
        right = edgeRight(current) + (edgeRight(next) - edgeRight(current)) * positionOffset;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        onPageScrolled(position, 0, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
    }
}
