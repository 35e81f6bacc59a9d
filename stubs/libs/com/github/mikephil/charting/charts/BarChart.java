/*
 * Stand-in for MPAndroidChart 3.0.x (not served by the registries here): only the members this app
 * calls, under the library's real names. A plain renderer that keeps what it is given and draws it simply.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

public class BarChart extends Chart<BarData> {
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private int maxVisibleCount = 100;
    private boolean highlightFullBar;
    private boolean dragEnabled = true;
    private boolean scaleEnabled = true;
    private boolean pinchZoom;
    private boolean drawGridBackground;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /**
     * These setters only store their value and nothing here reads it, while the real chart applies
     * them to value labels, highlighting, touch and background.
     */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleCount = count;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBar = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    private float slotWidth() {
        return getWidth() / (data.getXMax() + 1f);
    }

    @Override
    protected float positionOf(Entry e) {
        return (e.getX() + 0.5f) * slotWidth();
    }

    @Override
    protected void drawData(Canvas canvas) {
        // Draws bars and x labels only, against the left axis. The real renderer also draws axis
        // lines, grid, value texts and the right axis when they are enabled.
        float labelHeight = xAxis.isDrawLabelsEnabled() ? xAxis.getTextSize() * 2 : 0f;
        float bottom = getHeight() - labelHeight;
        float min = axisLeft.getAxisMinimum(data.getYMin());
        float max = axisLeft.getAxisMaximum(data.getYMax());
        float range = max - min <= 0 ? 1f : max - min;
        float half = data.getBarWidth() * slotWidth() / 2f;
        for (IBarDataSet set : data.getDataSets()) {
            paint.setColor(set.getColor());
            for (int i = 0; i < set.getEntryCount(); i++) {
                Entry e = set.getEntryForIndex(i);
                float x = positionOf(e);
                canvas.drawRect(x - half, bottom - (e.getY() - min) / range * bottom, x + half, bottom, paint);
                if (xAxis.isDrawLabelsEnabled()) {
                    paint.setColor(xAxis.getTextColor());
                    paint.setTextSize(xAxis.getTextSize());
                    String label = xAxis.getFormattedLabel(e.getX());
                    canvas.drawText(label, x - paint.measureText(label) / 2f, getHeight() - xAxis.getTextSize() / 2f, paint);
                    paint.setColor(set.getColor());
                }
            }
        }
    }
}
