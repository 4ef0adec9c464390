/*
 * Feeds synthetic touch strokes to a real MainActivity and records which gestures a
 * SimpleGestureFilter reports back to this class as its listener. onSwipe and onDoubleTap append
 * to gestures in the order they arrive. The final assert therefore also checks that no stroke
 * raised an extra event and none was missed.
 */
package com.telsario.tct.interfaces;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.telsario.tct.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleGestureFilterTest implements SimpleGestureFilter.SimpleGestureListener
{
    /**
     * Gestures in the order the filter reported them, each as "swipe " plus the direction
     * constant, or as "double tap".
     */
    private final List<String> gestures = new ArrayList<String>();
    private MainActivity activity;

    /** MainActivity hands every touch to its filter; here the filter reports to this test instead of the activity. */
    @Test
    public void swipesAndDoubleTapsAreToldApart() throws Exception
    {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The private detector field is replaced by reflection after setup, so the filter's
        // callbacks reach this test. If the field is renamed, getDeclaredField throws
        // NoSuchFieldException.
        java.lang.reflect.Field detector = MainActivity.class.getDeclaredField("detector");
        detector.setAccessible(true);
        detector.set(activity, new SimpleGestureFilter(activity, this));

        // Strokes start a second apart so each counts as its own gesture; the times are based on
        // uptimeMillis, the clock MotionEvent times use.
        long t = SystemClock.uptimeMillis();
        // Two horizontal strokes of 400 px each way, one drifting 20 px, then vertical strokes of
        // 500 px up and down drifting up to 10 px; each must give one swipe in its main direction.
        stroke(t, 100, 400, 500, 400);
        stroke(t + 1000, 500, 400, 100, 420);
        stroke(t + 2000, 300, 700, 310, 200);
        stroke(t + 3000, 300, 200, 300, 700);
        // A 30 px stroke must report nothing, since no fifth swipe appears in the expected list.
        stroke(t + 4000, 300, 400, 330, 400);
        // Two taps 100 ms apart, at points 2 px and 1 px apart and each held 50 ms, must be
        // reported as one double tap.
        touch(t + 5000, MotionEvent.ACTION_DOWN, 300, 400);
        touch(t + 5050, MotionEvent.ACTION_UP, 300, 400);
        touch(t + 5150, MotionEvent.ACTION_DOWN, 302, 401);
        touch(t + 5200, MotionEvent.ACTION_UP, 302, 401);

        assertEquals(Arrays.asList("swipe " + SimpleGestureFilter.SWIPE_RIGHT, "swipe " + SimpleGestureFilter.SWIPE_LEFT,
                "swipe " + SimpleGestureFilter.SWIPE_UP, "swipe " + SimpleGestureFilter.SWIPE_DOWN, "double tap"), gestures);
    }

    /** A quick straight stroke in four steps of 10 ms. */
    private void stroke(long start, float x1, float y1, float x2, float y2)
    {
        touch(start, MotionEvent.ACTION_DOWN, x1, y1);
        // Each step covers a quarter of the way and the last one is the UP at the end point; for
        // example, x from 100 to 500 passes 200, 300 and 400, then lifts at 500.
        for (int i = 1; i <= 4; i++)
            touch(start + 10 * i, i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x1 + (x2 - x1) * i / 4, y1 + (y2 - y1) * i / 4);
    }

    private void touch(long time, int action, float x, float y)
    {
        // The event gets the same down and event time and metaState 0, goes through the activity
        // like a real touch, and is recycled because obtain takes it from Android's pool.
        MotionEvent event = MotionEvent.obtain(time, time, action, x, y, 0);
        activity.dispatchTouchEvent(event);
        event.recycle();
    }

    @Override
    public void onSwipe(int direction)
    {
        gestures.add("swipe " + direction);
    }

    @Override
    public void onDoubleTap()
    {
        gestures.add("double tap");
    }
}
