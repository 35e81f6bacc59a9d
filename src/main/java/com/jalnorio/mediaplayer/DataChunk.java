package com.jalnorio.mediaplayer;

class DataChunk
{
    byte[] data;
    /**
     * On a hit, the number of leading bytes of data before the requested position.
     */
    int offset;
    long lastByte;

    DataChunk(byte[] data, int offset, long lastByte)
    {
        this.data = data;
        this.offset = offset;
        this.lastByte = lastByte;
    }
}
