/*
 * Builds the playlist model from a JSON object: a duration in seconds, an optional version and
 * md5, and one StreamInfo per key of the "levels" object. Each level takes optional height, width
 * and size (set to -1 when absent), an optional mp4 name, and a required "list" of segments with
 * filename, start, end and an optional size. Missing required keys make the org.json getters throw
 * JSONException.
 */
package com.jalnorio.mediaplayer;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class PlaylistInfo {

    double duration;
    int version;
    String md5;
    StreamInfo[] levels;

    PlaylistInfo(JSONObject json) throws JSONException {
        duration = -1;

        duration = json.getDouble("duration");

        if (json.has("version")) {
            version = json.getInt("version");
        }
        if (json.has("md5")) {
            md5 = json.getString("md5");
        }

        JSONObject qualities = json.getJSONObject("levels");
        // Keys of a JSONObject come back in no fixed order, so the sort below is what gives levels
        // a stable index.
        Vector vec = new Vector();
        Iterator it = qualities.keys();
        while (it.hasNext()) {
            String key = (String) it.next();
            JSONObject level = qualities.getJSONObject(key);
            StreamInfo info = new StreamInfo();
            info.quality = key;

            if (level.has("height")) {
                info.height = level.getInt("height");
            } else {
                info.height = -1;
            }

            if (level.has("width")) {
                info.width = level.getInt("width");
            } else {
                info.width = -1;
            }

            if (level.has("size")) {
                info.size = level.getLong("size");
            } else {
                info.size = -1;
            }

            if (level.has("mp4")) {
                info.mp4Name = level.getString("mp4");
            }

            JSONArray list = level.getJSONArray("list");
            info.segments = new Segment[list.length()];
            for (int i = 0; i < list.length(); i++) {
                JSONObject node = list.getJSONObject(i);
                info.segments[i] = new Segment();
                info.segments[i].filename = node.getString("filename");
                info.segments[i].start = node.getDouble("start");
                info.segments[i].end = node.getDouble("end");
                // Without a size key the segment keeps the size Segment starts with.
                if (node.has("size")) {
                    info.segments[i].size = node.getLong("size");
                }
            }
            vec.add(info);
        }
        this.levels = (StreamInfo[]) vec.toArray(new StreamInfo[vec.size()]);

        // After sorting, index 0 is the tallest level, and quality indexes stored elsewhere refer
        // to this order.
        Arrays.sort(levels, new LevelComparator(this));
    }
}
