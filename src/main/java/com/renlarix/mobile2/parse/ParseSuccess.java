/*
 * Returns the top-level "success" string of a JSON reply.
 */
package com.renlarix.mobile2.parse;

import org.json.JSONException;
import org.json.JSONObject;

public class ParseSuccess {
    public  static String parseSuccess(String success){
        // Starting empty means a failed parse returns an empty string, not null as the sibling
        // parsers do.
        String success_content = "";
        try {
            JSONObject jsonObject = new JSONObject(success);
            success_content = jsonObject.getString("success");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return  success_content;
    }
}
