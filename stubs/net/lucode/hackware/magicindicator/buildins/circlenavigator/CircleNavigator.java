// Stand-in for MagicIndicator's CircleNavigator: a centred row of ring dots, the selected one filled;
// a tap on a dot is passed to the click listener.
package net.lucode.hackware.magicindicator.buildins.circlenavigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import net.lucode.hackware.magicindicator.abs.IPagerNavigator;

/**
 * Draws circleCount ring dots with 8 dp gaps, centred in the view, and fills the current one; on
 * release, a tap reports the dot nearest in x to the listener. The selection changes only through
 * onPageSelected, so the filled dot jumps, unlike the library's, which follows the page as it
 * scrolls.
 */
public class CircleNavigator extends View implements IPagerNavigator {
    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float density;
    protected float radius, spacing;
    protected int circleCount, current;
    private int circleColor = Color.GRAY;
    private OnCircleClickListener circleClickListener;

    public CircleNavigator(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        radius = 3.5f * density;
        spacing = 8 * density;
        paint.setStrokeWidth(density);
    }

    public void setCircleCount(int circleCount) {
        this.circleCount = circleCount;
        requestLayout();
        invalidate();
    }

    public void setCircleColor(int circleColor) {
        this.circleColor = circleColor;
        invalidate();
    }

    public void setCircleClickListener(OnCircleClickListener listener) {
        circleClickListener = listener;
    }

    /** The largest radius a dot is drawn with. */
    protected float maxRadius() {
        return radius;
    }

    private float rowWidth() {
        return circleCount * 2 * maxRadius() + Math.max(0, circleCount - 1) * spacing;
    }

    private float centerX(int i) {
        return (getWidth() - rowWidth()) / 2 + maxRadius() + i * (2 * maxRadius() + spacing);
    }

    protected void drawDot(Canvas canvas, int i, float x, float y) {
        paint.setColor(circleColor);
        paint.setStyle(i == current ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
        canvas.drawCircle(x, y, radius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (rowWidth() + 2 * density), widthMeasureSpec),
                resolveSize((int) (2 * maxRadius() + 2 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < circleCount; i++) {
            drawDot(canvas, i, centerX(i), getHeight() / 2f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (circleClickListener == null || circleCount == 0) {
            return super.onTouchEvent(event);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int nearest = 0;
            for (int i = 1; i < circleCount; i++) {
                if (Math.abs(event.getX() - centerX(i)) < Math.abs(event.getX() - centerX(nearest))) {
                    nearest = i;
                }
            }
            circleClickListener.onClick(nearest);
        }
        return true;
    }

    @Override
    public void onAttachToMagicIndicator() {
    }

    @Override
    public void onDetachFromMagicIndicator() {
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    public interface OnCircleClickListener {
        void onClick(int index);
    }
}
