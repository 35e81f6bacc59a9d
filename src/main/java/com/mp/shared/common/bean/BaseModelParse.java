/*
 * Implements Parser by reading a JSON envelope string into a BaseModel that holds an error code,
 * message, timestamp and the nested data object.
 */
package com.mp.shared.common.bean;

import com.mp.sharedandroid.net.Parser;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseModelParse implements Parser {

    @Override
    public Object parse(String data) {
        JSONObject job;

        BaseModel baseModel = null;
        try {
            baseModel = new BaseModel();
            // Malformed JSON goes to the catch and returns null. Missing keys give empty strings
            // from optString and a null data object.
            job = new JSONObject(data.toString());
            baseModel.setErrorCode(job.optString("errorCode"));
            baseModel.setErrorMsg(job.optString("errorMsg"));
            baseModel.setTimeStamp(job.optString("timeStamp"));
            baseModel.setDataJson(job.optJSONObject("data"));
        } catch (JSONException e) {
            e.printStackTrace();
            baseModel = null;
        }

        return baseModel;
    }
}
