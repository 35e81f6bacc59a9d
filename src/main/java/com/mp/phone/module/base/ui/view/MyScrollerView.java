/*
 * Forwards only the new vertical offset of each scroll change to a single listener, after the
 * ScrollView has handled the change.
 */
package com.mp.phone.module.base.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells a listener where it has scrolled to.
 */
public class MyScrollerView extends ScrollView {
    public interface OnScrollListener {
        void onScroll(int scrollY);
    }

    private OnScrollListener onScrollListener;

    public MyScrollerView(Context context) {
        super(context);
    }

    public MyScrollerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollListener listener) {
        onScrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The listener is optional, and setting a new one replaces the old one.
        if (onScrollListener != null) {
            onScrollListener.onScroll(t);
        }
    }
}
