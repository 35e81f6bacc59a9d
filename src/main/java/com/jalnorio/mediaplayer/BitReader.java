/*
 * Base for bit-level decoders over a byte array: subclasses implement decode and read fields with
 * readBits, which moves the shared bitPos cursor forward one bit per read. decodeSafely runs
 * decode and logs any Exception at debug level instead of throwing it.
 */
package com.jalnorio.mediaplayer;

import android.util.Log;

abstract class BitReader
{
    byte[] data;
    int bitPos;

    BitReader(byte[] data)
    {
        this.data = data;
        this.bitPos = 0;
    }

    abstract void decode();

    // reads the next bit, most significant bit of each byte first
    int readBit()
    {
        // Subtraction binds before the shift, so bitPos 10 gives mask 1 << 5 at offset 1, the
        // third bit of the second byte.
        int mask = 1 << 7 - (this.bitPos & 7);
        int offset = this.bitPos >> 3;
        ++this.bitPos;
        return (mask & this.data[offset]) == 0 ? 0 : 1;
    }

    int readBits(int nBits)
    {
        int ret = 0;

        for (int i = 0; i < nBits; ++i)
        {
            // Each bit shifts the result left, so the bits 1, 0, 1 give 5.
            ret = ret * 2 + this.readBit();
        }

        return ret;
    }

    void decodeSafely()
    {
        try
        {
            this.decode();
        } catch (Exception ex)
        {
            Log.d("JalnorioMediaPlayer", Log.getStackTraceString(ex));
        }

    }
}
