/*
 * Measures the screen once and keeps the width and height in a lazily created singleton. The
 * height comes from the fullest method each API level offers: plain metrics on the oldest levels,
 * hidden Display methods looked up by reflection on the middle levels, and real metrics above
 * Jelly Bean. Only the Context passed on the first getInstance call is used.
 */
package com.mp.phone.module.base.ui.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class ScreenHelper {
    private static ScreenHelper instance;

    private Context context;

    private int screenWidth;
    private int screenHeight;

    private int designWidth = 1080;
    private int designHeight = 1920;

    private ScreenHelper(Context context) {
        this.context = context;
        screenWidth = getScreenWidth(this.context);
        screenHeight = getScreenHeight(this.context);
    }

    @SuppressLint("NewApi")
    public int getScreenHeight(Context context) {

        int height = 0;

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int apiLevel = Build.VERSION.SDK_INT;
        DisplayMetrics metrics = new DisplayMetrics();
        // Below API 13 the height comes straight from DisplayMetrics.
        if (apiLevel < Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getMetrics(metrics);
            height = metrics.heightPixels;
        } else if (apiLevel == Build.VERSION_CODES.HONEYCOMB_MR2) {
            // On API 13, a failed reflective call to getRealHeight yields 0.
            try {
                Class<?> c = display.getClass();
                Method method = c.getMethod("getRealHeight");
                height = (Integer) method.invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
                height = 0;
            }
        } else if (apiLevel > Build.VERSION_CODES.HONEYCOMB_MR2 && apiLevel <= Build.VERSION_CODES.JELLY_BEAN) {
            // API 14 to 16 call getRawHeight by reflection; on failure the exception is printed
            // and height stays 0.
            try {
                Class<?> c = display.getClass();
                Method method = c.getMethod("getRawHeight");
                height = (Integer) method.invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (apiLevel == Build.VERSION_CODES.JELLY_BEAN) {
            try {
                Class<?> c = display.getClass();
                Method method = c.getMethod("getRawHeight");
                height = (Integer) method.invoke(display);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (apiLevel > Build.VERSION_CODES.JELLY_BEAN) {
            // getRealMetrics includes system decorations such as the navigation bar; if it throws,
            // the height falls back to getMetrics.
            try {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getRealMetrics(displayMetrics);
                height = displayMetrics.heightPixels;
            } catch (Exception e) {
                e.printStackTrace();
                DisplayMetrics displayMetrics = new DisplayMetrics();
                display.getMetrics(displayMetrics);
                height = displayMetrics.heightPixels;
            }
        }

        return height;
    }

    // 获取屏幕宽度
    public int getScreenWidth(Context context) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // This value is not cached here; the singleton stores it once, at construction.
        return display.getWidth();
    }


    public static ScreenHelper getInstance(Context context) {
        // The instance is created on the first call only, so later calls return the same sizes
        // even after a rotation.
        if (instance == null) {
            instance = new ScreenHelper(context);
        }

        return instance;
    }


}
