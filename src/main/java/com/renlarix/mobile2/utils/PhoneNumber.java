/*
 * Saves and reads one phone number in the user_phone preferences under the key phone; reading
 * before any save returns the empty default.
 */
package com.renlarix.mobile2.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 获取验证码时的手机号，单独保存（不是登录信息）
 */
public class PhoneNumber {

    public static void setUserPhone(Context context, String phone) {
        SharedPreferences.Editor edit = context.getSharedPreferences("user_phone", Context.MODE_PRIVATE).edit();
        edit.putString("phone", phone);
        // commit writes synchronously.
        edit.commit();
    }

    public static String getUserPhone(Context context) {
        return context.getSharedPreferences("user_phone", Context.MODE_PRIVATE).getString("phone", "");
    }
}
