/*
 * Accepts exactly eleven digits starting with 1, and returns false for null or empty input.
 */
package com.renlarix.mobile2.utils;

import android.text.TextUtils;

public class CheckNumber {

    /**
     * 验证手机号码
     * @return 验证通过返回true
     */
    public static boolean isMobileNO(String mobilenums){
        String telRegex = "[1]\\d{10}";
        if (TextUtils.isEmpty(mobilenums))
            return false;
        else
            return mobilenums.matches(telRegex);
    }
}
