/*
 * Re-runs the Bluetooth manager's init with this context, fetching the default adapter again.
 */
package com.mp.phone.module.base.bluetooth;

import android.content.Context;

/**
 * Sets up the Bluetooth layer; calling it again sets it up afresh.
 */
public class BluetoothController {
    public static void initController(Context context) {
        BluetoothManager.getInstance().init(context);
    }
}
