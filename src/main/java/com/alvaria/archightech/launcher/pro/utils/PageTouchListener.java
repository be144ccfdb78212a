/*
 * Turns raw touches on a page into two callbacks. onTouch feeds every event to a GestureDetector
 * built in the constructor. The detector calls onLongPress after a held press, or onSwipeUp after
 * a mostly vertical upward fling. Subclasses override those two empty hooks.
 */
package com.alvaria.archightech.launcher.pro.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for a home page: reports a long press and an upward swipe.
 */
public class PageTouchListener implements View.OnTouchListener {

    /** Minimum travel and speed for a fling to count as a swipe. */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public PageTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event keeps the rest of the gesture coming to this detector;
                // without it no long press or fling is reported.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                PageTouchListener.this.onLongPress();
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // With a missing event there is nothing to measure, so the fling is ignored.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float diffY = e2.getY() - e1.getY();
                // Upward means Y shrinks. For example, 900 to 700 gives diffY -200, and 200 clears
                // the 100 px bar if vertical travel beats horizontal and speed exceeds 100.
                if (Math.abs(diffY) > Math.abs(e2.getX() - e1.getX()) && -diffY > SWIPE_DISTANCE && Math.abs(velocityY) > SWIPE_VELOCITY) {
                    onSwipeUp();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onLongPress() {
    }

    public void onSwipeUp() {
    }
}
