/*
 * Popup shown for a highlighted chart entry. It displays "LV" followed by either the entry's y
 * value or its x value, truncated to an integer, depending on the showIndex flag.
 */
package com.mp.phone.module.logic.readlevel.chart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.mp.phone.R;

public class XYMarkerView extends MarkerView {

    private TextView contentText;

    private boolean showIndex;

    public XYMarkerView(Context context, boolean showIndex) {
        super(context, R.layout.custom_marker_view);

        this.showIndex = showIndex;
        contentText = (TextView) findViewById(R.id.tvContent);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        if (showIndex) {
            // For example, y = 3.8 gives "LV3". The text is set before super.refreshContent so the
            // marker measures the new content.
            contentText.setText("LV" + (int)e.getY());
        } else {
            contentText.setText("LV" + (int)e.getX());
        }

        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifts the marker left by a fifth of its width and up by one and a half heights. For a
        // 100×40 marker that is (-20, -60), placing it above the point.
        return new MPPointF(-getWidth()/5, -getHeight() * 3 / 2);
    }

}
