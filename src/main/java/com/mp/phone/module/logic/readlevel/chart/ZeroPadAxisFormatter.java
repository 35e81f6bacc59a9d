/*
 * Formats axis values as at least two digits. The value is truncated to int and values below 10
 * get a leading zero, so 7.9 becomes "07" and 12 stays "12".
 */
package com.mp.phone.module.logic.readlevel.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public class ZeroPadAxisFormatter implements IAxisValueFormatter {

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int intValue = (int)value;
        String valueStr;
        if (intValue < 10) {
            valueStr = "0" + intValue;
        } else {
            valueStr = String.valueOf(intValue);
        }
        return valueStr;
    }
}
