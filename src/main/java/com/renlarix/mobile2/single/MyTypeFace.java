/*
 * Loads the iconfont.ttf asset into one static Typeface on first request and reuses it after that;
 * setIconfont reloads it every time, and removeIconfont makes the next getIconfont reload it.
 */
package com.renlarix.mobile2.single;

import android.app.Activity;
import android.graphics.Typeface;

public class MyTypeFace {
    private static Typeface iconfont;
    private MyTypeFace(){}

    public static Typeface getIconfont(Activity mActivity){
        if (iconfont==null){
        setIconfont(mActivity);}
        return iconfont;
    }
    public static void setIconfont(Activity mActivity){
        iconfont =Typeface.createFromAsset(mActivity.getAssets(),"iconfont.ttf");
    }
    public static void removeIconfont(){
       iconfont = null;
    }

}
