/*
 * Window-level helpers for screen modes. hidden hides the status and navigation bars, ImmerseBar
 * makes the status bar translucent, and full toggles fullscreen together with drawing beyond the
 * window limits.
 */
package com.renlarix.mobile2.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

/**
 * 只用窗口标记和系统UI标记，setContentView前后都可调用
 */
public class HiddenTopBar {

    /**
     * 隐藏顶部状态栏和底部虚拟键
     */
    public static void hidden(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        View decorView = activity.getWindow().getDecorView();
        int flags = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= 19) {
            // Sticky immersive mode lets a swipe show the bars briefly, then hides them again
            // without clearing these flags.
            flags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }
        // ORing onto the current flags keeps other flags already set, such as the light status bar
        // flag from StatusBarUtil.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | flags);
    }

    /**
     * 沉浸式状态栏
     */
    public static void ImmerseBar(Activity activity) {
        // Below API 19 nothing happens and the status bar stays opaque.
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * true 全屏，false 退出全屏
     */
    public static void full(Activity activity, boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(lp);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = activity.getWindow().getAttributes();
            // Clears only these two window flags; the system UI flags set by hidden stay in place.
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            activity.getWindow().setAttributes(attr);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }
}
