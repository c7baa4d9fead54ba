package com.renlarix.mobile2.bean;

/**
 * 视频评论
 */
public class VideoComment {
    private String id;
    private String vid;
    private String uid;
    private String content;
    private String addtime;
    private String username;
    private String userheadimg;
    private String usersign;

    public VideoComment(String id, String vid, String uid, String content, String addtime, String username, String userheadimg, String usersign) {
        this.id = id;
        this.vid = vid;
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
