/*
 * A memory LRU cache of bitmaps keyed by string, used as Volley's ImageLoader image cache. Entries
 * are weighed in bytes.
 */
package com.mp.phone.module.base.ui.asyncimage;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 采用LRU算法的Bitmap 缓存器，
 */
public class BitmapLruCache extends LruCache<String, Bitmap> 
                                          implements ImageLoader.ImageCache {

	private final String tag = getClass().getSimpleName();

	/**
	 * maxSize is a byte budget, because sizeOf weighs each entry by its pixel bytes.
	 */
	public BitmapLruCache(int maxSize) {
		super(maxSize);
	}

	@Override
	protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
			Bitmap newValue) {
		// Removals go through onEntryRemoved so subclasses can hook eviction; that hook defaults
		// to LruCache's own no-op.
		onEntryRemoved(evicted, key, oldValue, newValue);
	}

	/**
	 * 销毁被淘汰对象时的回调
	 */
	protected void onEntryRemoved(boolean evicted, String key, Bitmap oldValue,
			Bitmap newValue) {
		super.entryRemoved(evicted, key, oldValue, newValue);

	}

	@Override
	public Bitmap getBitmap(String key) {
		return get(key);
	}

	@Override
	public void putBitmap(String key, Bitmap bitmap) {
		put(key, bitmap);
	}

	/**
	 * 计算图片占用的字节数
	 */
	@Override
	protected int sizeOf(String key, Bitmap value) {
		return sizeOfBitmap(key, value);
	}

	protected int sizeOfBitmap(String key, Bitmap value) {
		// Bytes per row times height, e.g. a 100×50 ARGB_8888 bitmap has 400 row bytes and counts
		// as 20000.
		return value.getRowBytes() * value.getHeight();
	}

}
