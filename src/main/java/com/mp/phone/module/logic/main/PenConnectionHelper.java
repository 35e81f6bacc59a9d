/*
 * Wraps BluetoothManager and SendRequestToPen calls for the main screen. It connects to the pen
 * whose MAC address and type were saved in preferences, starts and stops discovery, and
 * disconnects. On a successful connection it asks the pen for data. Its constructor makes a first
 * connection attempt right away.
 */
package com.mp.phone.module.logic.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.bluetooth.BluetoothManager;
import com.mp.phone.module.base.bluetooth.SendRequestToPen;
import com.mp.sharedandroid.util.PrefsUtil;

public class PenConnectionHelper extends BaseBindable {

	/**
	 * Records whether the last connectSavedPen call found a saved address.
	 */
	public boolean hasMacAddress = false;

	public PenConnectionHelper(Context context) {
		super(context);
		connectSavedPen();
	}

	public void connectSavedPen() {
		// The address is upper-cased before use; an empty or missing preference skips the
		// connection attempt entirely.
		String savedMacAddress = ((String) PrefsUtil.get("macAddress", "")).toUpperCase();
		if (!TextUtils.isEmpty(savedMacAddress)) {
			String penType = ((String) PrefsUtil.get("pentype", "")).toUpperCase();
			hasMacAddress = true;
			BluetoothManager.getInstance().connect(
					"LINUX".equals(penType) ? BluetoothManager.deviceType.LINUX_BT_TYPE : BluetoothManager.deviceType.ANDROID_BT_TYPE,
					((String) PrefsUtil.get("macAddress", "")).toUpperCase());
		}
		else {
			hasMacAddress = false;
		}
	}

	public void startScan() {
		BluetoothManager.getInstance().startDiscovery();
	}

	public void stopScan() {
		BluetoothManager.stopFoundDiscovery();
	}

	public void disconnectPen() {
		BluetoothManager.getInstance().onDeviceDisconnected();
		BluetoothManager.isBindVoiceSent = false;
	}

	public void checkPenUpdate() {
		SendRequestToPen.checkUpdate();
	}

	public void onConnectSuccess() {
		Log.d("CONNECT_TAG", "连接成功，向笔请求数据");
		// The bind voice is requested only while isBindVoiceSent is false; pen info is requested
		// on every success.
		if (!BluetoothManager.isBindVoiceSent) SendRequestToPen.playBindVoice();
		SendRequestToPen.getPenInfo();
	}

}
