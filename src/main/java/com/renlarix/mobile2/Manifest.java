/*
 * Exposes the app's push-receive permission name as a string constant.
 */
package com.renlarix.mobile2;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.renlarix.mobile2.permission.MIPUSH_RECEIVE";
    }
}
