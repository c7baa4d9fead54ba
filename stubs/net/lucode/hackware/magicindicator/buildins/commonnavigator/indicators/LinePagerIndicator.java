// Stand-in for MagicIndicator's LinePagerIndicator: a line along the bottom of the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.List;

/**
 * Draws a line along the bottom of the selected title, inset by xOffset.
 */
public class LinePagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float lineHeight;
    private float xOffset;
    private List<View> titleViews;
    private int position;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.BLACK);
    }

    public void setColors(Integer... colors) {
        // Only the first colour is used, unlike the library, which picks a colour per page.
        paint.setColor(colors[0]);
        invalidate();
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    @Override
    public void onPositionDataProvide(List<View> titleViews) {
        this.titleViews = titleViews;
    }

    @Override
    public void onPageSelected(int position) {
        this.position = position;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (titleViews == null || position < 0 || position >= titleViews.size()) {
            return;
        }
        View title = titleViews.get(position);
        canvas.drawRect(title.getLeft() + xOffset, getHeight() - lineHeight,
                title.getRight() - xOffset, getHeight(), paint);
    }
}
