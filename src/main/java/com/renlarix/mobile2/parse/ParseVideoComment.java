/*
 * Converts a JSON reply whose "content" array lists video comments into VideoComment objects in
 * array order, reading the same eight keys as the info comment parser except vid in place of nid.
 */
package com.renlarix.mobile2.parse;

import com.renlarix.mobile2.bean.VideoComment;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseVideoComment {
    public  static List<VideoComment> parseVideoComment(String infocomment){
        List<VideoComment> list_comment_bean = new ArrayList<VideoComment>();
        try {
            JSONObject jsonObject = new JSONObject(infocomment);
            JSONArray jsonArray = jsonObject.getJSONArray("content");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                // The constructor takes these eight values in exactly this order.
                String id = jsonObject1.getString("id");
                String vid = jsonObject1.getString("vid");
                String uid = jsonObject1.getString("uid");
                String content = jsonObject1.getString("content");
                String addtime = jsonObject1.getString("addtime");
                String username = jsonObject1.getString("username");
                String userheadimg = jsonObject1.getString("userheadimg");
                String usersign = jsonObject1.getString("usersign");
                VideoComment videoComment = new VideoComment(id, vid, uid, content, addtime, username, userheadimg, usersign);
                list_comment_bean.add(videoComment);
            }
        }catch (JSONException e){
            e.printStackTrace();
            // Any element missing a key nulls the whole result, discarding comments already built;
            // an empty array still returns an empty list.
            list_comment_bean = null;
        }
        return  list_comment_bean;
    }
}
