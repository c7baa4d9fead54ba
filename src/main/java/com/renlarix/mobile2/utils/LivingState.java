/*
 * Maps a live-stream status code string to its label; null and any unlisted code fall through to
 * 审核中.
 */
package com.renlarix.mobile2.utils;

public class LivingState {

    /**
     * 直播状态：4 直播中，3 审核通过（未开始），2 直播结束（回放）
     */
    public static String getLivingState(String status) {
        if ("4".equals(status)) {
            return "直播中";
        } else if ("3".equals(status)) {
            return "审核通过";
        } else if ("2".equals(status)) {
            return "直播结束";
        }
        return "审核中";
    }
}
