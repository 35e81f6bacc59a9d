package com.jalnorio.mediaplayer;

class DataChunk
{
    byte[] data;
    /**
     * On a hit, the number of leading bytes of data before the requested position.
     */
    int length;
    long timestamp;

    DataChunk(byte[] data, int length, long timestamp)
    {
        this.data = data;
        this.length = length;
        this.timestamp = timestamp;
    }
}
