/*
 * Stand-in for ExoPlayer 1.x (com.google.android.exoplayer, a decoder and renderer that cannot run here):
 * only the members this app calls, under the library's real names. It decodes nothing: its renderers take
 * the samples their sources give, and the player reports states and positions from them.
 */
package com.google.android.exoplayer;

public final class MediaFormat {
    public static final int NO_VALUE = -1;

    public final String trackId;
    public final String mimeType;
    public final int bitrate;
    public final long durationUs;
    public final String language;

    private MediaFormat(String trackId, String mimeType, int bitrate, long durationUs, String language) {
        this.trackId = trackId;
        this.mimeType = mimeType;
        this.bitrate = bitrate;
        this.durationUs = durationUs;
        this.language = language;
    }

    public static MediaFormat createTextFormat(String trackId, String mimeType, int bitrate, long durationUs,
            String language) {
        return new MediaFormat(trackId, mimeType, bitrate, durationUs, language);
    }
}
