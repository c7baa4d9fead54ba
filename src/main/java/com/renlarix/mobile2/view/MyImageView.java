package com.renlarix.mobile2.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that carries an int tag, e.g. the index of the focus item it shows.
 */
public class MyImageView extends ImageView {
    private int myTag;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyTag(int myTag) {
        this.myTag = myTag;
    }

    public int getMyTag() {
        return myTag;
    }
}
