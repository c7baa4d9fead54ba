/*
 * Extracts the "nre" string from the "content" object of a JSON reply; any parse failure or
 * missing key is logged and turned into a null return.
 */
package com.renlarix.mobile2.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseNre {
    public static String parseNre(String currentNre){
        try {
            JSONObject jsonObject = new JSONObject(currentNre);
            JSONObject jsonObject1 = jsonObject.getJSONObject("content");
            String nre = jsonObject1.getString("nre");
            return  nre;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  null;
    }
}
