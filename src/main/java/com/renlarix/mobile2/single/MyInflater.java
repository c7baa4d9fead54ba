/*
 * Lazily builds one LayoutInflater from the application context and returns it on every call until
 * resmoveInstance clears it, after which the next call builds a new one.
 */
package com.renlarix.mobile2.single;

import android.content.Context;
import android.view.LayoutInflater;

public class MyInflater {
    private static LayoutInflater inflater;

    private MyInflater() {
    }

    public static LayoutInflater getInstance(Context activity){
        if (inflater == null){
            inflater = LayoutInflater.from(activity.getApplicationContext());
        }
        return inflater;
    }
    public static void resmoveInstance(){
        inflater = null;
    }
}
