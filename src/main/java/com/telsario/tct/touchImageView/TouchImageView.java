/*
 * Pans and pinch-zooms an image by editing one Matrix and reapplying it after each change. fit
 * resets the matrix to a centred whole-image fit whenever the drawable or the view size changes.
 * The scale listener post-multiplies a zoom about the pinch focus. onTouchEvent post-translates by
 * each one-finger move since the position kept in last. Because fit replaces the whole matrix, a
 * size change discards any zoom and pan already applied.
 */
package com.telsario.tct.touchImageView;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose image opens fitted and centred, and is zoomed by a pinch and moved by a drag, through its image
 * matrix.
 */
public class TouchImageView extends ImageView
{
    /**
     * Shared by fit, zooming and dragging; each change is followed by setImageMatrix so the view
     * draws with it.
     */
    private Matrix matrix = new Matrix();
    private PointF last = new PointF();
    private ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context);
    }

    private void init(Context context)
    {
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener()
        {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                // The factor is relative to the previous scale event, so scales compound: 1.1 then
                // 1.2 give 1.32, about the current focus point.
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        super.setImageDrawable(drawable);
        fit();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        fit();
    }

    /** Shows the whole image, as large as the view allows and centred in it. */
    private void fit()
    {
        Drawable drawable = getDrawable();
        // Returns before layout, when the width is 0, and for a drawable with no intrinsic size
        // such as a plain colour, whose source rectangle would be empty.
        if (drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0)
            return;
        matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Every event reaches the scale detector first, so a pinch can zoom in the same event that
        // the switch below handles.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Only a one-finger move drags; two fingers zoom.
                if (event.getPointerCount() == 1)
                {
                    // Moves the image by the finger's change since the previous event; a move from
                    // x 100 to x 130 shifts it 30 px right.
                    matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
                    setImageMatrix(matrix);
                }
                last.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The drag goes on from the finger that stays down.
                int index = event.getActionIndex() == 0 ? 1 : 0;
                last.set(event.getX(index), event.getY(index));
                break;
        }
        // Consumes every event so the view keeps receiving the whole gesture.
        return true;
    }
}
