/*
 * Counts bytes in one-second windows and reports the total of the last completed window; both
 * public methods roll the window first, under the object's lock.
 */
package com.jalnorio.mediaplayer;

/**
 * Measures a byte rate: the bytes added in the last full second.
 */
public class ByteCounter {
    private long windowStart = System.currentTimeMillis();
    private long bytesInWindow;
    private long rate;

    public synchronized void add(int bytes) {
        roll();
        bytesInWindow += bytes;
    }

    /** Bytes per second, over the last full second. */
    public synchronized long getRate() {
        roll();
        return rate;
    }

    private void roll() {
        long now = System.currentTimeMillis();
        // After two seconds or more, the most recent full second had no adds, since any add in it
        // would already have rolled the window.
        if (now - windowStart >= 2000) {
            rate = 0;
            bytesInWindow = 0;
            windowStart = now;
        } else if (now - windowStart >= 1000) {
            rate = bytesInWindow;
            bytesInWindow = 0;
            windowStart += 1000;
        }
    }
}
