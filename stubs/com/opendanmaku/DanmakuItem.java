// Stand-in for OpenDanmaku's DanmakuItem: a text line moving left at a speed set by speedFactor.
package com.opendanmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.text.SpannableString;

/**
 * Draws the text in the given colour and size, with its spans dropped, at a position derived from
 * uptime alone: with density 2 and speedFactor 1 it moves 0.06 px/ms, or 60 px a second, and is
 * out once its right end passes x 0.
 */
public class DanmakuItem implements IDanmakuItem {
    private final String text;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float speed; // px per ms
    private int startX, startY;
    private long startTime;

    public DanmakuItem(Context context, SpannableString content, int startX, int startY,
                       int textColorResId, int textSizeInDip, float speedFactor) {
        float density = context.getResources().getDisplayMetrics().density;
        text = content.toString();
        paint.setTextSize(textSizeInDip * density);
        paint.setColor(context.getResources().getColor(textColorResId));
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        speed = 0.03f * density * speedFactor;
        setStartPosition(startX, startY, SystemClock.uptimeMillis());
    }

    @Override
    public void setStartPosition(int x, int y, long time) {
        startX = x;
        startY = y;
        startTime = time;
    }

    private float currX() {
        return startX - Math.max(0, SystemClock.uptimeMillis() - startTime) * speed;
    }

    @Override
    public void doDraw(Canvas canvas) {
        canvas.drawText(text, currX(), startY - paint.ascent(), paint);
    }

    @Override
    public boolean isOut() {
        return currX() + paint.measureText(text) < 0;
    }

    @Override
    public int getHeight() {
        return (int) paint.getFontSpacing();
    }
}
