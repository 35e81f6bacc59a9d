/*
 * Folder paths under an "mpphone" root on external storage, built once when the class first loads,
 * so they do not follow later storage changes.
 */
package com.mp.sharedandroid.util;

/**
 * The app's folders on external storage.
 */
public class PathConfig {
    private static final String ROOT = FileUtils.getExternalStoragePath() + "/mpphone";

    /** Cached images: book covers and the image cache. */
    public static String imageDir = ROOT + "/image";
    /** Downloaded app updates. */
    public static String updateDir = ROOT + "/update";
}
