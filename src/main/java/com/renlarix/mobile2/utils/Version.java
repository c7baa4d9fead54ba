/*
 * Keeps a locally saved version number as a float in the version_info preferences under
 * local_version; reads fall back to 10.016f before the first save.
 */
package com.renlarix.mobile2.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Version {

    public static void saveLocalVersion(Context context, float version) {
        SharedPreferences.Editor edit = context.getSharedPreferences("version_info", Context.MODE_PRIVATE).edit();
        edit.putFloat("local_version", version);
        // commit writes synchronously.
        edit.commit();
    }

    /**
     * 没有保存过时返回当前版本 10.016
     */
    public static float getLocalVersion(Context context) {
        return context.getSharedPreferences("version_info", Context.MODE_PRIVATE).getFloat("local_version", 10.016f);
    }
}
