/*
 * Adds bottom padding equal to the navigation bar height to a root view, but only on devices whose
 * manufacturer is reported as huawei.
 */
package com.renlarix.mobile2.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class HuaWeiPhone {

    /**
     * 华为手机：根视图底部留出虚拟键的高度
     */
    public static void huaWeiSet(View rootView, Activity activity) {
        if (!"huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
            return;
        }
        int height = getVirtualBarHeigh(activity);
        if (height != 0 && rootView != null) {
            // Adds to the existing bottom padding, so a second call on the same view pads it
            // twice.
            rootView.setPadding(rootView.getPaddingLeft(), rootView.getPaddingTop(),
                    rootView.getPaddingRight(), rootView.getPaddingBottom() + height);
        }
    }

    /**
     * 虚拟键高度(px)，没有则为0
     */
    public static int getVirtualBarHeigh(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics real = new DisplayMetrics();
        display.getRealMetrics(real);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        // Full display height minus the height available to the app; for example, 2340 real and
        // 2208 usable gives 132 px.
        int height = real.heightPixels - metrics.heightPixels;
        // Negative differences are clamped to 0.
        return height > 0 ? height : 0;
    }
}
