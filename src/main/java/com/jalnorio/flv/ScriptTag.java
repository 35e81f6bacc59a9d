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

    private long readUInt32(DataInputStream context) throws IOException {
        return context.readInt() & 0xffffffffL;
    }

    private Object readValue(DataInputStream context, int type) throws IOException {
        Object data = null;
        type = type == -1 ? context.readUnsignedByte() : type;

        switch (type) {
            case 0: data = context.readDouble(); break;
            case 1: data = context.readUnsignedByte() == 1; break;
            case 2: data = readString(context); break;
            case 3: data = readObject(context); break;
            case 8: data = readEcmaArray(context); break;
            case 10: data = readStrictArray(context); break;
            case 11:
                data = new Date((long)context.readDouble());
                context.readShort();
                break;
            case 13: data = "UNDEFINED"; break;
            default: break;
        }
        return data;
    }

    private Object readStrictArray(DataInputStream context) throws IOException {
        long length = readUInt32(context);
        ArrayList data = new ArrayList();

        for (int i = 0; i < length; i++) {
            data.add(readValue(context, -1));
        }
        return data;
    }

    private String readString(DataInputStream context) throws IOException {
        int length = context.readUnsignedShort();
        byte[] data = new byte[length];
        context.readFully(data);
        return new String(data, Charset.forName("UTF-8"));
    }

    private Object readObject(DataInputStream context) throws IOException {
        HashMap data = new HashMap();
        while (true) {
            String key = readString(context);
            int type = context.read();
            if (type == 9) {
                break;
            }
            data.put(key, readValue(context, type));
        }
        return data;
    }

    private Object readEcmaArray(DataInputStream context) throws IOException {
        long arraySize = readUInt32(context);
        HashMap data = new HashMap();
        for (int i = 0; i < arraySize; i++) {
            String key = readString(context);
            data.put(key, readValue(context, context.read()));
        }
        return data;
    }


    public void parseKeyframes() {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(this.frame,  11,  getDataSize());
            DataInputStream context = new DataInputStream(inputStream);
            Object scriptTagId = readValue(context, -1);
            if (scriptTagId instanceof String && !((String)scriptTagId).equals("onMetaData")) {
                return;
            }

            Object scriptData = readValue(context, -1);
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
