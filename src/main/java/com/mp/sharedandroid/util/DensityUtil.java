/*
 * Converts between dp and pixels, and scales design pixel sizes to the screen.
 */
package com.mp.sharedandroid.util;

import android.content.Context;

/**
 * Converts sizes between density-independent units and pixels.
 */
public class DensityUtil {

    public static int dip2px(Context context, float dip) {
        // Rounds to the nearest pixel; for example 10dp at density 1.5 gives 15px.
        return Math.round(dip * context.getResources().getDisplayMetrics().density);
    }

    /** A text size in sp for a size designed in pixels of a 720-pixel-wide screen. */
    public static float scale(Context context, float designPx) {
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Scales by screen width over 720, then divides by scaledDensity. For example, 36 on a
        // 1080-pixel-wide screen with scaledDensity 3 gives 36 × 1080 / 720 / 3 = 18.
        return designPx * metrics.widthPixels / 720f / metrics.scaledDensity;
    }
}
