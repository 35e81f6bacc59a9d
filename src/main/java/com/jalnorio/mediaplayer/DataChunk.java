package com.jalnorio.mediaplayer;

class DataChunk
{
    byte[] data;
    /**
     * Number of valid bytes in data; it can be fewer than data.length.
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
