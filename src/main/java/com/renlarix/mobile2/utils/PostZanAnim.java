/*
 * Plays a short fly-up-and-fade effect on a view, then hides the view so the same one can be
 * reused for the next tap.
 */
package com.renlarix.mobile2.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public class PostZanAnim {

    /**
     * "+1" 向上飞出并淡出，结束后隐藏以便重复使用
     */
    public static void flyAnim(final View view) {
        view.setVisibility(View.VISIBLE);
        AnimationSet set = new AnimationSet(true);
        // Moves the view upward by three times its own height, with no horizontal shift.
        set.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -3));
        set.addAnimation(new AlphaAnimation(1, 0));
        // AnimationSet(true) shares one interpolator, and the 800 ms duration applies to both the
        // move and the fade.
        set.setDuration(800);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Without fillAfter, the view snaps back to its place when the animation ends;
                // setting it to GONE hides that jump.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(set);
    }
}
