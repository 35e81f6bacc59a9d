/*
 * Compresses and restores whole byte arrays in the zlib format using java.util.zip, producing or
 * consuming the complete result in memory in one call.
 */
package com.jalnorio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class ZlibUtil {
    /**
     * Calling finish() before the loop tells the deflater that no more input follows, so deflate
     * keeps emitting 1024-byte chunks until finished() reports that the whole stream, trailer
     * included, has been written.
     */
    public static byte[] compress(byte[] src) throws IOException {
        Deflater compresser = new Deflater();
        compresser.setInput(src);

        ByteArrayOutputStream baos = new ByteArrayOutputStream(src.length);
        compresser.finish();
        byte[] buffer = new byte[1024];
        while (!compresser.finished()) {
            int got = compresser.deflate(buffer);
            baos.write(buffer, 0, got);
        }
        baos.close();
        return baos.toByteArray();
    }

    public static byte[] decompress(byte[] src) throws IOException, DataFormatException {
        Inflater decompresser = new Inflater();
        decompresser.setInput(src);

        ByteArrayOutputStream baos = new ByteArrayOutputStream(src.length);
        byte[] buffer = new byte[1024];
        while (!decompresser.finished()) {
            int got = decompresser.inflate(buffer);
            // A zero-byte inflate that still needs input means the data ended before the stream's
            // end. No dictionary is ever supplied, so either case would loop forever and is thrown
            // instead.
            if (got == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
                throw new DataFormatException("incomplete compressed data");
            }
            baos.write(buffer, 0, got);
        }
        baos.close();
        return baos.toByteArray();
    }
}
