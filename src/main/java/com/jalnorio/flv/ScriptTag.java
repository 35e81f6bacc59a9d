/*
 * Decodes the data of an FLV script tag to find keyframe index tables. The private readers walk a
 * typed value format in which each value starts with a marker byte. They recurse through objects
 * and arrays into Java maps, lists, doubles, booleans, strings and dates. parseKeyframes reads a
 * name and a value, and when the value is a map whose keyframes entry holds times and
 * filepositions lists, it fills the two public arrays in matching order.
 */
package com.jalnorio.flv;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ScriptTag extends FlvTag {

    public double[] keyframeTimes = null;
    public long[] keyframeFilePositions = null;

    /**
     * Masks the signed int to an unsigned value, so bytes FF FF FF FF give 4294967295 rather than
     * -1.
     */
    private long readUInt32(DataInputStream in) throws IOException {
        return in.readInt() & 0xffffffffL;
    }

    /**
     * A type of -1 means the marker byte is read from the stream first. Unknown markers return
     * null without consuming anything, and marker 11 reads a double as milliseconds before
     * skipping a 2-byte field.
     */
    private Object readValue(DataInputStream in, int type) throws IOException {
        Object data = null;
        type = type == -1 ? in.readUnsignedByte() : type;

        switch (type) {
            case 0: data = in.readDouble(); break;
            case 1: data = in.readUnsignedByte() == 1; break;
            case 2: data = readString(in); break;
            case 3: data = readObject(in); break;
            case 8: data = readEcmaArray(in); break;
            case 10: data = readStrictArray(in); break;
            case 11:
                data = new Date((long)in.readDouble());
                in.readShort();
                break;
            case 13: data = "UNDEFINED"; break;
            default: break;
        }
        return data;
    }

    private Object readStrictArray(DataInputStream in) throws IOException {
        long length = readUInt32(in);
        ArrayList data = new ArrayList();

        for (int i = 0; i < length; i++) {
            data.add(readValue(in, -1));
        }
        return data;
    }

    /**
     * Reads an unsigned 16-bit length, then that many bytes decoded as UTF-8.
     */
    private String readString(DataInputStream in) throws IOException {
        int length = in.readUnsignedShort();
        byte[] data = new byte[length];
        in.readFully(data);
        return new String(data, Charset.forName("UTF-8"));
    }

    /**
     * Reads key and marker pairs until a marker of 9, which ends the object without a value.
     */
    private Object readObject(DataInputStream in) throws IOException {
        HashMap data = new HashMap();
        while (true) {
            String key = readString(in);
            int type = in.read();
            if (type == 9) {
                break;
            }
            data.put(key, readValue(in, type));
        }
        return data;
    }

    /**
     * The 32-bit count decides how many key and value pairs are read, and each value's marker
     * comes from the stream.
     */
    private Object readEcmaArray(DataInputStream in) throws IOException {
        long arraySize = readUInt32(in);
        HashMap data = new HashMap();
        for (int i = 0; i < arraySize; i++) {
            String key = readString(in);
            data.put(key, readValue(in, in.read()));
        }
        return data;
    }


    /**
     * The second value is examined only when the first is the string onMetaData or is not a string
     * at all. Times and positions are paired by index up to the shorter list, and positions are
     * rounded from doubles, so 1234.0 becomes 1234. When keyframes are absent, both arrays stay
     * null.
     */
    public void parseKeyframes() {
        try {
            // The script data starts after the 11-byte tag header and spans getDataSize() bytes.
            ByteArrayInputStream inputStream = new ByteArrayInputStream(this.frame,  11,  getDataSize());
            DataInputStream in = new DataInputStream(inputStream);
            Object scriptTagId = readValue(in, -1);
            if (scriptTagId instanceof String && !((String)scriptTagId).equals("onMetaData")) {
                return;
            }

            Object scriptData = readValue(in, -1);
            if (!(scriptData instanceof Map))
                return;

            Map metaData = (Map) scriptData;
            HashMap keyframesData = (HashMap)(metaData.get("keyframes"));

            if (keyframesData != null && keyframesData.get("times") != null && keyframesData.get("filepositions") != null) {
                ArrayList rawTimes = (ArrayList)keyframesData.get("times");
                ArrayList rawFilePositions = (ArrayList)keyframesData.get("filepositions");
                int count = Math.min(rawTimes.size(), rawFilePositions.size());
                keyframeTimes = new double[count];
                keyframeFilePositions = new long[count];

                for (int i = 0; i < count; i++) {
                    keyframeTimes[i] = (Double) rawTimes.get(i);
                    keyframeFilePositions[i] = Math.round((Double)rawFilePositions.get(i));
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean supportsKeyframes() {  return true; }
}
