/*
 * Converts a JSON reply whose "content" array lists comments into InfoComment objects in array
 * order, each carrying the comment fields plus the poster's name, head image and sign. A single
 * element lacking any of the eight keys makes the whole call return null.
 */
package com.renlarix.mobile2.parse;

import com.renlarix.mobile2.bean.InfoComment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseInfoComment {
    public  static List<InfoComment> parseInfoComment(String infocomment){
        List<InfoComment> list_comment_bean = new ArrayList<InfoComment>();
        try {
            JSONObject jsonObject = new JSONObject(infocomment);
            JSONArray jsonArray = jsonObject.getJSONArray("content");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                // Each value goes to the InfoComment constructor in the same order it is read
                // here.
                String id = jsonObject1.getString("id");
                String nid = jsonObject1.getString("nid");
                String uid = jsonObject1.getString("uid");
                String content = jsonObject1.getString("content");
                String addtime = jsonObject1.getString("addtime");
                String username = jsonObject1.getString("username");
                String userheadimg = jsonObject1.getString("userheadimg");
                String usersign = jsonObject1.getString("usersign");
                InfoComment infoComment = new InfoComment(id, nid, uid, content, addtime, username, userheadimg, usersign);
                list_comment_bean.add(infoComment);
            }
        }catch (JSONException e){
            e.printStackTrace();
            // Setting null drops comments already parsed, so callers get either every comment or
            // none; an empty array gives an empty list.
            list_comment_bean = null;
        }
        return  list_comment_bean;
    }
}
