package com.renlarix.mobile2.adapter;

import android.content.Context;

import com.renlarix.mobile2.bean.VideoComment;

import java.util.List;

/**
 * Binds VideoComment rows the way NewsCommentAdapter binds news comments.
 */
public class VideoCommentAdapter extends NewsCommentAdapter {

    public VideoCommentAdapter(List<VideoComment> list, Context context) {
        super(list, context);
    }
}
