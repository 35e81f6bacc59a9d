/*
 * Builds the JavaScript that FeedBackActivity runs in the feedback page: it sets a global appName,
 * calls updateTipsInfo, then fills each input whose id matches a map key with that key's value.
 */
package com.mp.phone.module.logic.feedback;

import com.mp.phone.module.base.BaseBindable;
import com.mp.sharedandroid.util.AppInfo;
import com.mp.sharedandroid.util.PrefsUtil;

import java.util.HashMap;
import java.util.Map;

public class FeedBackScriptBuilder extends BaseBindable {

	protected FeedBackScriptBuilder() {
		super(null);
	}

	public String buildFillScript() {
		Map<String, Object> data = new HashMap<>();
		data.put("appName", AppInfo.getAppName());
		data.put("appCode", AppInfo.getVersionCode());
		data.put("packageName", AppInfo.getPackageName());
		data.put("version", AppInfo.getVersionName());
		data.put("otherInfo", "");
		data.put("loginId", (String) PrefsUtil.get("loginId", ""));

		// Escaping means a quote in a value cannot end the single-quoted literal, e.g. O'Neil
		// becomes O\'Neil. HashMap order is not fixed, so the field assignments run in no set
		// order.
		String script = "appName='" + escapeJs(AppInfo.getAppName()) + "';updateTipsInfo();";
		for (String key : data.keySet()){
			script += "$('#" + key + "').val('" + escapeJs(data.get(key)) + "');";
		}
		return script;
	}

	// 转义反斜杠和单引号，避免取值破坏单引号内的脚本字符串
	private static String escapeJs(Object value) {
		return String.valueOf(value).replace("\\", "\\\\").replace("'", "\\'");
	}
}
