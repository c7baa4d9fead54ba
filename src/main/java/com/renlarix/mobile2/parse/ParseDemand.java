/*
 * Parses a JSON reply whose "content" array holds video records into a list of VideoBean, one per
 * element in array order. Each element must carry all thirteen keys read below, and the result is
 * all-or-nothing.
 */
package com.renlarix.mobile2.parse;

import com.renlarix.mobile2.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseDemand {
    public static List<VideoBean> parseAllDeamnd(String demandInfo){
        List<VideoBean> list_bean  = new ArrayList<VideoBean>();
        try {
            JSONObject jsonObject = new JSONObject(demandInfo);
            JSONArray jsonArray = jsonObject.getJSONArray("content");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    // Values are read in the same order the VideoBean constructor takes them, so a
                    // new field has to be added at the same position in both.
                    String vid = jsonObject1.getString("vid");
                    String vname = jsonObject1.getString("vname");
                    String vauthor = jsonObject1.getString("vauthor");
                    String vclass = jsonObject1.getString("vclass");
                    String vaddtime = jsonObject1.getString("vaddtime");
                    String vtime = jsonObject1.getString("vtime");
                    String vhit = jsonObject1.getString("vhit");
                    String vzan = jsonObject1.getString("vzan");
                    String vre = jsonObject1.getString("vre");
                    String vpic = jsonObject1.getString("vpic");
                    String vurl = jsonObject1.getString("vurl");
                    String vsynopsis = jsonObject1.getString("vsynopsis");
                    String vishot = jsonObject1.getString("vishot");
                    VideoBean videoBean = new VideoBean(vid, vname, vauthor, vclass, vaddtime, vtime, vhit, vzan, vre, vpic, vurl, vsynopsis, vishot);
                    list_bean.add(videoBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Replacing the list with null discards beans already built, so a reply whose third
            // element lacks vurl returns null rather than two videos; an empty content array
            // returns an empty list.
            list_bean = null;
        }
        return list_bean;
    }
}
