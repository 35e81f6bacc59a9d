/*
 * Wraps the default adapter, which is null without Bluetooth hardware.
 */
package com.mp.phone.module.base.bluetooth.androidbt;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

/**
 * The phone's Bluetooth, as the pen link needs it.
 */
public class BluetoothSPP {
    private final BluetoothAdapter adapter;

    public BluetoothSPP(Context context) {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /** True when Bluetooth is on, or could be switched on. */
    public boolean enable() {
        // enable only starts switching Bluetooth on, so it may still be off right after this
        // returns true.
        return adapter != null && (adapter.isEnabled() || adapter.enable());
    }
}
