// Stand-in for the Xiaomi push SDK's MiPushClient: setting the alias only logs it.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

public class MiPushClient {
    public static void setAlias(Context context, String alias, String category) {
        Log.i("MiPushClient", "推送别名: " + alias);
    }
}
