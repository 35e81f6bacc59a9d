/*
 * Reads the phone's brand, model and Android release text straight from android.os.Build.
 */
package com.mp.sharedandroid.util;

import android.os.Build;

/**
 * The phone's brand, model and Android version.
 */
public class DeviceInfoUtil {

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
