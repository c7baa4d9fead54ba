/*
 * Status bar helpers: one switches the bar's icons and text to the dark variant, the other reads
 * the bar's height from the platform's dimension resource.
 */
package com.renlarix.mobile2.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class StatusBarUtil {

    /**
     * 状态栏亮色模式（深色文字和图标）
     */
    public static void StatusBarLightMode(Activity activity) {
        // The light status bar flag exists only from API 23; older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= 23) {
            View decorView = activity.getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    /**
     * 状态栏高度(px)
     */
    public static int getStateHeight(Activity activity) {
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            return activity.getResources().getDimensionPixelSize(resourceId);
        }
        // Returns 0 when the platform has no such resource.
        return 0;
    }
}
