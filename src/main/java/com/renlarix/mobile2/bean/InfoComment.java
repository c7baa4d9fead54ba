/*
 * Holds one comment as eight strings fixed in the constructor; the getters expose the content,
 * time, user name, avatar address and signature that the comment adapters bind.
 */
package com.renlarix.mobile2.bean;

/**
 * 资讯评论
 */
public class InfoComment {
    private String id;
    private String nid;
    private String uid;
    private String content;
    /**
     * Seconds since the epoch, as text; NewsCommentAdapter parses it with Long.parseLong.
     */
    private String addtime;
    private String username;
    private String userheadimg;
    private String usersign;

    public InfoComment(String id, String nid, String uid, String content, String addtime, String username, String userheadimg, String usersign) {
        this.id = id;
        this.nid = nid;
        this.uid = uid;
        this.content = content;
        this.addtime = addtime;
        this.username = username;
        this.userheadimg = userheadimg;
        this.usersign = usersign;
    }

    public String getContent() {
        return content;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getUsername() {
        return username;
    }

    public String getUserheadimg() {
        return userheadimg;
    }

    public String getUsersign() {
        return usersign;
    }
}
