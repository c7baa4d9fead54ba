/*
 * Reports whether the external storage state is exactly MEDIA_MOUNTED; read-only mounts count as
 * not mounted.
 */
package com.renlarix.mobile2.utils;

import android.os.Environment;

public class SdCard {

    /**
     * sd卡是否挂载
     */
    public static boolean getSdCardState() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
