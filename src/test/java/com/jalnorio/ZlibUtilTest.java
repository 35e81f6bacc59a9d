/*
 * Checks that ZlibUtil round-trips text and that it rejects input cut in half with
 * DataFormatException rather than looping.
 */
package com.jalnorio;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;
import java.util.zip.DataFormatException;

import org.junit.Test;

public class ZlibUtilTest {
    /**
     * The five-second timeout turns a decoder that spins on truncated input into a test failure.
     */
    @Test(timeout = 5000)
    public void truncatedDataFailsInsteadOfSpinning() throws Exception {
        byte[] text = "the task list, as the download service saves it".getBytes();
        byte[] packed = ZlibUtil.compress(text);
        assertArrayEquals(text, ZlibUtil.decompress(packed));
        try {
            ZlibUtil.decompress(Arrays.copyOf(packed, packed.length / 2));
            throw new AssertionError("truncated data decompressed");
        } catch (DataFormatException expected) {
        }
    }
}
