package com.renlarix.mobile2.bean;

/**
 * 视频评论: the fields of InfoComment, keyed by vid instead of nid.
 */
public class VideoComment extends InfoComment {

    public VideoComment(String id, String vid, String uid, String content, String addtime, String username, String userheadimg, String usersign) {
        super(id, vid, uid, content, addtime, username, userheadimg, usersign);
    }
}
