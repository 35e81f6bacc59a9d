/*
 * Answers month lengths and the current year and month from the default Calendar.
 */
package com.mp.sharedandroid.util;

import java.util.Calendar;

/**
 * Calendar helpers; months count from 1.
 */
public class DateUtil {

    public static int getDaysInMonth(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        // clear() drops the current time fields, so only year and month decide the result; for
        // example, month 2 of a leap year gives 29.
        calendar.clear();
        // Calendar months count from 0, hence month - 1.
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static int getCurrentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    public static int getCurrentMonth() {
        // Adds 1 because Calendar.MONTH counts from 0.
        return Calendar.getInstance().get(Calendar.MONTH) + 1;
    }
}
