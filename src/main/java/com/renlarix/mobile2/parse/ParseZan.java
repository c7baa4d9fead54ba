/*
 * Reads the "zan" string nested under "content" of a JSON reply, returning null if the text is not
 * JSON or either key is missing.
 */
package com.renlarix.mobile2.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseZan {
    public static String parseZan(String haszan){
        try {
            JSONObject jsonObject = new JSONObject(haszan);
            JSONObject jsonObject1 = jsonObject.getJSONObject("content");
            String zan = jsonObject1.getString("zan");
            if (zan!=null){
                return  zan;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  null;
    }
}
