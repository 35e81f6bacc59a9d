package com.mp.phone.module.base.ui.cache;

import android.graphics.Bitmap;
import android.util.SparseIntArray;

import com.mp.phone.application.AppLibApplication;
import com.mp.phone.module.base.ui.asyncimage.ImageLoaderHelper;

import java.util.HashMap;
import java.util.Map;

public class ImageCacheConfig {
    private static String tag = ImageCacheConfig.class.getSimpleName();
    private static int maxDiskSize = 10 * 1024 * 1024; // 10MB
    private static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private static int quality = 100;

    public static Map<String,Integer> typeCounts = new HashMap<>();
    public static SparseIntArray sparseCounts = new SparseIntArray();
    public static boolean enabled = true;

    public static Map rawMap = new HashMap<>();

    /**
     * Sets up the shared loader with a disk-only cache of 10 MB storing PNG at quality 100. PNG is
     * lossless, so the quality value does not change the output. The application context must
     * already exist.
     */
    public static void init() {
        ImageLoaderHelper.getInstance().init(AppLibApplication.getAppContext(),"imageCache", maxDiskSize, compressFormat, quality, ImageLoaderHelper.CacheType.DISK);
    }

}
