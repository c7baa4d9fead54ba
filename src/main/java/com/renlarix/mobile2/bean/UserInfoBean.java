/*
 * Carries one user's profile as eight strings that are set once through the constructor and read
 * back through one getter per field; nothing changes them afterwards.
 */
package com.renlarix.mobile2.bean;

public class UserInfoBean {
    private String userid;
    private String usertoken;
    private String username;
    private String userphone;
    private String userheadimg;
    private String addtime;
    private String usersex;
    private String usersign;

    /**
     * All eight parameters are Strings, so arguments passed in the wrong order still compile;
     * callers must keep this exact order.
     */
    public UserInfoBean(String userid, String usertoken, String username, String userphone, String userheadimg, String addtime, String usersex, String usersign) {
        this.userid = userid;
        this.usertoken = usertoken;
        this.username = username;
        this.userphone = userphone;
        this.userheadimg = userheadimg;
        this.addtime = addtime;
        this.usersex = usersex;
        this.usersign = usersign;
    }

    public String getUserid() {
        return userid;
    }

    public String getUsertoken() {
        return usertoken;
    }

    public String getUsername() {
        return username;
    }

    public String getUserphone() {
        return userphone;
    }

    public String getUserheadimg() {
        return userheadimg;
    }

    public String getAddtime() {
        return addtime;
    }

    public String getUsersex() {
        return usersex;
    }

    public String getUsersign() {
        return usersign;
    }
}
