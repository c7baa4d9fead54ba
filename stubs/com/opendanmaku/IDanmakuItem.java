// Stand-in for OpenDanmaku's IDanmakuItem: one comment line that moves across a DanmakuView.
package com.opendanmaku;

import android.graphics.Canvas;

public interface IDanmakuItem {
    /** Places the item at (x, y) and starts its movement from there. */
    void setStartPosition(int x, int y);

    void doDraw(Canvas canvas);

    boolean isOut();

    int getHeight();
}
