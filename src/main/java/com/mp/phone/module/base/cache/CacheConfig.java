package com.mp.phone.module.base.cache;

import com.mp.sharedandroid.util.PrefsUtil;

public class CacheConfig {
	/**
	 * Computed once when the class loads, so the file name keeps the loginId saved at that moment.
	 * Later changes to loginId do not change it.
	 */
	public final static String DB_NAME= 
			PrefsUtil.get("loginId","")+".db";
}
