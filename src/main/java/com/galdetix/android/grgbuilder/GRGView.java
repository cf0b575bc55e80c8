package com.galdetix.android.grgbuilder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Image view of the capture dialog. Touches are mapped to image pixels and handed to the
 * capture post-processor, and the bounds of the selected widget are framed.
 */
public class GRGView extends ImageView {

    /**
     * Receives touches on the preview in image coordinates. A true result consumes the touch.
     */
    public interface TouchHandler {
        PointF getTouchOffset();

        boolean onTap(PointF point);

        boolean onSelect(PointF point);

        boolean onDrag(PointF point);

        boolean onRelease(PointF point);

        boolean onPress(PointF point);
    }

    TouchHandler touchHandler;
    private RectF imageBounds;
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;

    public GRGView(Context context, AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(3f);
        framePaint.setColor(Color.CYAN);
        gestureDetector = new GestureDetector(context,
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        return touchHandler != null
                                && touchHandler.onTap(toImage(e));
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        if (touchHandler != null)
                            touchHandler.onSelect(toImage(e));
                    }
                });
    }

    public void setCapturePP(TouchHandler handler) {
        this.touchHandler = handler;
    }

    /**
     * Frame the given rectangle, in image pixels. Null removes the frame.
     */
    public void setImageBounds(RectF bounds) {
        this.imageBounds = bounds == null ? null : new RectF(bounds);
        invalidate();
    }

    /**
     * Map a touch from view coordinates to image pixels, then to overlay coordinates.
     */
    private PointF toImage(MotionEvent e) {
        float[] pt = {e.getX() - getPaddingLeft(), e.getY() - getPaddingTop()};
        Matrix inverse = new Matrix();
        if (getImageMatrix().invert(inverse))
            inverse.mapPoints(pt);
        PointF offset = touchHandler.getTouchOffset();
        return new PointF(pt[0] + offset.x, pt[1] + offset.y);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (touchHandler == null || getDrawable() == null)
            return super.onTouchEvent(e);
        boolean consumed = gestureDetector.onTouchEvent(e);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchHandler.onPress(toImage(e));
                // Keep receiving the gesture so taps and long presses can be detected
                consumed = true;
                break;
            case MotionEvent.ACTION_MOVE:
                consumed |= touchHandler.onDrag(toImage(e));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                consumed |= touchHandler.onRelease(toImage(e));
                break;
        }
        // A consumed touch must not scroll the dialog around the preview
        if (consumed && getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
        return consumed;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (imageBounds == null || getDrawable() == null)
            return;
        RectF frame = new RectF();
        getImageMatrix().mapRect(frame, imageBounds);
        frame.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(frame, framePaint);
    }
}
