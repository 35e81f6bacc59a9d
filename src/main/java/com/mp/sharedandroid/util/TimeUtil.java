/*
 * Formats elapsed time for display.
 */
package com.mp.sharedandroid.util;

import android.os.SystemClock;
import android.text.format.DateUtils;
import android.widget.Chronometer;

/**
 * Time texts.
 */
public class TimeUtil {

    /** The time since the chronometer's base, as "MM:SS" or "H:MM:SS". */
    public static String getElapsedText(Chronometer chronometer) {
        // The chronometer's base is on the elapsedRealtime clock; milliseconds become whole
        // seconds, so 65500 ms shows "01:05".
        return DateUtils.formatElapsedTime((SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000);
    }
}
