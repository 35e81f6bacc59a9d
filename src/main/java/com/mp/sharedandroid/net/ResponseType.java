/*
 * Turns a JSON string into an object of the Type given at construction, using one Gson instance
 * shared by every parser; any parse exception is logged and yields null.
 */
package com.mp.sharedandroid.net;

import android.util.Log;

import java.lang.reflect.Type;

public final class ResponseType implements Parser {

    public static final com.google.gson.Gson GSON = new com.google.gson.Gson();
    private final Type type;

    public ResponseType(Type type) {
        this.type = type;
    }

    @Override
    public Object parse(String json) {
        Object data = null;
        try {
            data = GSON.fromJson(json, type);
        } catch (Exception e) {
            Log.e("ResultParse", "Exception:" + e.getMessage());
        }
        return data;
    }
}
