/*
 * Records one cached file's byte range and converts it to and from JSON; only fileName, start and
 * end are written, and key is set from fileName on load.
 */
package com.jalnorio.mediaplayer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Where one cached file (the playlist or a segment) lies in the cache's byte space: [start, end).
 * fileName and key are the same name, the key the entry is stored under.
 */
class CacheEntry {
    String fileName;
    String key;
    long start;
    long end;

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("fileName", fileName).put("start", start).put("end", end);
    }

    void load(JSONObject json) throws JSONException {
        fileName = json.getString("fileName");
        key = fileName;
        start = json.getLong("start");
        end = json.getLong("end");
    }
}
