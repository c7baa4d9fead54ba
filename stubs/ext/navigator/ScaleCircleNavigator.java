// Stand-in for the MagicIndicator demo's ScaleCircleNavigator: filled dots, the selected one larger and
// in the selected colour.
package ext.navigator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import net.lucode.hackware.magicindicator.buildins.circlenavigator.CircleNavigator;

/**
 * Fills every dot; the selected one gets radius 5 dp and the selected colour, the others 3 dp.
 */
public class ScaleCircleNavigator extends CircleNavigator {
    private int normalCircleColor = Color.LTGRAY;
    private int selectedCircleColor = Color.GRAY;

    public ScaleCircleNavigator(Context context) {
        super(context);
        radius = 3 * density;
    }

    public void setNormalCircleColor(int color) {
        normalCircleColor = color;
        invalidate();
    }

    public void setSelectedCircleColor(int color) {
        selectedCircleColor = color;
        invalidate();
    }

    @Override
    protected float maxRadius() {
        return 5 * density;
    }

    @Override
    protected void drawDot(Canvas canvas, int i, float x, float y) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(i == current ? selectedCircleColor : normalCircleColor);
        canvas.drawCircle(x, y, i == current ? maxRadius() : radius, paint);
    }
}
