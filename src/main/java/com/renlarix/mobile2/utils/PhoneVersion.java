/*
 * Gathers device facts: a network type code, the model, the manufacturer, the screen size in
 * pixels, the system version and the language, each read directly from platform services or Build
 * fields.
 */
package com.renlarix.mobile2.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class PhoneVersion {

    /**
     * 网络类型：0 无网络，2 有线，3 WIFI，4 2G，5 3G，6 4G
     */
    public static int getCurrentNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        // Ethernet and any unrecognised connection type both return 2.
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 3;
            case ConnectivityManager.TYPE_ETHERNET:
                return 2;
            case ConnectivityManager.TYPE_MOBILE:
                // Mobile networks are graded by subtype: only the five listed subtypes give 4, and
                // only LTE gives 6.
                switch (info.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return 4;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return 6;
                    default:
                        // Every other subtype, including unknown ones, is counted as 5.
                        return 5;
                }
            default:
                return 2;
        }
    }

    //手机型号
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    //生产商
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    //屏幕 宽*高
    public static String getWeithAndHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Produces width*height, such as 1080*1920, from the resource display metrics.
        return metrics.widthPixels + "*" + metrics.heightPixels;
    }

    //系统版本
    public static String getPhoneVersion() {
        return Build.VERSION.RELEASE;
    }

    //系统语言
    public static String getLanguage(Context context) {
        // Language code of the configured locale, such as zh.
        return context.getResources().getConfiguration().locale.getLanguage();
    }
}
