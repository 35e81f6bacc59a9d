/*
 * Stand-in for MPAndroidChart 3.0.x (not served by the registries here): only the members this app
 * calls, under the library's real names. A plain renderer that keeps what it is given and draws it simply.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;

public class RadarChart extends Chart<RadarData> {
    private final YAxis yAxis = new YAxis();
    private float webLineWidth = 2.5f;
    private float webLineWidthInner = 1.5f;
    private int webColor = 0xffc8c8c8;
    private int webColorInner = 0xffc8c8c8;
    private int webAlpha = 150;

    public RadarChart(Context context) {
        super(context);
    }

    public RadarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YAxis getYAxis() {
        return yAxis;
    }

    public void setWebLineWidth(float width) {
        webLineWidth = width;
    }

    public void setWebLineWidthInner(float width) {
        webLineWidthInner = width;
    }

    public void setWebColor(int color) {
        webColor = color;
    }

    /**
     * Stored only; this stub draws no inner web rings, so the inner colour is never used, while
     * the real chart draws them.
     */
    public void setWebColorInner(int color) {
        webColorInner = color;
    }

    public void setWebAlpha(int alpha) {
        webAlpha = alpha;
    }

    @Override
    protected float positionOf(Entry e) {
        // Every entry maps to the centre, so a marker is drawn at the chart's middle rather than
        // at the value's point.
        return getWidth() / 2f;
    }

    @Override
    protected void drawData(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.8f;
        float max = yAxis.getAxisMaximum(data.getYMax());
        float min = yAxis.getAxisMinimum(0f);
        float range = max - min <= 0 ? 1f : max - min;
        for (IRadarDataSet set : data.getDataSets()) {
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            // Draws spokes only, again for each data set, and draws labels at double the axis text
            // size; the real chart draws one web with rings beneath all sets.
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(webColor);
            paint.setAlpha(webAlpha);
            paint.setStrokeWidth(webLineWidth);
            Path path = new Path();
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count - Math.PI / 2;
                float r = (set.getEntryForIndex(i).getY() - min) / range * radius;
                float x = cx + (float) Math.cos(angle) * r;
                float y = cy + (float) Math.sin(angle) * r;
                canvas.drawLine(cx, cy, cx + (float) Math.cos(angle) * radius, cy + (float) Math.sin(angle) * radius, paint);
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                if (xAxis.isDrawLabelsEnabled()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(xAxis.getTextColor());
                    paint.setTextSize(xAxis.getTextSize() * 2);
                    canvas.drawText(xAxis.getFormattedLabel(i), cx + (float) Math.cos(angle) * radius, cy + (float) Math.sin(angle) * radius, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(webColor);
                }
            }
            path.close();
            RadarDataSet radarSet = set instanceof RadarDataSet ? (RadarDataSet) set : null;
            paint.setStyle(radarSet != null && radarSet.isDrawFilledEnabled() ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(radarSet != null && radarSet.isDrawFilledEnabled() ? radarSet.getFillColor() : set.getColor());
            paint.setStrokeWidth(radarSet != null ? radarSet.getLineWidth() : webLineWidthInner);
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
    }
}
