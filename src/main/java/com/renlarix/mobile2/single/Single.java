/*
 * Holds lazily created process-wide values: the application Resources, a one-time ijkplayer native
 * setup guarded by a flag, and a shared wrap-content FrameLayout.LayoutParams. Each static getter
 * builds its value on the first call and returns the stored one afterwards. getSharedPre is an
 * instance method that opens a named preferences file through the Application, using MODE_PRIVATE
 * when tag is true and MODE_APPEND otherwise.
 */
package com.renlarix.mobile2.single;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.widget.FrameLayout;

import com.dou361.ijkplayer.widget.PlayerView;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class Single {
 private static Resources resources;
 private static boolean ijk_tag = false;
 private static PlayerView playerView;
 private static FrameLayout.LayoutParams params;

 public static Resources getRes(Context context){
     if (resources==null){
        resources = context.getApplicationContext().getResources();
     }

     return  resources;
 }
 public static boolean initIjk(){
     if (!ijk_tag){
         IjkMediaPlayer.loadLibrariesOnce(null);
         IjkMediaPlayer.native_profileBegin("libijkplayer.so");
         // The flag is set only after both native calls return, so if either throws, a later call
         // runs the setup again.
         ijk_tag = true;
     }
     return ijk_tag;
 }
 public static  FrameLayout.LayoutParams getLayoutParams(){
     if (params ==null){
         // The same LayoutParams object goes to every caller, so a change made by one caller
         // affects every view that uses it.
         params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                 FrameLayout.LayoutParams.WRAP_CONTENT);
}
     return params;
 }
 public SharedPreferences getSharedPre(String name, boolean tag, Activity activity) {

     SharedPreferences msharedPreferences=null;
     if(tag){
           msharedPreferences= activity.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
     }else{
          msharedPreferences= activity.getApplication().getSharedPreferences(name, Context.MODE_APPEND);
     }

         return msharedPreferences;
     }
 public static PlayerView getPlayer(){
      if (playerView==null){
      }
      return playerView;
 }
}
