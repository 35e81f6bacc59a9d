/*
 * Wraps the 9-byte FLV file header and checks its signature and data offset; frame later receives
 * the full header plus the 4 bytes after it.
 */
package com.jalnorio.flv;

public class FlvHeader {
    byte[] headerBytes;
    public byte[] frame;

    public boolean isInvalid() {
        if (getDataOffset() < 9 || getDataOffset() > 1024) {
            return true;
        }
        if (headerBytes[0] != 'F' || headerBytes[1] != 'L' || headerBytes[2] != 'V') {
            return true;
        }
        return false;
    }

    /**
     * Big-endian 32-bit read of bytes 5 to 8, so 00 00 00 09 gives 9.
     */
    public int getDataOffset() {
        return ((headerBytes[5] & 0xff) << 24) + ((headerBytes[6] & 0xff) << 16) + ((headerBytes[7] & 0xff) << 8) + (headerBytes[8] & 0xff);
    }

    public boolean hasAudio() {
        return (headerBytes[4] & 0x04) != 0;
    }

    public boolean hasVideo() {
        return (headerBytes[4] & 0x01) != 0;
    }
}
