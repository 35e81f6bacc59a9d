/*
 * Holds the common answer's fields, filled through setters rather than by reflection. The payload
 * therefore stays a raw JSONObject for each caller to read.
 */
package com.mp.shared.common.bean;

import org.json.JSONObject;

/**
 * The common answer as BaseModelParse reads it, with "data" kept as a JSON object.
 */
public class BaseModel {
    private String errorCode;
    private String errorMsg;
    private String timeStamp;
    /**
     * Stays null until setDataJson is called, so callers must check it before reading.
     */
    private JSONObject dataJson;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    public JSONObject getDataJson() {
        return dataJson;
    }

    public void setDataJson(JSONObject dataJson) {
        this.dataJson = dataJson;
    }
}
