/*
 * parseWithData is the only way to fill the two read-only strings, code and tip.
 */
package com.mp.phone.module.logic.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account service's answer to a change: code "200" when it was made, and a tip to show.
 */
public class ModifyUserInfo {

    private String code;
    private String tip;

    public String getCode() {
        return code;
    }

    public String getTip() {
        return tip;
    }

    /** The answer in raw, or null when it is not a JSON object. */
    public static ModifyUserInfo parseWithData(String raw) {
        try {
            JSONObject json = new JSONObject(raw);
            ModifyUserInfo info = new ModifyUserInfo();
            info.code = json.optString("code");
            info.tip = json.optString("tip");
            return info;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }
}
