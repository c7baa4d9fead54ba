/*
 * Initialises xUtils at start-up, which the x.http() requests in HttpUtils rely on. It also keeps
 * a static list of activities that screens can register, check and close together.
 */
package com.renlarix.mobile2.app;

import android.app.Activity;
import android.app.Application;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

public class MyApplication extends Application {
    //app堆栈
    private static List<Activity> list_activity = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
    }

    /**
     * 未添加过的activity返回true
     */
    public static boolean checkActivity(Activity activity) {
        return !list_activity.contains(activity);
    }

    public static void setActivity(Activity activity) {
        // 已关闭的activity不再保留
        for (int i = list_activity.size() - 1; i >= 0; i--) {
            if (list_activity.get(i).isFinishing()) {
                list_activity.remove(i);
            }
        }
        // There is no duplicate check here; checkActivity reports whether the activity is absent.
        list_activity.add(activity);
    }

    /**
     * 清空堆栈，关闭剩下的activity
     */
    public static void removeActivity() {
        for (Activity activity : list_activity) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Entries that were already finishing are dropped as well.
        list_activity.clear();
    }
}
