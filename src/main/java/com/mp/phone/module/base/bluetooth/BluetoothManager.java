/*
 * Owns the single pen link. connect replaces any old AndroidBluetooth with a new one, whose
 * callbacks arrive here on that link's own thread; each callback is matched against the current
 * link, so callbacks from replaced links are ignored. Every connect outcome becomes two
 * broadcasts: a specific action, plus the state change carrying a "connect" extra. Pen replies are
 * JSON lines parsed in onLine: penInfo fields are copied into prefs, and the other known types are
 * rebroadcast with the raw line as an extra. Nearby device names are collected by a lazily
 * registered receiver that stopFoundDiscovery unregisters, and the static flags are shared with
 * SendRequestToPen.
 */
package com.mp.phone.module.base.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.mp.phone.application.AppLibApplication;
import com.mp.phone.module.base.bluetooth.androidbt.AndroidBluetooth;
import com.mp.sharedandroid.util.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The link to the reading pen. It finds pens, connects to one, sends it commands and turns its replies
 * into the app's broadcasts. isConnected is true exactly while a pen link is up.
 */
public class BluetoothManager implements AndroidBluetooth.Listener {
    public static final String ACTION_CONNECT_SUCCESS = "com.jalnorio.app_connect_success_action";
    public static final String ACTION_CONNECT_ERROR = "com.jalnorio.app_connect_error_action";
    public static final String ACTION_CONNECT_STATE_CHANGE = "com.jalnorio.app.connect_state_change_action";
    public static final String ACTION_BLUETOOTH_ISNULL = "com.jalnorio.bluetooth_isnull_action";
    public static final String ACTION_GET_PEN_INFO = "com.jalnorio.get_pen_info_action";

    /** The pen's replies by their "type": the broadcast each one becomes and the extra that carries it. */
    private static final String[][] REPLIES = {
            {"wifiList", "com.jalnorio.get_wifi_list_action", "wifiInfo"},
            {"updateInfo", "com.jalnorio.get_update_info_action", "updateInfo"},
            {"updateProgress", "com.jalnorio.get_update_progress_action", "updateProgress"},
            {"updateFinish", "com.jalnorio.update_finish_action", null},
            {"updateFail", "com.jalnorio.update_fail_action", null},
            {"boxBonded", "com.jalnorio.ddb.box_bonded_action", "bondDevice"},
            {"boxFound", "com.jalnorio.ddb.box_found_action", "boxdevice"},
            {"downloadList", "com.jalnorio.get_download_list_action", "downloadList"},
            {"downloadUpdate", "com.jalnorio.update_download_list_action", "updateList"},
    };

    /** The pen-info fields kept in prefs, under the same names. */
    private static final String[] PEN_INFO_PREFS = {"penId", "macAddress", "level", "allSpace", "surplusSpace", "wifiName", "voice_type", "nickname"};

    private static final String TAG = "BluetoothManager";

    /**
     * Set true only by onConnected for the current link, and cleared by onDeviceDisconnected,
     * onConnectFailed and onDisconnected; send refuses to write while it is false.
     */
    public static boolean isConnected;
    /** Set once the connect voice was sent over the current link. */
    public static boolean isBindVoiceSent;

    public enum deviceType {
        LINUX_BT_TYPE, ANDROID_BT_TYPE
    }

    private static BluetoothManager instance;

    private Context context;
    private BluetoothAdapter adapter;
    private AndroidBluetooth link;
    private deviceType curBtType;
    private final ArrayList<String> foundNames = new ArrayList<>();
    private BroadcastReceiver discoveryReceiver;

    private BluetoothManager() {
    }

    /**
     * Creates and initialises the instance with the application context on first use, so connect
     * and send work even if initController was never called.
     */
    public static synchronized BluetoothManager getInstance() {
        if (instance == null) {
            instance = new BluetoothManager();
            instance.init(AppLibApplication.getAppContext());
        }
        return instance;
    }

    /**
     * May run more than once; each call fetches the default adapter again, which is null on
     * hardware without Bluetooth, and records that outcome in AndroidBluetooth.isInitSuccess.
     */
    void init(Context context) {
        // Application contexts are compared; when the context changes, the receiver reference is
        // dropped so that the next startDiscovery registers a new receiver with the new context.
        if (context.getApplicationContext() != this.context) {
            // a receiver registered with another context is no longer this layer's
            discoveryReceiver = null;
        }
        this.context = context.getApplicationContext();
        adapter = BluetoothAdapter.getDefaultAdapter();
        AndroidBluetooth.isInitSuccess = adapter != null;
    }

    public deviceType getCurBtType() {
        return curBtType;
    }

    /** Links to the pen at mac; the outcome comes as app_connect_success_action or app_connect_error_action. */
    public void connect(deviceType type, String mac) {
        // The type is recorded even when the checks below end the call.
        curBtType = type;
        // A null adapter, a null mac, or an address failing the adapter's format check (uppercase
        // hex pairs such as 00:11:22:AA:BB:CC) broadcasts ACTION_BLUETOOTH_ISNULL, and then
        // neither success nor error follows.
        if (adapter == null || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            context.sendBroadcast(new Intent(ACTION_BLUETOOTH_ISNULL));
            return;
        }
        // Closes any earlier link first; from then on that link is no longer this.link, so its
        // late callbacks fail the identity checks below.
        onDeviceDisconnected();
        // A running scan slows a connection attempt, so discovery is stopped before connecting.
        adapter.cancelDiscovery();
        link = new AndroidBluetooth();
        // Returns at once; the outcome arrives later through onConnected or onConnectFailed, on
        // the link's thread.
        link.connect(adapter.getRemoteDevice(mac), this);
    }

    /** Ends the link to the pen, if any. */
    public void onDeviceDisconnected() {
        // Unlike onDisconnected, this broadcasts nothing, and because close sets the link's closed
        // flag, its reader thread also skips onDisconnected.
        if (link != null) {
            link.close();
            link = null;
        }
        isConnected = false;
    }

    /** Sends a command to the pen; false when no pen is linked. */
    boolean send(JSONObject command) {
        // Reads the field once into a local, so a reset to null by another thread between the
        // check and the call cannot cause a NullPointerException.
        AndroidBluetooth current = link;
        return isConnected && current != null && current.send(command.toString());
    }

    /** Looks for pens nearby; the names found are in getPairedDeviceName. */
    public void startDiscovery() {
        if (adapter == null) {
            return;
        }
        // The receiver is registered once and kept across scans until stopFoundDiscovery removes
        // it.
        if (discoveryReceiver == null) {
            discoveryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    String name = device == null ? null : device.getName();
                    // Unnamed devices are skipped and names are deduplicated, so two devices
                    // sharing a name appear once.
                    if (name != null && !foundNames.contains(name)) {
                        foundNames.add(name);
                    }
                }
            };
            context.registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        }
        // Names from earlier scans are cleared before this scan starts, so the list holds only
        // what this scan finds.
        foundNames.clear();
        adapter.startDiscovery();
    }

    /**
     * Does nothing before an instance exists; clearing the field makes the next startDiscovery
     * register its receiver again.
     */
    public static void stopFoundDiscovery() {
        if (instance != null && instance.adapter != null) {
            instance.adapter.cancelDiscovery();
            if (instance.discoveryReceiver != null) {
                instance.context.unregisterReceiver(instance.discoveryReceiver);
                instance.discoveryReceiver = null;
            }
        }
    }

    /** The names of the devices found by the last discovery, and of the paired ones. */
    public ArrayList<String> getPairedDeviceName() {
        // Found names come first in discovery order, then bonded names not yet listed; found [A,
        // B] with bonded [B, C] gives [A, B, C].
        ArrayList<String> names = new ArrayList<>(foundNames);
        if (adapter != null && adapter.getBondedDevices() != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (device.getName() != null && !names.contains(device.getName())) {
                    names.add(device.getName());
                }
            }
        }
        return names;
    }

    /**
     * Each outcome yields two broadcasts: the specific action, then a state change whose boolean
     * extra "connect" carries the new state.
     */
    private void sendState(String action, boolean connected) {
        context.sendBroadcast(new Intent(action));
        context.sendBroadcast(new Intent(ACTION_CONNECT_STATE_CHANGE).putExtra("connect", connected));
    }

    @Override
    public void onConnected(AndroidBluetooth link) {
        // Drops callbacks from a link that connect or onDeviceDisconnected has already replaced.
        if (link == this.link) {
            isConnected = true;
            // A fresh link resets the flag, so playBindVoice can send the voice again over it.
            isBindVoiceSent = false;
            sendState(ACTION_CONNECT_SUCCESS, true);
        }
    }

    @Override
    public void onConnectFailed(AndroidBluetooth link) {
        // A failed attempt is reported with the same error action as a lost link.
        if (link == this.link) {
            this.link = null;
            isConnected = false;
            sendState(ACTION_CONNECT_ERROR, false);
        }
    }

    @Override
    public void onDisconnected(AndroidBluetooth link) {
        if (link == this.link) {
            this.link = null;
            isConnected = false;
            sendState(ACTION_CONNECT_ERROR, false);
        }
    }

    /** A reply from the pen: {"type": ..., "data": ...}. */
    @Override
    public void onLine(AndroidBluetooth link, String line) {
        try {
            JSONObject reply = new JSONObject(line);
            String type = reply.optString("type");
            if ("penInfo".equals(type)) {
                // getJSONObject throws when data is missing or not an object; the catch then drops
                // the whole reply, with no prefs written and no broadcast.
                JSONObject data = reply.getJSONObject("data");
                for (String key : PEN_INFO_PREFS) {
                    if (data.has(key)) {
                        // getString turns numbers and booleans into text, so a numeric level is
                        // stored in its string form.
                        PrefsUtil.put(key, data.getString(key));
                    }
                }
                // Carries no extra; receivers read the fields back from prefs.
                context.sendBroadcast(new Intent(ACTION_GET_PEN_INFO));
                return;
            }
            // Looks the type up in REPLIES: {"type":"updateProgress",...} becomes
            // update_progress_action with the whole raw line under the extra updateProgress, while
            // updateFinish sends its action with no extra.
            for (String[] kind : REPLIES) {
                if (kind[0].equals(type)) {
                    Intent intent = new Intent(kind[1]);
                    if (kind[2] != null) {
                        intent.putExtra(kind[2], line);
                    }
                    context.sendBroadcast(intent);
                    return;
                }
            }
            Log.w(TAG, "unknown reply " + type);
        } catch (JSONException e) {
            Log.w(TAG, "bad reply " + line);
        }
    }
}
