/*
 * A square crop view: the frame sits centred with a 20dp margin on the view's shorter side, and
 * the image is drawn through one Matrix that placeImage resets to cover the frame and that touch
 * gestures then pan and zoom. setImage and onSizeChanged both call placeImage, which acts only
 * once there is a bitmap and a frame of positive width, so either order works. onDraw and clip
 * draw the bitmap through that same matrix, so the clipped bitmap holds the pixels shown inside
 * the frame.
 */
package com.renlarix.mobile2.view.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.RelativeLayout;

/**
 * Shows an image under a square crop frame. One finger moves the image, two fingers zoom it.
 * clip() returns a new bitmap of what lies inside the frame, at the frame's on-screen size.
 */
public class ClipImageLayout extends RelativeLayout {
    private Bitmap bitmap;
    /**
     * Maps bitmap pixels to view coordinates; onDraw, clip and both gesture paths share it, so a
     * change shows in the next draw and in clip.
     */
    private Matrix matrix = new Matrix();
    private RectF frame = new RectF();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint shadePaint = new Paint();
    private ScaleGestureDetector scaleDetector;
    private float lastX, lastY;
    private int padding;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        // 20dp in pixels; the frame stroke is set to a tenth of it, 2dp.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(padding / 10f);
        shadePaint.setColor(0x99000000);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float f = detector.getScaleFactor();
                // Scaling about the gesture's focus point keeps the spot between the fingers fixed
                // while the image grows or shrinks around it.
                matrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
                invalidate();
                return true;
            }
        });
    }

    /**
     * Keeps its own copy, since the caller recycles the bitmap it passes in.
     */
    public void setImage(Bitmap bm) {
        bitmap = bm.copy(Bitmap.Config.ARGB_8888, false);
        placeImage();
        invalidate();
    }

    public Bitmap clip() {
        // Needs a laid-out view: before onSizeChanged the frame is empty and createBitmap rejects
        // a zero width. The translate moves the frame's top-left corner to the output's origin.
        Bitmap out = Bitmap.createBitmap((int) frame.width(), (int) frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.translate(-frame.left, -frame.top);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
        return out;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 1080 by 1920 view with a 60px margin gives side 960 and frame (60, 480, 1020,
        // 1440).
        int side = Math.min(w, h) - 2 * padding;
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        placeImage();
    }

    // Centres the image and scales it so that it covers the frame.
    private void placeImage() {
        if (bitmap == null || frame.width() <= 0) {
            return;
        }
        // The larger ratio makes the image cover the frame on both axes: an 800 by 600 bitmap in
        // that 960 frame scales by max(1.2, 1.6) = 1.6 to 1280 by 960, then shifts by (540 − 640,
        // 960 − 480) = (−100, 480). setScale also drops any earlier pan or zoom.
        float scale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2, frame.centerY() - bitmap.getHeight() * scale / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
        canvas.drawRect(0, 0, getWidth(), frame.top, shadePaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), shadePaint);
        // Left and right strips span only the frame's height, so no area is shaded twice and
        // darkened further.
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, shadePaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, shadePaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Fed first so that isInProgress below already reflects this event.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // When one of two fingers lifts, the last point moves to the finger that stays, so
                // the next one-finger move does not jump by the gap between them.
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    invalidate();
                }
                lastX = event.getX();
                lastY = event.getY();
                break;
        }
        // Consumes every event so the view keeps getting the rest of the gesture.
        return true;
    }
}
