/*
 * Classifies the active connection into a small code and formats a speed value.
 */
package com.renlarix.mobile2.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.DecimalFormat;

public class NetWork {

    /**
     * -1 没有网络，1 WIFI，2 移动网络，3 其他网络
     */
    public static int GetNetype(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network and a network that is not yet connected both count as none.
        if (info == null || !info.isConnected()) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return 2;
        }
        return 3;
    }

    /**
     * kb/s 换算成 M/s
     */
    public static String changeSpeed(long speed) {
        // Divides by 1024 and keeps one decimal; for example, 1536 gives 1.5.
        return new DecimalFormat("0.0").format(speed / 1024f);
    }
}
