/*
 * Extracts the "key" string nested under "content" in a JSON reply.
 */
package com.renlarix.mobile2.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseKey {
    public static String parseSecretKey(String key){
        // Null or empty input skips parsing entirely and falls through to the null return, as does
        // any JSON failure.
        if (key!=null&&key.length()>0){
            try {
                JSONObject jsonObject = new JSONObject(key);
                JSONObject jsonObject1 = jsonObject.getJSONObject("content");
                String key_str =jsonObject1.getString("key");
                return  key_str;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return  null;
    }
}
