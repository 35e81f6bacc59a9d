/*
 * Gets the system Vibrator once. stop buzzes for BUZZ_MS milliseconds and release cancels a buzz
 * that is running. Both do nothing when the device gives no vibrator service.
 */
package com.mp.phone.module.logic.bindpen.camera;

import android.content.Context;
import android.os.Vibrator;

/**
 * The feel of a scan: a short buzz when the code is read.
 */
public class PenScanner {
    private static final long BUZZ_MS = 200;

    private final Vibrator vibrator;

    public PenScanner(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /** The scan is over. */
    public void stop() {
        if (vibrator != null) {
            vibrator.vibrate(BUZZ_MS);
        }
    }

    public void release() {
        if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
