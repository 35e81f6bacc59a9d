/*
 * Reads this app's package metadata through the PackageManager of the context from
 * AppLibApplication.getAppContext(). getPackageInfo does the lookup, and the version and
 * package-name getters repeat it on every call; getAppName reads the label from ApplicationInfo
 * instead.
 */
package com.mp.sharedandroid.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mp.phone.application.AppLibApplication;

public class AppInfo {
    public static PackageInfo getPackageInfo() {
        PackageInfo packageInfo = null;
        PackageManager packageManager = AppLibApplication.getAppContext().getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(AppLibApplication.getAppContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    public static String getVersionName() {
        PackageInfo packageInfo = getPackageInfo();
        return packageInfo.versionName;
    }

    public static String getVersionCode() {
        PackageInfo packageInfo = getPackageInfo();
        // versionCode is an int, returned as its decimal string, e.g. 12 becomes "12".
        return String.valueOf(packageInfo.versionCode);
    }

    public static String getPackageName() {
        PackageInfo packageInfo = getPackageInfo();
        return packageInfo.packageName;
    }

    public static String getAppName() {
        PackageManager packageManager = AppLibApplication.getAppContext().getPackageManager();
        ApplicationInfo applicationInfo = AppLibApplication.getAppContext().getApplicationInfo();
        return packageManager.getApplicationLabel(applicationInfo).toString();
    }
}
