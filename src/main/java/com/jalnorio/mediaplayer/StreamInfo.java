/*
 * Data holder for one stream's file name, quality code, dimensions, byte size and segments.
 * qualityLabel maps the codes 0P/OP and ORI, in any letter case, to fixed labels; any other code
 * is returned uppercased.
 */
package com.jalnorio.mediaplayer;

class StreamInfo {
    String mp4Name;
    String quality;
    int width, height;
    long size;

    Segment[] segments;

    String qualityLabel() {
        String quality_label;
        switch (quality.toUpperCase()) {
            case "0P":
            case "OP":
                quality_label = "音频";
                break;
            case "ORI":
                quality_label = "原画";
                break;
            default:
                quality_label = quality.toUpperCase();
                break;
        }

        return quality_label;
    }
}
