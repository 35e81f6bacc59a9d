/*
 * Each instance serves one connection attempt. connect starts a thread named pen-link, which opens
 * an RFCOMM socket to the serial-port service and reports onConnected or onConnectFailed. It then
 * reads newline-ended UTF-8 lines and hands each non-blank one to onLine. When the stream ends or
 * fails, the thread reports onDisconnected unless close was called first. send writes from the
 * caller's thread while the reader runs, and after close every send returns false.
 */
package com.mp.phone.module.base.bluetooth.androidbt;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The serial (SPP/RFCOMM) link to a pen. Messages travel both ways as lines of UTF-8 text; the link's own
 * thread connects and then reads, and tells its listener what happens.
 */
public class AndroidBluetooth {
    /** Set once the Bluetooth layer is set up. */
    public static boolean isInitSuccess;

    /**
     * The standard Serial Port Profile UUID; the pen must offer its service under it.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final String TAG = "AndroidBluetooth";

    public interface Listener {
        void onConnected(AndroidBluetooth link);

        void onConnectFailed(AndroidBluetooth link);

        void onLine(AndroidBluetooth link, String line);

        void onDisconnected(AndroidBluetooth link);
    }

    private BluetoothSocket socket;
    private OutputStream out;
    /**
     * volatile because close may run on another thread than the reader that checks the flag.
     */
    private volatile boolean closed;

    /** Connects on a new thread, then reads from the pen until the link ends. */
    public void connect(final BluetoothDevice device, final Listener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                    // Blocks until linked or failed, which is why all of this runs off the
                    // caller's thread.
                    socket.connect();
                    out = socket.getOutputStream();
                } catch (IOException e) {
                    Log.w(TAG, "connect to " + device.getAddress() + " failed: " + e.getMessage());
                    // Releases a half-open socket and sets closed, so send returns false from here
                    // on.
                    close();
                    listener.onConnectFailed(AndroidBluetooth.this);
                    return;
                }
                // out is already set, so the listener can send as soon as it hears of the
                // connection.
                listener.onConnected(AndroidBluetooth.this);
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    for (String line; (line = reader.readLine()) != null; ) {
                        // Blank or whitespace-only lines are skipped; other lines are passed on
                        // untrimmed.
                        if (!line.trim().isEmpty()) {
                            listener.onLine(AndroidBluetooth.this, line);
                        }
                    }
                } catch (IOException e) {
                    Log.w(TAG, "link lost: " + e.getMessage());
                }
                // After an outside close (as BluetoothManager does on reconnect or disconnect),
                // the ended read is expected and no disconnect is reported.
                if (!closed) {
                    close();
                    listener.onDisconnected(AndroidBluetooth.this);
                }
            }
        }, "pen-link").start();
    }

    /** Sends one line; false when the link is not up. */
    public synchronized boolean send(String line) {
        // Fails before the socket is open, after close, or when the write throws; synchronized
        // keeps two lines from interleaving.
        if (out == null || closed) {
            return false;
        }
        try {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
            return true;
        } catch (IOException e) {
            Log.w(TAG, "send failed: " + e.getMessage());
            return false;
        }
    }

    public void close() {
        closed = true;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                Log.w(TAG, "close: " + e.getMessage());
            }
        }
    }
}
