// Stand-in for OpenDanmaku's DanmakuView: shows the items it is given, one a second, each moving from the
// right edge to the left on the next row from the moment its turn comes; draws only between show() and hide().
package com.opendanmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DanmakuView extends View {
    private static final long PICK_INTERVAL = 1000;
    private final List<IDanmakuItem> running = new ArrayList<>();
    private boolean shown;
    private long lastPick;
    private int picked;

    public DanmakuView(Context context) {
        super(context);
    }

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void show() {
        shown = true;
        invalidate();
    }

    public void hide() {
        shown = false;
        invalidate();
    }

    public void clear() {
        synchronized (running) {
            running.clear();
        }
        invalidate();
    }

    /** Gives each item its turn, a second after the one before, and its row; it moves from then on. */
    public void addItem(List<IDanmakuItem> items, boolean backgroundLoad) {
        synchronized (running) {
            for (IDanmakuItem item : items) {
                lastPick = Math.max(SystemClock.uptimeMillis(), lastPick + PICK_INTERVAL);
                int rows = Math.max(1, getHeight() / Math.max(1, item.getHeight()));
                item.setStartPosition(getWidth(), (picked++ % rows) * item.getHeight(), lastPick);
                running.add(item);
            }
        }
        postInvalidate();
    }

    /** Items waiting for their turn plus those on screen. */
    public int getItemCount() {
        synchronized (running) {
            return running.size();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!shown) {
            return;
        }
        synchronized (running) {
            for (Iterator<IDanmakuItem> it = running.iterator(); it.hasNext(); ) {
                IDanmakuItem item = it.next();
                if (item.isOut()) {
                    it.remove();
                } else {
                    item.doDraw(canvas);
                }
            }
            if (!running.isEmpty()) {
                postInvalidateOnAnimation();
            }
        }
    }
}
