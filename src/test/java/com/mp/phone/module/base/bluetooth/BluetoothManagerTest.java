/*
 * Drives BluetoothManager against a StandInPen through discovery, connect, pen info, the bind
 * voice and link loss, plus two failed connects. Each setUp enables the shadow adapter,
 * initialises BluetoothController and registers a receiver that records every broadcast action the
 * manager sends, so Waits.until can wait on that list. tearDown disconnects and resets the pens,
 * so connection state held in the manager's statics and pen state do not leak into the next test.
 */
package com.mp.phone.module.base.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mp.phone.Waits;
import com.mp.phone.application.AppLibApplication;
import com.mp.sharedandroid.util.PrefsUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubpen.StandInPen;

@RunWith(RobolectricTestRunner.class)
public class BluetoothManagerTest {
    private static final String MAC = "AA:BB:CC:11:22:33";
    /**
     * Records actions in arrival order; the waits below only ask whether an action has arrived,
     * not how often.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private Context context;

    @Before
    public void setUp() {
        context = AppLibApplication.getAppContext();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothController.initController(context);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothManager.ACTION_CONNECT_SUCCESS);
        filter.addAction(BluetoothManager.ACTION_CONNECT_ERROR);
        filter.addAction(BluetoothManager.ACTION_BLUETOOTH_ISNULL);
        filter.addAction(BluetoothManager.ACTION_GET_PEN_INFO);
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, filter);
    }

    @After
    public void tearDown() {
        // Flags such as isConnected are static and outlive a test, so the manager is told the
        // device disconnected whether or not this test connected.
        BluetoothManager.getInstance().onDeviceDisconnected();
        StandInPen.reset();
    }

    @Test
    public void findsConnectsReadsInfoAndLosesPen() throws Exception {
        StandInPen pen = new StandInPen(MAC, "T917060000007").comeInRange();
        BluetoothManager manager = BluetoothManager.getInstance();

        manager.startDiscovery();
        // Discovery counts as done once the pen is listed among paired device names as "MPEN"
        // followed by its MAC, here MPENAA:BB:CC:11:22:33.
        Waits.until("discovery", () -> manager.getPairedDeviceName().contains("MPEN" + MAC));

        manager.connect(BluetoothManager.deviceType.ANDROID_BT_TYPE, MAC);
        Waits.until("connect", () -> received.contains(BluetoothManager.ACTION_CONNECT_SUCCESS));
        assertTrue(BluetoothManager.isConnected);

        SendRequestToPen.getPenInfo();
        Waits.until("pen info", () -> received.contains(BluetoothManager.ACTION_GET_PEN_INFO));
        // penId is the serial given to the StandInPen constructor and macAddress the MAC it was
        // found under; level and surplusSpace are the values the pen reports in its info answer.
        assertEquals("T917060000007", PrefsUtil.get("penId", ""));
        assertEquals(MAC, PrefsUtil.get("macAddress", ""));
        assertEquals("85%", PrefsUtil.get("level", ""));
        assertEquals("13.0G", PrefsUtil.get("surplusSpace", ""));

        SendRequestToPen.playBindVoice();
        // bindVoicesPlayed counts voice commands the pen received; exactly 1 shows the request
        // reached it once.
        Waits.until("voice", () -> pen.bindVoicesPlayed == 1);
        assertTrue(BluetoothManager.isBindVoiceSent);

        // goAway drops the link from the pen's side; the manager reports this with the same
        // CONNECT_ERROR broadcast used for a failed connect.
        pen.goAway();
        Waits.until("link lost", () -> received.contains(BluetoothManager.ACTION_CONNECT_ERROR));
        assertFalse(BluetoothManager.isConnected);
    }

    @Test
    public void connectFailsWithoutPenOrAddress() throws Exception {
        BluetoothManager manager = BluetoothManager.getInstance();
        // No pen is in range here, so connecting to a valid MAC ends in CONNECT_ERROR.
        manager.connect(BluetoothManager.deviceType.ANDROID_BT_TYPE, MAC);
        Waits.until("connect error", () -> received.contains(BluetoothManager.ACTION_CONNECT_ERROR));
        assertFalse(BluetoothManager.isConnected);

        // An empty address gives BLUETOOTH_ISNULL instead; the wait looks for that action because
        // the earlier CONNECT_ERROR is still in the list.
        manager.connect(BluetoothManager.deviceType.ANDROID_BT_TYPE, "");
        Waits.until("no device", () -> received.contains(BluetoothManager.ACTION_BLUETOOTH_ISNULL));
    }
}
