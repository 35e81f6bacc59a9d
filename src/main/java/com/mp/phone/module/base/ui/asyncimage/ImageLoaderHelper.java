/*
 * A shared holder for a Volley ImageLoader. init picks a disk or a memory bitmap cache and makes
 * sure RequestQueueHolder has a queue. It then builds the loader on that queue and cache.
 * getImageLoader hands out the loader once init has run.
 */
package com.mp.phone.module.base.ui.asyncimage;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

public class ImageLoaderHelper {

	private static ImageLoaderHelper instance;

	public enum CacheType {
		DISK, MEMORY
	}

	private ImageLoader.ImageCache cache;
	private ImageLoader imageLoader;

	public ImageLoader getImageLoader() {
		// Only init assigns imageLoader, so this returns null unless ImageCacheConfig.init leads
		// to init.
		if (null == imageLoader) {
			com.mp.phone.module.base.ui.cache.ImageCacheConfig.init();
		}
		return imageLoader;
	}

	/**
	 * The single instance is created on the first call and reused after that.
	 */
	public static ImageLoaderHelper getInstance() {
		if (instance == null) {
			instance = new ImageLoaderHelper();
		}
		return instance;
	}

	public ImageLoaderHelper() {
	}

	/**
	 * 客户端自定义缓存方式，缓存路径
	 */
	public void init(Context context, String diskCacheDir,
			int diskCacheByteSize, Bitmap.CompressFormat format, int quality,
			CacheType cacheType) {
		switch (cacheType) {
		case DISK:
			cache = new DiskBitmapCache(context, diskCacheDir,
					diskCacheByteSize, format, quality);
			break;
		case MEMORY:
			// In memory mode the same byte size serves as the LRU byte budget.
			cache = new BitmapLruCache(diskCacheByteSize);
			break;
		}

		if (cache == null) {
			cache = new BitmapLruCache(diskCacheByteSize);
		}
		//RequestQueueHolder为null的情况下初始化
		if (RequestQueueHolder.getRequestQueue()==null){
			RequestQueueHolder.init(context, "","");
		}
		imageLoader = new ImageLoader(RequestQueueHolder.getRequestQueue(), cache);
	}

}
