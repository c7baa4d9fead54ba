/*
 * Reads the "vzan" string nested under "content" of a JSON reply, returning null when the text is
 * not JSON or either key is absent.
 */
package com.renlarix.mobile2.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseVideoZan {
    public static String parseVideoZan(String haszan){
        try {
            JSONObject jsonObject = new JSONObject(haszan);
            JSONObject jsonObject1 = jsonObject.getJSONObject("content");
            String vzan = jsonObject1.getString("vzan");
            if (vzan!=null){
                return  vzan;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  null;
    }
}
