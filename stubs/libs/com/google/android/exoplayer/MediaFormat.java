/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, a decoder and renderer that cannot run here):
 * only the members this app calls, under the library's real names. It decodes nothing: its renderers take
 * the samples their sources give, and the player reports states and positions from them.
 */
package com.google.android.exoplayer;

import java.util.Collections;
import java.util.List;

public final class MediaFormat {
    public static final int NO_VALUE = -1;

    public final String trackId;
    public final String mimeType;
    public final int bitrate;
    public final long durationUs;
    public final String language;
    public final int width;
    public final int height;
    public final int channelCount;
    public final int sampleRate;
    public final List<byte[]> initializationData;

    private MediaFormat(String trackId, String mimeType, int bitrate, long durationUs, String language, int width,
            int height, int channelCount, int sampleRate, List<byte[]> initializationData) {
        this.trackId = trackId;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.durationUs = durationUs;
        this.language = language;
        this.width = width;
        this.height = height;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.initializationData = initializationData == null ? Collections.<byte[]>emptyList() : initializationData;
    }

    public static MediaFormat createTextFormat(String trackId, String mimeType, int bitrate, long durationUs,
            String language) {
        return new MediaFormat(trackId, mimeType, bitrate, durationUs, language, NO_VALUE, NO_VALUE, NO_VALUE, NO_VALUE, null);
    }

    public static MediaFormat createVideoFormat(String trackId, String mimeType, int bitrate, int maxInputSize,
            long durationUs, int width, int height, List<byte[]> initializationData) {
        // Drops maxInputSize, in this and in the audio factory; the library keeps it on the
        // format.
        return new MediaFormat(trackId, mimeType, bitrate, durationUs, null, width, height, NO_VALUE, NO_VALUE, initializationData);
    }

    public static MediaFormat createAudioFormat(String trackId, String mimeType, int bitrate, int maxInputSize,
            long durationUs, int channelCount, int sampleRate, List<byte[]> initializationData) {
        return new MediaFormat(trackId, mimeType, bitrate, durationUs, null, NO_VALUE, NO_VALUE, channelCount, sampleRate, initializationData);
    }
}
