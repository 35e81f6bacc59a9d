/*
 * Reads the AVC fields of a video tag, whose data begins at frame index 11, right after the tag
 * header.
 */
package com.jalnorio.flv;

/**
 * A video tag: its first data byte holds the frame type and codec, then (for AVC) the packet type and the
 * composition time.
 */
public class VideoTag extends FlvTag {

    /** 7 for AVC (H.264). */
    public int getCodecId() {
        return frame[11] & 0x0f;
    }

    public boolean isKeyframe() {
        return (frame[11] >> 4 & 0x0f) == 1;
    }

    /** 0 for the AVC sequence header, 1 for a picture. */
    public int getAvcPacketType() {
        return frame[12] & 0xff;
    }

    /** Presentation offset from the decode time, in ms. */
    public int getCompositionTime() {
        // The top byte is left unmasked, so its sign carries and the result is a signed 24-bit
        // value: FF FF F6 gives -10.
        return (frame[13] << 16) | (frame[14] & 0xff) << 8 | (frame[15] & 0xff);
    }
}
