/*
 * Reads the "nzan" string nested under "content" of a JSON reply, returning null if parsing fails
 * or either key is missing.
 */
package com.renlarix.mobile2.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseNewestZan {
    public static String parseNewestZan(String haszan){
        try {
            JSONObject jsonObject = new JSONObject(haszan);
            JSONObject jsonObject1 = jsonObject.getJSONObject("content");
            String nzan = jsonObject1.getString("nzan");
            if (nzan!=null){
                return  nzan;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached when a JSONException was caught or when the null check above did not pass.
        return  null;
    }
}
