package com.mp.phone.module.base.cache;

import com.mp.sharedandroid.util.PrefsUtil;

public class CacheConfig {
	/**
	 * Read on each call, so the file name follows the loginId saved now.
	 */
	public static String dbName() {
		return PrefsUtil.get("loginId","")+".db";
	}
}
