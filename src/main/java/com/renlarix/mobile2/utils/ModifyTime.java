/*
 * Formats server timestamps given in seconds by multiplying them by 1000 into milliseconds, using
 * the device's default time zone.
 */
package com.renlarix.mobile2.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 服务器时间为秒
 */
public class ModifyTime {

    //日期
    public static String getDateToString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time * 1000));
    }

    //日期加时间（到分钟）
    public static String getDateToMinutes(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(time * 1000));
    }

    //直播开始时间
    public static String times(String startime) {
        // startime must be decimal digits; Long.parseLong throws otherwise.
        return new SimpleDateFormat("MM-dd HH:mm").format(new Date(Long.parseLong(startime) * 1000)) + " 开播";
    }
}
