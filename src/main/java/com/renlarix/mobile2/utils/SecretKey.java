/*
 * Stores one key string in the key_info preferences; HelpCenterActivity and HttpUtils.getWebUrl
 * append it to page addresses.
 */
package com.renlarix.mobile2.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SecretKey {

    public static void setSecreKey(Context context, String key) {
        SharedPreferences.Editor edit = context.getSharedPreferences("key_info", Context.MODE_PRIVATE).edit();
        edit.putString("secret_key", key);
        // commit writes synchronously before returning.
        edit.commit();
    }

    /**
     * 没有密钥时返回null
     */
    public static String getSecretKey(Context context) {
        return context.getSharedPreferences("key_info", Context.MODE_PRIVATE).getString("secret_key", null);
    }
}
