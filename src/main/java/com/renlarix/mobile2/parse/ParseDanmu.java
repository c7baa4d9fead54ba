/*
 * Turns a JSON reply whose fields sit under a "content" object into a DanmuBean, either with a
 * text list (parseHaveDanmu) or with only the three counters (parseNoDanmu). Both methods read
 * zan, textnum and online the same way, and both return null when parsing fails or any key is
 * missing.
 */
package com.renlarix.mobile2.parse;

import com.renlarix.mobile2.bean.DanmuBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseDanmu {
    public static DanmuBean parseHaveDanmu(String danmu){
        DanmuBean danmuBean = null;
        // Filled in array order from textlist, so {"textlist":[{"text":"a"},{"text":"b"}]} gives
        // ["a","b"], and an empty array gives an empty list.
        List<String> dananlist =new ArrayList<String>();
        try {
            JSONObject jsonObject = new JSONObject(danmu);
            JSONObject jsonObject1 = jsonObject.getJSONObject("content");
            String zan = jsonObject1.getString("zan");
            String textnum = jsonObject1.getString("textnum");
            String online = jsonObject1.getString("online");
            // A missing textlist, or any element without text, throws here or in the loop, so the
            // whole result becomes null rather than a bean with partial text.
            JSONArray jsonArray = jsonObject1.getJSONArray("textlist");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                String s = jsonObject2.getString("text");
                dananlist.add(s);
            }
            danmuBean = new DanmuBean(zan,textnum,online,dananlist);
            return  danmuBean;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return  null;
    }

    public static DanmuBean parseNoDanmu(String danmu){
        DanmuBean danmuBean = null;
        try {
            JSONObject jsonObject = new JSONObject(danmu);
            JSONObject jsonObject1 = jsonObject.getJSONObject("content");
            String zan = jsonObject1.getString("zan");
            String textnum = jsonObject1.getString("textnum");
            String online = jsonObject1.getString("online");
            danmuBean = new DanmuBean(zan,textnum,online);
            return  danmuBean;
        }catch (JSONException e){
            e.printStackTrace();
        }
        return  null;
    }
}
