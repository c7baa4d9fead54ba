/*
 * Builds a UserInfoBean from the eight user fields, including the token, found under "content" in
 * a JSON reply.
 */
package com.renlarix.mobile2.parse;

import com.renlarix.mobile2.bean.UserInfoBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseUser {
    public static UserInfoBean parseUserInfo(String userinfo){
        // Stays null unless every read succeeds, because the bean is created only after the last
        // key; a reply lacking usersign returns null even though the earlier fields parsed.
        UserInfoBean userInfoBean = null;
        try {
            JSONObject jsonPbject = new JSONObject(userinfo);
            JSONObject jsonbject1 = jsonPbject.getJSONObject("content");
            String userid = jsonbject1.getString("userid");
            String usertoken = jsonbject1.getString("usertoken");
            String username = jsonbject1.getString("username");
            String userphone = jsonbject1.getString("userphone");
            String userheadimg = jsonbject1.getString("userheadimg");
            String addtime = jsonbject1.getString("addtime");
            String usersex = jsonbject1.getString("usersex");
            String usersign = jsonbject1.getString("usersign");
            userInfoBean = new UserInfoBean(userid, usertoken, username, userphone, userheadimg, addtime, usersex, usersign);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userInfoBean;
    }
}
