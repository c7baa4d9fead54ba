/*
 * Static helpers that move a RelativeLayout child by setting its bottom margin, then either focus
 * an EditText or hide the view, and that build frame animations from drawable ids. The static
 * frameBitmap puts the frames into an ImageView and starts looping at once, while the instance
 * overload only builds the AnimationDrawable and hands it to a DrawableCallBack.
 */
package com.renlarix.mobile2.utils;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class AnimList {
    public static void startAnim(int shiftLength, View view, EditText mEdit) {
        view.clearAnimation();
        // The cast requires the view to sit in a RelativeLayout; any other kind of layout params
        // throws ClassCastException.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.bottomMargin=shiftLength;
        view.setLayoutParams(params);
        mEdit.requestFocus();
    }

    public static void closeAnim(int shiftLength, View view) {
        view.clearAnimation();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.bottomMargin=shiftLength;
        view.setLayoutParams(params);
        view.setVisibility(View.GONE);
    }

    public static void frameBitmap(Resources resources, int[] testIds, ImageView anima) {
        int length = testIds.length;
        AnimationDrawable drawable = new AnimationDrawable();
        for (int i = 0; i < length; i++) {
            Drawable drawable1 = resources.getDrawable(testIds[i]);
            // Each frame shows for 100 ms, so five ids give a 500 ms loop; an empty array yields
            // an animation with no frames.
            drawable.addFrame(drawable1, 100);
        }
        drawable.setOneShot(false);
        anima.setImageDrawable(drawable);
        drawable.start();
    }


    public void frameBitmap(Resources resources, int[] testIds, DrawableCallBack drawableCallBack) {
        int length = testIds.length;
        AnimationDrawable drawable = new AnimationDrawable();
        for (int i = 0; i < length; i++) {
            Drawable drawable1 = resources.getDrawable(testIds[i]);
            drawable.addFrame(drawable1, 100);
        }
        // The animation is not started here; the receiver decides when to start it.
        drawableCallBack.sendDrawable(drawable);
    }

    public interface DrawableCallBack {
        void sendDrawable(AnimationDrawable drawable);
    }

}
