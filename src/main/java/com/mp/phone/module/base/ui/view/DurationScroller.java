/*
 * Forces every scroll started through either startScroll overload to run for one fixed duration,
 * which setDuration can change, in place of the distance-based or caller-given time.
 */
package com.mp.phone.module.base.ui.view;

import android.content.Context;
import android.view.animation.AccelerateInterpolator;
import android.widget.Scroller;

/**
 * 固定滑动时长的Scroller
 */
public class DurationScroller extends Scroller {

    /**
     * Milliseconds per scroll; defaults to one second.
     */
    private int duration = 1000;

    public DurationScroller(Context context, AccelerateInterpolator interpolator) {
        super(context, interpolator);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // 设置常量时间，让它在这个时间段滚动
        super.startScroll(startX, startY, dx, dy, duration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int time) {
        // The time argument is ignored, so a request for 200 ms still runs for the full duration.
        super.startScroll(startX, startY, dx, dy, duration);
    }

    /**
     * 设置滚动时长
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
