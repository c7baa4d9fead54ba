// Stand-in for OpenDanmaku's IDanmakuItem: one comment line that moves across a DanmakuView.
package com.opendanmaku;

import android.graphics.Canvas;

public interface IDanmakuItem {
    /** Places the item at (x, y), from where it moves from the given time (SystemClock.uptimeMillis) on. */
    void setStartPosition(int x, int y, long time);

    void doDraw(Canvas canvas);

    boolean isOut();

    int getHeight();
}
