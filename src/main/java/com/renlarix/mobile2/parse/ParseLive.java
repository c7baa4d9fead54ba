/*
 * Parses a JSON reply whose "content" array describes live rooms into LiveBean objects, one per
 * element in array order. Seventeen string keys are read from each element, covering the room, its
 * stream URL, counters and the owner's name, head image and phone. Unlike the other list parsers
 * here, a failure never yields null.
 */
package com.renlarix.mobile2.parse;

import com.renlarix.mobile2.bean.LiveBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseLive {
    public static List<LiveBean> parseLiveInfo(String liveInfo){
        // Stays non-null even after a JSONException, so a failure on the third element returns the
        // first two rooms and a bad top level returns an empty list.
        List<LiveBean> live_been = new ArrayList<LiveBean>();
        try {
            JSONObject jsonObject = new JSONObject(liveInfo);
            JSONArray jsonArray = jsonObject.getJSONArray("content");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    String romid = jsonObject1.getString("romid");
                    String userid = jsonObject1.getString("userid");
                    String romname = jsonObject1.getString("romname");
                    String startime = jsonObject1.getString("startime");
                    String duration = jsonObject1.getString("duration");
                    String status = jsonObject1.getString("status");
                    String romimg = jsonObject1.getString("romimg");
                    String addtime = jsonObject1.getString("addtime");
                    String livestartime = jsonObject1.getString("livestartime");
                    String money = jsonObject1.getString("money");
                    String vurl = jsonObject1.getString("vurl");
                    String zan = jsonObject1.getString("zan");
                    String direction = jsonObject1.getString("direction");
                    String username = jsonObject1.getString("username");
                    String userheadimg = jsonObject1.getString("userheadimg");
                    String userphone = jsonObject1.getString("userphone");
                    String online = jsonObject1.getString("online");
                // The constructor takes direction after userphone and before online, which differs
                // from the read order above, so arguments must be matched by position when
                // editing.
                LiveBean liveBean = new LiveBean(romid, userid, romname, startime, duration, status, romimg, addtime, livestartime, money, vurl, zan, username, userheadimg, userphone, direction, online);
                live_been.add(liveBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return live_been;
    }
}
