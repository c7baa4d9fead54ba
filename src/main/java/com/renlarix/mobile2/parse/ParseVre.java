/*
 * Extracts the "vre" string from the "content" object of a JSON reply, logging the stack trace and
 * returning null on any JSON failure.
 */
package com.renlarix.mobile2.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseVre {
    public static String parseVre(String currentVre){
        try {
            JSONObject jsonObject = new JSONObject(currentVre);
            JSONObject jsonObject1 = jsonObject.getJSONObject("content");
            String vre = jsonObject1.getString("vre");
            return  vre;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  null;
    }
}
