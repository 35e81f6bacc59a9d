/*
 * A JUnit rule that switches the shadow Bluetooth adapter on and sets up the app's
 * BluetoothController. It brings a StandInPen with two networks around it into range and connects
 * to it before each test, then disconnects and resets after.
 */
package com.mp.phone;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import com.mp.phone.application.AppLibApplication;
import com.mp.phone.module.base.bluetooth.BluetoothController;
import com.mp.phone.module.base.bluetooth.BluetoothManager;

import org.junit.rules.ExternalResource;

import stubpen.StandInPen;

/** A stand-in pen next to the phone, linked to the app as after a connect. */
public class PenRule extends ExternalResource {
    public static final String MAC = "51:FA:A6:75:C3:8A";
    private StandInPen pen;

    @Override
    protected void before() throws Throwable {
        // The adapter is switched on first, ahead of initController and connect.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothController.initController(AppLibApplication.getAppContext());
        pen = new StandInPen(MAC, "T917060000007").comeInRange();
        pen.networksAround.put("home", new String[]{"-45", "3", "12345678"});
        pen.networksAround.put("library", new String[]{"-72", "1", ""});
        BluetoothManager.getInstance().connect(BluetoothManager.deviceType.ANDROID_BT_TYPE, MAC);
        // The link comes up asynchronously, so the rule waits on BluetoothManager.isConnected.
        Waits.until("pen link", () -> BluetoothManager.isConnected);
    }

    @Override
    protected void after() {
        // Both calls act on shared state, the BluetoothManager singleton and the static
        // StandInPen.reset, so each test's before starts with no link.
        BluetoothManager.getInstance().onDeviceDisconnected();
        StandInPen.reset();
    }

    public StandInPen pen() {
        return pen;
    }
}
