/*
 * Gates pen discovery on Bluetooth being on and on location permission, and prompts the user for
 * whatever is missing. Each check answers at once; a false answer only starts a prompt, so callers
 * must check again when the user returns or the permission result arrives.
 */
package com.mp.sharedandroid.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.mp.phone.module.base.ui.view.toast.ToastUtil;

/**
 * Checks the Bluetooth and location access that finding a pen needs, and asks for what is missing.
 */
public class PermissionUtils {
    /**
     * Request code sent with the location request; the activity's onRequestPermissionsResult gets
     * it back together with the user's answer.
     */
    public static final int REQUEST_LOCATION = 300;

    public interface PermissionCallback {
        void onResult(boolean granted);
    }

    /** True when Bluetooth is on; otherwise shows the tip (or a default) and asks to switch it on. */
    public static boolean checkBluetoothEnabled(Activity activity, String tip) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A null default adapter means the phone has no Bluetooth at all, so there is nothing to
        // switch on.
        if (adapter == null) {
            ToastUtil.show("该设备不支持蓝牙");
            return false;
        }
        if (adapter.isEnabled()) {
            return true;
        }
        ToastUtil.show(tip != null ? tip : "请先打开蓝牙");
        // The answer to this system dialog is not awaited; the method returns false straight away.
        activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
        return false;
    }

    /** True when the app may use location (which Bluetooth discovery needs); otherwise asks for it. */
    public static boolean checkLocationPermission(Activity activity) {
        // Before Android 6.0 (API 23) permissions are granted at install time, so there is nothing
        // to ask.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        activity.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
        return false;
    }

    /** Explains what to allow; "去设置" opens the app's settings and answers true, "取消" answers false. */
    public static void showPermissionDialog(final Activity activity, String message, final PermissionCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("权限申请")
                .setMessage(message)
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens this app's own details page in system settings. The true passed
                        // below means the user went there, not that anything was granted.
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                        callback.onResult(true);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onResult(false);
                    }
                })
                .show();
    }
}
