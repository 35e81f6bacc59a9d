/*
 * A custom view that draws a full-size track rectangle and then a fill rising from the bottom by
 * progress divided by max of the height; both setters redraw.
 */
package com.jalnorio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar that fills from the bottom up, as far as its progress goes.
 */
public class VerticalProgressBar extends View {
    private final Paint track = new Paint();
    private final Paint fill = new Paint();
    private int max = 100;
    private int progress;

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        track.setColor(0x66ffffff);
        fill.setColor(0xff07a9f1);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped to the range 0 to max at the time of the call; a later setMax does not clamp it
        // again.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), track);
        // Example: with height 200, progress 25 and max 100, top is 150; a max of 0 or less draws
        // no fill.
        float top = max <= 0 ? getHeight() : getHeight() * (1 - progress / (float) max);
        canvas.drawRect(0, top, getWidth(), getHeight(), fill);
    }
}
