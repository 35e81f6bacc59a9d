/*
 * Supplies fixed disk-cache settings to the shared image loader: cache name imageCache, a 10 MB
 * limit, and PNG compression at quality 100. init hands them to ImageLoaderHelper's singleton
 * using the application context.
 */
package com.mp.phone.module.base.ui.cache;

import android.graphics.Bitmap;

import com.mp.phone.application.AppLibApplication;
import com.mp.phone.module.base.ui.asyncimage.ImageLoaderHelper;

public class ImageCacheConfig {
    private static String tag = ImageCacheConfig.class.getSimpleName();
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    private static int maxDiskSize = 10 * 1024 * 1024; // 10MB
    private static Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
    private static int quality = 100;

    public static void init() {
        ImageLoaderHelper.getInstance().init(AppLibApplication.getAppContext(),"imageCache", maxDiskSize, compressFormat, quality, ImageLoaderHelper.CacheType.DISK);
    }

}
