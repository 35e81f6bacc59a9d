/*
 * Turns one Wi-Fi entry of the pen's JSON into a model of strings. Levels and flags stay text, so
 * callers compare, for example, connected with "1".
 */
package com.mp.sharedandroid.bluetooth.common;

import org.json.JSONObject;

/**
 * A Wi-Fi network the pen sees: name, signal level in dBm (as text), security type, whether the pen
 * keeps its password ("1") and whether the pen is connected to it ("1").
 */
public class DDBWifiModel {

    private String name;
    /**
     * Text such as "-60", so it must be parsed before strengths are compared.
     */
    private String level;
    private String type;
    private String save;
    private String connected;

    public String getName() {
        return name;
    }

    public String getLevel() {
        return level;
    }

    public String getType() {
        return type;
    }

    public String getSave() {
        return save;
    }

    public String getConnected() {
        return connected;
    }

    //将json分析在实体类中
    public DDBWifiModel modelWithData(JSONObject json) {
        DDBWifiModel wifi = new DDBWifiModel();
        wifi.name = json.optString("name");
        wifi.level = json.optString("level");
        wifi.type = json.optString("type");
        wifi.save = json.optString("save");
        wifi.connected = json.optString("connected");
        return wifi;
    }
}
