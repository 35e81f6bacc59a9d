/*
 * Feeds every touch event into a VelocityTracker obtained on the first event of a gesture. On
 * release or cancel it stores the x velocity in speed and recycles the tracker. Paging itself is
 * unaffected, since super still gets every event.
 */
package com.mp.phone.module.base.ui.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;

/**
 * A ViewPager that keeps the horizontal speed of the last swipe, in pixels per second (negative to
 * the left).
 */
public class CustomViewPager extends ViewPager {
    private VelocityTracker tracker;
    private int speed;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tracker == null) {
            tracker = VelocityTracker.obtain();
        }
        tracker.addMovement(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // 1000 makes the unit pixels per second: 300 px in 0.2 s gives 1500, negative when
            // moving left.
            tracker.computeCurrentVelocity(1000);
            speed = (int) tracker.getXVelocity();
            tracker.recycle();
            // Nulling the field lets the next gesture obtain a fresh tracker.
            tracker = null;
        }
        return super.onTouchEvent(event);
    }
}
