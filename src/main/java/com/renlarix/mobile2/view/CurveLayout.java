/*
 * Animates floating hearts. Each addHeart call adds one TextView at the bottom centre, moves it
 * for 3 seconds along a cubic Bezier curve to a random point on the top edge while fading it out,
 * and removes it at the end. Several hearts can be in flight at once, each with its own animator
 * and curve, and BezierEvaluator turns the animator's progress into a point on that curve.
 */
package com.renlarix.mobile2.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

/**
 * Like hearts: each addHeart() starts one heart at the bottom centre, floats it up to the top
 * along a random Bezier curve while it fades, then removes it.
 */
public class CurveLayout extends RelativeLayout {
    /**
     * ARGB values; one is picked at random for each heart.
     */
    private static final int[] COLORS = {0xFFE8483E, 0xFFFF8A00, 0xFFFFC107, 0xFF4CAF50, 0xFF03A9F4, 0xFFE040FB};
    private Random random = new Random();
    private Typeface typeface;
    private int heartSize;

    public CurveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loaded once per layout and shared by every heart.
        typeface = Typeface.createFromAsset(context.getAssets(), "iconfont.ttf");
        // 36 dp in pixels, for example 108 px at density 3; each heart is a square box of this
        // size.
        heartSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, getResources().getDisplayMetrics());
    }

    public void addHeart() {
        final TextView heart = new TextView(getContext());
        heart.setText("\u2665");
        heart.setTypeface(typeface);
        // The glyph is 80% of the box, so it fits inside with the text centred.
        heart.setTextSize(TypedValue.COMPLEX_UNIT_PX, heartSize * 0.8f);
        heart.setTextColor(COLORS[random.nextInt(COLORS.length)]);
        heart.setGravity(Gravity.CENTER);
        addView(heart, new LayoutParams(heartSize, heartSize));

        // w and h are the largest top-left coordinates that keep the whole box inside the layout;
        // for example, a 1080 px width with 108 px hearts gives w 972 and a start x of 486.
        int w = getWidth() - heartSize;
        int h = getHeight() - heartSize;
        PointF start = new PointF(w / 2f, h);
        // Math.max keeps nextInt's bound positive before layout, or when the layout is narrower
        // than a heart and w would be 0 or negative; the x is then 0.
        PointF end = new PointF(random.nextInt(Math.max(w, 1)), 0);
        // The first control point sits three quarters of the way down and the second one quarter
        // down, so the curve rises steadily while swaying sideways.
        PointF c1 = new PointF(random.nextInt(Math.max(w, 1)), h * 3 / 4f);
        PointF c2 = new PointF(random.nextInt(Math.max(w, 1)), h / 4f);
        heart.setX(start.x);
        heart.setY(start.y);

        ValueAnimator animator = ValueAnimator.ofObject(new BezierEvaluator(c1, c2), start, end);
        animator.setDuration(3000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                PointF p = (PointF) animation.getAnimatedValue();
                heart.setX(p.x);
                heart.setY(p.y);
                // Opacity falls from 1 to 0 as the animation progresses.
                heart.setAlpha(1 - animation.getAnimatedFraction());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Removing each finished heart keeps the layout from filling with invisible views.
                removeView(heart);
            }
        });
        animator.start();
    }

    /**
     * Cubic Bezier from the start value to the end value through two control points.
     */
    private static class BezierEvaluator implements TypeEvaluator<PointF> {
        private PointF c1, c2;

        BezierEvaluator(PointF c1, PointF c2) {
            this.c1 = c1;
            this.c2 = c2;
        }

        @Override
        public PointF evaluate(float t, PointF p0, PointF p3) {
            float u = 1 - t;
            // Cubic Bezier: at t 0 the point is the start and at t 1 the end; at t 0.5 the four
            // weights are 1/8, 3/8, 3/8 and 1/8.
            float x = u * u * u * p0.x + 3 * u * u * t * c1.x + 3 * u * t * t * c2.x + t * t * t * p3.x;
            float y = u * u * u * p0.y + 3 * u * u * t * c1.y + 3 * u * t * t * c2.y + t * t * t * p3.y;
            return new PointF(x, y);
        }
    }
}
