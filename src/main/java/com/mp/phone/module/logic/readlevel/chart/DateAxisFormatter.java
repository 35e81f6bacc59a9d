/*
 * Labels a chart axis by using the axis value as an index into a list of date strings. For
 * example, the value 2.7 truncates to index 2 and returns the third entry.
 */
package com.mp.phone.module.logic.readlevel.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;

public class DateAxisFormatter implements IAxisValueFormatter {
    private ArrayList<String> dates;

    public DateAxisFormatter(ArrayList<String> dates) {
        this.dates = dates;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // With no list set, every position shows the same fixed label.
        if (dates == null) {
            return "03-20";
        }
        return dates.get((int) value);
    }


    public void setDates(ArrayList<String> dates) {
        this.dates = dates;
    }
}
