/*
 * One shared instance hands a web image URL, after NetworkSettings.resolve, to the app's Volley
 * image loader, which fills the view when the image arrives.
 */
package com.mp.sharedandroid.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.mp.phone.module.base.ui.asyncimage.ImageLoaderHelper;

/**
 * Shows images from the web, through the app's Volley image loader and its disk cache.
 */
public class ImageLoader {
    private static final ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    public void displayImage(Context context, String url, ImageView view) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Null or empty URLs return early, leaving the view as it is; the zero resource ids give
        // the Volley listener no default or error image.
        ImageLoaderHelper.getInstance().getImageLoader()
                .get(com.mp.sharedandroid.net.NetworkSettings.resolve(url), com.android.volley.toolbox.ImageLoader.getImageListener(view, 0, 0));
    }
}
