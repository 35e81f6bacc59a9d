/*
 * Holds one parsed FLV tag and reads its header fields from the stored bytes, all of them
 * big-endian.
 */
package com.jalnorio.flv;

/**
 * One FLV tag. headerBytes is its 11-byte header; frame is the whole tag (header, data and the 4-byte
 * previous-tag size) and position its offset in the file. timestamp is a base added to the tag's own time,
 * such as the start of the segment the tag comes from.
 */
public class FlvTag {
    public byte[] headerBytes;
    public byte[] frame;
    public long position;
    public long timestamp;

    /** 8 audio, 9 video, 18 script data. */
    public int getType() {
        return headerBytes[0] & 0x1f;
    }

    public int getDataSize() {
        // A 24-bit payload length from bytes 1 to 3; for example 00 01 00 gives 256.
        return (headerBytes[1] & 0xff) << 16 | (headerBytes[2] & 0xff) << 8 | (headerBytes[3] & 0xff);
    }

    /** The tag's time in ms, base included. */
    public long getTimestamp() {
        // Bytes 4 to 6 are the low 24 bits and byte 7 the top 8; bytes 4 to 7 of 00 00 10 01 give
        // 16777232 before the base is added.
        long own = (headerBytes[7] & 0xffL) << 24 | (headerBytes[4] & 0xff) << 16 | (headerBytes[5] & 0xff) << 8 | (headerBytes[6] & 0xff);
        return timestamp + own;
    }

    /** A tag whose trailing previous-tag size does not match its length. */
    public boolean isInvalid() {
        int n = frame.length;
        // The last four bytes of frame must equal the header length plus the payload length, so a
        // 100-byte payload needs 111.
        long trailer = (frame[n - 4] & 0xffL) << 24 | (frame[n - 3] & 0xff) << 16 | (frame[n - 2] & 0xff) << 8 | (frame[n - 1] & 0xff);
        return trailer != 11 + getDataSize();
    }

    public boolean supportsKeyframes() {
        return false;
    }
}
