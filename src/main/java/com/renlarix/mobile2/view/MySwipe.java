package com.renlarix.mobile2.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * The pull-to-refresh layout of the Hot and live lists.
 */
public class MySwipe extends SwipeRefreshLayout {

    public MySwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
