/*
 * Parses a JSON reply whose "content" array holds info records into InfoBean objects, one per
 * element, keeping array order. Any element missing one of the eleven keys makes the method return
 * null instead of a partial list.
 */
package com.renlarix.mobile2.parse;

import com.renlarix.mobile2.bean.InfoBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseInfo {
    public  static List<InfoBean> parseAllInfo(String demandInfo){
        List<InfoBean> list_bean  = new ArrayList<InfoBean>();
        try {
            JSONObject jsonObject = new JSONObject(demandInfo);
            JSONArray jsonArray = jsonObject.getJSONArray("content");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    // Reads follow the InfoBean constructor's argument order, so a new key has to
                    // be added at the same position in both places.
                    String nid = jsonObject1.getString("nid");
                    String nname = jsonObject1.getString("nname");
                    String nclass = jsonObject1.getString("nclass");
                    String nauthor = jsonObject1.getString("nauthor");
                    String naddtime = jsonObject1.getString("naddtime");
                    String nhit = jsonObject1.getString("nhit");
                    String nzan = jsonObject1.getString("nzan");
                    String nre = jsonObject1.getString("nre");
                    String npic = jsonObject1.getString("npic");
                    String nscontent = jsonObject1.getString("nscontent");
                    String nishot = jsonObject1.getString("nishot");
                    InfoBean infoBean = new InfoBean(nid, nname, nclass, nauthor, naddtime, nhit, nzan, nre, npic, nscontent, nishot);
                    list_bean.add(infoBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Null here signals a failed parse, while an empty content array still yields an
            // empty, non-null list.
            list_bean = null;
        }
        return list_bean;
    }
}
