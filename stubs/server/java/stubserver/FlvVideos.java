/*
 * Part of the server stand-in (see StubServer): the video service the app's player asks, which cannot be
 * reached from here. Its search answer names the stream servers that hold a video; its stream servers give
 * the video's playlist and build each FLV segment the playlist names from the video's description
 * (duration, segment length, frame rate and the size of each quality level): an FLV header, an onMetaData
 * tag with its keyframes' times and file positions, an AVC sequence header whose SPS carries the picture
 * size, an AAC sequence header, then one keyframe a second, the frames between, and AAC frames.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class FlvVideos {
    private FlvVideos() {
    }

    static void routes(StubServer server) {
        server.route("/search_servers", null, FlvVideos::search);
        server.route("/(videos/[\\w/]+)/meta\\.json", null, FlvVideos::playlist);
        server.route("/(videos/[\\w/]+)/(\\w+)_(\\d+)\\.flv", null, FlvVideos::segment);
    }

    private static JsonObject video(String playlistPath, JsonObject state) {
        return state.getAsJsonObject("video").getAsJsonObject("videos").getAsJsonObject(playlistPath);
    }

    /** The stream servers holding the video whose playlist or segment the path names. */
    static StubServer.Answer search(StubServer.Call call, JsonObject state) {
        String path = String.valueOf(call.param("path"));
        if (video(path.substring(0, path.lastIndexOf('/') + 1) + "meta.json", state) == null) {
            return new StubServer.Answer(404, "{\"servers\":[]}");
        }
        JsonObject answer = new JsonObject();
        answer.add("servers", state.getAsJsonObject("video").get("streamServers"));
        return new StubServer.Answer(200, answer.toString());
    }

    /** The playlist: the duration and, for each quality level, its size and its segments with their times and sizes. */
    static StubServer.Answer playlist(StubServer.Call call, JsonObject state) {
        JsonObject video = video(call.path.group(1) + "/meta.json", state);
        if (video == null) {
            return new StubServer.Answer(404, "{}");
        }
        double duration = video.get("duration").getAsDouble();
        int segmentSeconds = video.get("segmentSeconds").getAsInt();
        JsonObject levels = new JsonObject();
        for (Map.Entry<String, JsonElement> level : video.getAsJsonObject("levels").entrySet()) {
            JsonArray list = new JsonArray();
            long size = 0;
            for (int index = 0; index * segmentSeconds < duration; index++) {
                JsonObject segment = new JsonObject();
                segment.addProperty("filename", level.getKey() + "_" + index + ".flv");
                segment.addProperty("start", index * segmentSeconds);
                segment.addProperty("end", Math.min(duration, (index + 1) * segmentSeconds));
                int bytes = build(video, level.getKey(), index).length;
                segment.addProperty("size", bytes);
                size += bytes;
                list.add(segment);
            }
            JsonObject info = new JsonObject();
            info.addProperty("width", level.getValue().getAsJsonArray().get(0).getAsInt());
            info.addProperty("height", level.getValue().getAsJsonArray().get(1).getAsInt());
            info.addProperty("size", size);
            info.add("list", list);
            levels.add(level.getKey(), info);
        }
        JsonObject playlist = new JsonObject();
        playlist.addProperty("duration", duration);
        playlist.add("levels", levels);
        return new StubServer.Answer(200, playlist.toString());
    }

    /** One FLV segment of a quality level, served by Range. */
    static StubServer.Answer segment(StubServer.Call call, JsonObject state) {
        JsonObject video = video(call.path.group(1) + "/meta.json", state);
        if (video == null || !video.getAsJsonObject("levels").has(call.path.group(2))) {
            return new StubServer.Answer(404, "{}");
        }
        int index = Integer.parseInt(call.path.group(3));
        if (index * video.get("segmentSeconds").getAsInt() >= video.get("duration").getAsDouble()) {
            return new StubServer.Answer(404, "{}");
        }
        return StubServer.Answer.file(build(video, call.path.group(2), index), "video/x-flv");
    }

    /** The FLV file of one segment; its tags' times count from the segment's start. */
    static byte[] build(JsonObject video, String level, int index) {
        int width = video.getAsJsonObject("levels").getAsJsonArray(level).get(0).getAsInt();
        int height = video.getAsJsonObject("levels").getAsJsonArray(level).get(1).getAsInt();
        int segmentSeconds = video.get("segmentSeconds").getAsInt();
        int fps = video.get("fps").getAsInt();
        int millis = (int) Math.round(Math.min(segmentSeconds, video.get("duration").getAsDouble() - index * segmentSeconds) * 1000);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        List<Integer> keyframePositions = new ArrayList<>();
        List<Integer> keyframeTimes = new ArrayList<>();
        tag(body, 9, 0, avcSequenceHeader(width, height));
        tag(body, 8, 0, new byte[]{(byte) 0xaf, 0, 0x12, 0x10});
        int audioTime = 0;
        for (int frame = 0; frame * 1000 / fps < millis; frame++) {
            int time = frame * 1000 / fps;
            while (audioTime <= time) {
                tag(body, 8, audioTime, new byte[]{(byte) 0xaf, 1, 0x21, 0x00, 0x49, (byte) 0x90, 0x02, 0x19});
                audioTime += 23;
            }
            boolean key = time % 1000 == 0;
            if (key) {
                keyframePositions.add(body.size());
                keyframeTimes.add(time);
            }
            byte[] nal = {(byte) (key ? 0x65 : 0x41), (byte) 0x88, (byte) frame, (byte) index};
            byte[] data = new byte[5 + 4 + nal.length];
            data[0] = (byte) ((key ? 0x10 : 0x20) | 7);
            data[1] = 1;
            data[8] = (byte) nal.length;
            System.arraycopy(nal, 0, data, 9, nal.length);
            tag(body, 9, time, data);
        }
        byte[] script = onMetaData(millis, width, height, keyframeTimes, keyframePositions, 0);
        int headerSize = 13 + 11 + script.length + 4;
        script = onMetaData(millis, width, height, keyframeTimes, keyframePositions, headerSize);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write('F');
        file.write('L');
        file.write('V');
        file.write(1);
        file.write(5);
        writeInt(file, 9, 4);
        writeInt(file, 0, 4);
        tag(file, 18, 0, script);
        file.write(body.toByteArray(), 0, body.size());
        return file.toByteArray();
    }

    private static void tag(ByteArrayOutputStream out, int type, int time, byte[] data) {
        out.write(type);
        writeInt(out, data.length, 3);
        writeInt(out, time & 0xffffff, 3);
        out.write(time >>> 24);
        writeInt(out, 0, 3);
        out.write(data, 0, data.length);
        writeInt(out, 11 + data.length, 4);
    }

    private static void writeInt(ByteArrayOutputStream out, long value, int bytes) {
        for (int i = bytes - 1; i >= 0; i--) {
            out.write((int) (value >>> (8 * i)) & 0xff);
        }
    }

    /** The AVCDecoderConfigurationRecord tag data: one SPS carrying the size and one PPS. */
    private static byte[] avcSequenceHeader(int width, int height) {
        byte[] sps = sps(width, height);
        byte[] pps = {0x68, (byte) 0xce, 0x3c, (byte) 0x80};
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(0x17);
        writeInt(data, 0, 4);
        data.write(1);
        data.write(sps[1]);
        data.write(sps[2]);
        data.write(sps[3]);
        data.write(0xff);
        data.write(0xe1);
        writeInt(data, sps.length, 2);
        data.write(sps, 0, sps.length);
        data.write(1);
        writeInt(data, pps.length, 2);
        data.write(pps, 0, pps.length);
        return data.toByteArray();
    }

    /** A baseline-profile SPS NAL unit for the picture size, cropped to it from whole macroblocks. */
    static byte[] sps(int width, int height) {
        Bits bits = new Bits();
        bits.put(0x67, 8);
        bits.put(66, 8);
        bits.put(0xc0, 8);
        bits.put(30, 8);
        bits.ue(0);
        bits.ue(0);
        bits.ue(2);
        bits.ue(1);
        bits.put(0, 1);
        int mbWidth = (width + 15) / 16;
        int mbHeight = (height + 15) / 16;
        bits.ue(mbWidth - 1);
        bits.ue(mbHeight - 1);
        bits.put(1, 1);
        bits.put(1, 1);
        boolean crop = mbWidth * 16 != width || mbHeight * 16 != height;
        bits.put(crop ? 1 : 0, 1);
        if (crop) {
            bits.ue(0);
            bits.ue((mbWidth * 16 - width) / 2);
            bits.ue(0);
            bits.ue((mbHeight * 16 - height) / 2);
        }
        bits.put(0, 1);
        bits.put(1, 1);
        return bits.bytes();
    }

    /** onMetaData with the segment's duration, size and keyframes, their file positions past the header of the given size. */
    private static byte[] onMetaData(int millis, int width, int height, List<Integer> times, List<Integer> positions, int headerSize) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        amfString(out, "onMetaData");
        out.write(8);
        writeInt(out, 4, 4);
        amfKey(out, "duration");
        amfNumber(out, millis / 1000.0);
        amfKey(out, "width");
        amfNumber(out, width);
        amfKey(out, "height");
        amfNumber(out, height);
        amfKey(out, "keyframes");
        out.write(3);
        amfKey(out, "times");
        out.write(10);
        writeInt(out, times.size(), 4);
        for (int time : times) {
            amfNumber(out, time / 1000.0);
        }
        amfKey(out, "filepositions");
        out.write(10);
        writeInt(out, positions.size(), 4);
        for (int position : positions) {
            amfNumber(out, position + headerSize);
        }
        amfKey(out, "");
        out.write(9);
        return out.toByteArray();
    }

    private static void amfString(ByteArrayOutputStream out, String text) {
        out.write(2);
        amfKey(out, text);
    }

    private static void amfKey(ByteArrayOutputStream out, String key) {
        byte[] bytes = key.getBytes(StandardCharsets.UTF_8);
        writeInt(out, bytes.length, 2);
        out.write(bytes, 0, bytes.length);
    }

    private static void amfNumber(ByteArrayOutputStream out, double value) {
        out.write(0);
        writeInt(out, Double.doubleToLongBits(value), 8);
    }

    /** Writes bits most significant first, and exp-Golomb codes. */
    private static final class Bits {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private int current;
        private int count;

        void put(int value, int length) {
            for (int i = length - 1; i >= 0; i--) {
                current = current << 1 | (value >>> i) & 1;
                if (++count == 8) {
                    out.write(current);
                    current = 0;
                    count = 0;
                }
            }
        }

        void ue(int value) {
            int code = value + 1;
            int length = 32 - Integer.numberOfLeadingZeros(code);
            put(0, length - 1);
            put(code, length);
        }

        byte[] bytes() {
            while (count != 0) {
                put(0, 1);
            }
            return out.toByteArray();
        }
    }
}
