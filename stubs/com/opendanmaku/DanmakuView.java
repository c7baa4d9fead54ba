// Stand-in for OpenDanmaku's DanmakuView: shows the items it is given, one a second, each moving from the
// right edge to the left on the next free row; draws only between show() and hide().
package com.opendanmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DanmakuView extends View {
    private static final long PICK_INTERVAL = 1000;
    private final LinkedList<IDanmakuItem> waiting = new LinkedList<>();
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
        synchronized (waiting) {
            waiting.clear();
        }
        running.clear();
        invalidate();
    }

    /** Queues the items; they appear one by one while the view is shown. */
    public void addItem(List<IDanmakuItem> items, boolean backgroundLoad) {
        synchronized (waiting) {
            waiting.addAll(items);
        }
        postInvalidate();
    }

    /** Items still waiting plus those on screen. */
    public int getItemCount() {
        synchronized (waiting) {
            return waiting.size() + running.size();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!shown) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        boolean more;
        synchronized (waiting) {
            if (!waiting.isEmpty() && now - lastPick >= PICK_INTERVAL) {
                IDanmakuItem item = waiting.removeFirst();
                int rows = Math.max(1, getHeight() / Math.max(1, item.getHeight()));
                item.setStartPosition(getWidth(), (picked++ % rows) * item.getHeight());
                running.add(item);
                lastPick = now;
            }
            more = !waiting.isEmpty();
        }
        for (Iterator<IDanmakuItem> it = running.iterator(); it.hasNext(); ) {
            IDanmakuItem item = it.next();
            if (item.isOut()) {
                it.remove();
            } else {
                item.doDraw(canvas);
            }
        }
        if (more || !running.isEmpty()) {
            postInvalidateOnAnimation();
        }
    }
}
