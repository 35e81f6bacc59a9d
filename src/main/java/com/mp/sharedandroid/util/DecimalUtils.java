/*
 * Rounds floats for display through BigDecimal.
 */
package com.mp.sharedandroid.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Rounds numbers for display.
 */
public class DecimalUtils {

    /** The value rounded half up to the given number of decimals. */
    public static float roundFloat(float value, int digits) {
        // Float.toString gives the shortest decimal form, so 2.675f rounds to 2.68 at 2 digits
        // rather than following its binary value, 2.67499…
        return new BigDecimal(Float.toString(value)).setScale(digits, RoundingMode.HALF_UP).floatValue();
    }

    /** A number given as text, rounded; text that is no number counts as 0. */
    public static float roundFloat(String value, int digits) {
        try {
            return roundFloat(Float.parseFloat(value), digits);
        } catch (NumberFormatException | NullPointerException e) {
            return 0f;
        }
    }
}
