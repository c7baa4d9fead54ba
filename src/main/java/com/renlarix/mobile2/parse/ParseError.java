/*
 * Pulls the top-level "error" string out of a JSON reply, returning null when the text is not JSON
 * or has no such key.
 */
package com.renlarix.mobile2.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseError {
    public  static String parseErrorString(String error){
        try {
            JSONObject jsonObject = new JSONObject(error);
            String error_content = jsonObject.getString("error");
            return  error_content;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  null;
    }
}
