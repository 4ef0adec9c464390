package com.telsario.tct.interfaces;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Feed it every touch through onTouchEvent. A fling longer than SWIPE_MIN_DISTANCE pixels and
 * faster than SWIPE_MIN_VELOCITY pixels per second along its main axis is reported as a swipe in
 * that direction; a double tap is reported as such.
 */
public class SimpleGestureFilter extends GestureDetector.SimpleOnGestureListener
{
    public static final int SWIPE_UP = 1;
    public static final int SWIPE_DOWN = 2;
    public static final int SWIPE_LEFT = 3;
    public static final int SWIPE_RIGHT = 4;

    private static final int SWIPE_MIN_DISTANCE = 100;
    private static final int SWIPE_MIN_VELOCITY = 100;

    private GestureDetector detector;
    private SimpleGestureListener listener;

    public SimpleGestureFilter(Activity context, SimpleGestureListener listener)
    {
        this.detector = new GestureDetector(context, this);
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event)
    {
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // The detector passes no start event when it did not see the gesture's down event.
        if (e1 == null)
            return false;

        float distanceX = e2.getX() - e1.getX();
        float distanceY = e2.getY() - e1.getY();

        if (Math.abs(distanceX) > Math.abs(distanceY))
        {
            if (Math.abs(distanceX) > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_MIN_VELOCITY)
            {
                listener.onSwipe(distanceX > 0 ? SWIPE_RIGHT : SWIPE_LEFT);
                return true;
            }
        }
        else if (Math.abs(distanceY) > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_MIN_VELOCITY)
        {
            listener.onSwipe(distanceY > 0 ? SWIPE_DOWN : SWIPE_UP);
            return true;
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent event)
    {
        listener.onDoubleTap();
        return true;
    }

    public interface SimpleGestureListener
    {
        void onSwipe(int direction);

        void onDoubleTap();
    }
}
