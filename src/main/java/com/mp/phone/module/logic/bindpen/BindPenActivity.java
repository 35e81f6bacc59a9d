/*
 * Runs the pen binding screen. It either scans for nearby pens, or, when started with the
 * "connect" extra, reconnects the saved pen. A status broadcast receiver drives the flow. When
 * discovery finishes, it turns the device names into a picker of unbound pens. Picking a pen
 * connects it and starts a 20-second timeout. A connect success triggers a pen-info request, and
 * the pen-info reply either closes the screen (connect mode) or starts activation. Activation
 * sends the code to the pen, then calls the view model's unbindPen. On success it saves the pen
 * type and opens WifiSetActivity. Scan state and the finger animation live in the shared BindPen
 * object.
 */
package com.mp.phone.module.logic.bindpen;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.databinding.DataBindingUtil;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.mp.phone.R;
import com.mp.phone.application.AppLibApplication;
import com.mp.phone.databinding.BindPenActivityBinding;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.bluetooth.BluetoothController;
import com.mp.phone.module.base.bluetooth.BluetoothManager;
import com.mp.phone.module.base.bluetooth.SendRequestToPen;
import com.mp.phone.module.base.bluetooth.androidbt.AndroidBluetooth;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.addresswheel.AddressWheelDialog;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.activation.PepActivationActivity;
import com.mp.phone.module.logic.bean.BindPen;
import com.mp.phone.module.logic.wifimanager.WifiSetActivity;
import com.mp.shared.common.bean.UnBindPenModel;
import com.mp.sharedandroid.util.DeviceBindUtil;
import com.mp.sharedandroid.util.PermissionUtils;
import com.mp.sharedandroid.util.PrefsUtil;

import pl.droidsonroids.gif.GifDrawable;

import java.io.IOException;
import java.util.ArrayList;

/**
 * 绑定笔界面
 */

public class BindPenActivity extends BaseActivity implements PenStateListener {
    /**
     * Shared state object. It is created in setPresenter and handed to the view model, so the scan
     * flag and animation set here are seen by both.
     */
    private BindPen bindPen;
    private BindPenViewModel presenter;
    private BindPenActivityBinding binding;
    private GifDrawable scanGifDrawable;

    private final String TAG = "BindPenActivity";
    private String activationCode;
    private String penType;
    private ProgressHud loadingDialog;
    /**
     * Read from the "connect" intent extra. When true, a tap or start-up reconnects the saved pen
     * instead of scanning, and the pen-info broadcast closes the screen instead of starting
     * activation.
     */
    private boolean isConnectMode;
    private final int activationRequestCode = 100;
    /**
     * Guards startActivation so that repeated pen-info broadcasts start only one activation. It is
     * cleared again in onActivityResult and in the unbind error callback.
     */
    private boolean isActivating = false;
    private boolean isPending = false;
    private boolean isCancelled = false;
    /**
     * Holds the connection timeout task. Its callbacks are removed in onDestroy and before the
     * activation screen is launched.
     */
    private Handler handler = new android.os.Handler();

    /**
     * Must run before onStateChanged, which dereferences bindPen.
     */
    public void setPresenter(BaseBindable baseBindable) {
        this.bindPen = new BindPen();
        this.presenter = (BindPenViewModel) baseBindable;
        this.presenter.setBindPen(bindPen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bind_pen_activity);
        binding = DataBindingUtil.setContentView(this, R.layout.bind_pen_activity);
        setPresenter(new BindPenViewModel(this, this));
        // The initial PREPARE state starts the finger animation and hides the scan image. It needs
        // binding and bindPen to be set above.
        onStateChanged(BindPen.STATE.PREPARE);
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerStatusReceiver();
        loadingDialog = new ProgressHud(this, "", 0);

        PermissionUtils.checkLocationPermission(this);

        isConnectMode = getIntent().getBooleanExtra("connect", false);
        if (isConnectMode) {
            // Reconnects at once only when Bluetooth is enabled. Otherwise the user must tap again
            // after enabling it.
            if (PermissionUtils.checkBluetoothEnabled(this, null)) {
                loadingDialog.show();
                presenter.connectSavedPen();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(statusReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 绑定笔界面的点击事件
     */
    public void onClickBindPen(View view) {
        int id = view.getId();
        Log.d(TAG, "onClickBindPen: " + id);
        if (id == R.id.iv_skip) {
            skipBinding();
        } else if (id == R.id.rl_bindpen || id == R.id.iv_scan) {
            // A tap during a scan only shows a toast, so discovery is never restarted while one is
            // already running.
            if (bindPen.isScan()) {
                ToastUtil.showMessage("检测中...");
            } else {
                // Both Bluetooth and location permission must pass. If either fails, the tap does
                // nothing further here.
                if (PermissionUtils.checkBluetoothEnabled(this, null) && PermissionUtils.checkLocationPermission(this)) {
                    if (!AndroidBluetooth.isInitSuccess) {// 如果添加智能笔时出现没有初始化 则做初始化操作
                        BluetoothController.initController(AppLibApplication.getAppContext());
                    }
                    if (isConnectMode) {
                        loadingDialog.show();
                        presenter.connectSavedPen();
                    } else {
                        // SCANING is set before discovery starts so that bindPen.isScan() is
                        // already true when the discovery-finished broadcast arrives. The receiver
                        // ignores that broadcast otherwise.
                        onStateChanged(BindPen.STATE.SCANING);
                        presenter.startDiscovery();
                    }
                }

            }
        }
    }

    /**
     * Abandons binding in a fixed order: reset the UI, report result code 100 to the caller, tell
     * the pen to unbind, clear the stored bind info, mark the device disconnected, and close. It
     * is used by the skip button and by a cancelled or skipped activation.
     */
    private void skipBinding() {
        onStateChanged(BindPen.STATE.PREPARE);
        setResult(100);
        SendRequestToPen.unbindPen();
        DeviceBindUtil.clearBindInfo();
        BluetoothManager.getInstance().onDeviceDisconnected();
        finish();
    }

    /**
     * 设置手指动画
     */
    private void playFingerAnimation() {
        // The background is reset on each call so that a fresh AnimationDrawable is fetched,
        // stored in bindPen and started.
        binding.backgroundImage.setBackgroundResource(R.drawable.fingermove_list);
        bindPen.setAnimationDrawable((AnimationDrawable) binding.backgroundImage.getBackground());
        bindPen.getAnimationDrawable().start();
    }

    /**
     * 注册状态接收器
     */
    private void registerStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction("com.jalnorio.app_connect_success_action");
        filter.addAction("com.jalnorio.get_pen_info_action");
        registerReceiver(statusReceiver, filter);
    }

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d(TAG, "mGetMsgFromPenReceiver:" + action);

            if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {// 当结束搜索设备的时候再弹出列表框
                // Discovery results are handled only while in the scanning state. A broadcast that
                // arrives after a return to PREPARE is dropped.
                if (bindPen.isScan()) {
                    ArrayList<String> penNames = BluetoothManager.getInstance().getPairedDeviceName();
                    // An empty name list restarts discovery, so scanning repeats until at least
                    // one name is found. A non-empty list is sent to the view model, and the
                    // picker appears from the callback after the state returns to PREPARE.
                    if (penNames.size() > 0) {
                        presenter.fetchUnboundPens(penNames, new BindPenViewModel.BindListCallback() {
                            @Override
                            public void onPensLoaded(ArrayList<String> labels, ArrayList<UnBindPenModel> models) {
                                onStateChanged(BindPen.STATE.PREPARE);
                                showPenPicker(labels, models);
                            }


                            @Override
                            public void onError(String msg) {
                                Log.d(TAG, "onFailed: " + msg);
                                onStateChanged(BindPen.STATE.PREPARE);
                                ToastUtil.showWarning("未发现周围可用的笔");
                            }
                        });
                    } else {
                        presenter.startDiscovery();
                    }

                }
            } else if (action.equals("com.jalnorio.app_connect_success_action")) {
                Log.d(TAG, "APP_CONNECT_SUCCESS_ACTION");
                SendRequestToPen.getPenInfo();
            } else if (action.equals("com.jalnorio.get_pen_info_action")) {
                // In connect mode the pen-info reply means the reconnect is done, so the pen plays
                // its bind voice and the screen closes.
                if (isConnectMode) {
                    SendRequestToPen.playBindVoice();
                    finish();
                } else {
                    startActivation();
                }
            }
        }

    };

    /**
     * 弹出可选择的笔列表
     *
     * @param penNames 笔的名称
     */
    public void showPenPicker(ArrayList<String> penNames, final ArrayList<UnBindPenModel> models) {
        AddressWheelDialog addressWheelDialog = new AddressWheelDialog(this, penNames, new AddressWheelDialog.OnPositiveClickListener() {
            @Override
            public void onPositiveClick(String name, int position) {
                Log.d("BindPenActivity", "onPositiveClick: " + name + "_______" + position);

                // Entries whose label carries the already-bound marker are refused with a warning
                // and nothing connects. Such entries still appear in the list so their positions
                // stay aligned with models.
                if (name.contains("已被绑定")) {
                    ToastUtil.showWarning("该笔已经被绑定，您可绑定未被绑定的笔");
                } else {
                    loadingDialog.show();
                    // position indexes models directly, so labels and models must be parallel
                    // lists in the same order.
                    UnBindPenModel item = models.get(position);
                    activationCode = item.rjsActivationCode;
                    // A connection is made only when a MAC is known. The pen type "LINUX" selects
                    // the Linux transport and any other value selects Android. penType is kept for
                    // saving after a successful bind.
                    if (item.macAndroid != null) {
                        Log.d("BindPenActivity", "onPositiveClick: " + item.penType);
                        if (item.penType.equals("LINUX")) {
                            BluetoothManager.getInstance().connect(BluetoothManager.deviceType.LINUX_BT_TYPE, item.macAndroid);
                            penType = "LINUX";
                        } else {
                            BluetoothManager.getInstance().connect(BluetoothManager.deviceType.ANDROID_BT_TYPE, item.macAndroid);
                            penType = "ANDROID";
                        }
                        handler.postDelayed(connectTimeoutTask, 20000);

                    }

                }
            }
        }, null);
        addressWheelDialog.show();
    }

    private Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // If the dialog is still showing after 20 s, neither the bind success nor the error
            // path has dismissed it. The attempt is treated as failed and the Bluetooth controller
            // is re-initialised. If the dialog was already dismissed, the task does nothing.
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                ToastUtil.showError("连接失败，请重试。");
                BluetoothController.initController(AppLibApplication.getAppContext());
            }
        }
    };

    private void showMessage(String message) {
        ToastUtil.showMessage(message);
    }

    public void startActivation() {
        // With no activation code from the picker, the activation screen is opened for one.
        // Pending timeouts are removed first so they cannot dismiss the dialog or report failure
        // meanwhile. With a code, binding proceeds directly.
        if (!isActivating) {
            isActivating = true;
            if (TextUtils.isEmpty(activationCode)) {
                handler.removeCallbacksAndMessages(null);
                startActivityForResult(new Intent(this, PepActivationActivity.class), activationRequestCode);
            } else {
                bindWithActivationCode();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cleared first so that a later pen-info broadcast can start activation again, whatever
        // the result.
        isActivating = false;
        // Any non-OK result for the activation request, including a back press (RESULT_CANCELED),
        // abandons binding through skipBinding.
        if (resultCode != RESULT_OK) {
            switch (requestCode) {
                case activationRequestCode: {
                    skipBinding();
                    break;
                }
            }
        } else {
            switch (requestCode) {
                case activationRequestCode: {
                    // An OK result with "skip" set also abandons binding. Otherwise the code is
                    // taken from the "rjsActivationCode" extra and binding continues.
                    if (data.getBooleanExtra("skip", false)) {
                        skipBinding();
                    } else {
                        activationCode = data.getStringExtra("rjsActivationCode");
                        bindWithActivationCode();
                    }
                    break;
                }
            }
        }

    }

    private void bindWithActivationCode() {
        // The activation code is sent to the pen before the view model's unbind call, whose
        // callback decides success or failure.
        SendRequestToPen.sendActivationCode(activationCode);
        presenter.unbindPen(new BindPenViewModel.UnbindCallback() {

            @Override
            public void onSuccess() {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                SendRequestToPen.playBindVoice();
                ToastUtil.showMessage("绑定成功");
                // Defaults to "LINUX" when no pen was picked on this screen.
                if (TextUtils.isEmpty(penType)) {
                    penType = "LINUX";
                }
                PrefsUtil.put("pentype", penType);
                // only_v8 becomes true only when no Android pen has been bound before and this pen
                // is Linux. For example, hasBoundAndroidPen=false with "LINUX" gives true, while
                // hasBoundAndroidPen=true gives false for any type.
                PrefsUtil.put("only_v8", !(boolean) PrefsUtil.get("hasBoundAndroidPen", false) && penType.equals("LINUX"));
                Intent intent = new Intent(BindPenActivity.this, WifiSetActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String msg) {
                Log.d(TAG, "onFailed: " + msg);
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // The flag is reset on failure so that the next pen-info broadcast can retry
                // activation. The toast shows the callback's message.
                isActivating = false;
                showMessage(msg);
            }
        });
    }

    /**
     * 设置配对状态
     */
    @Override
    public void onStateChanged(BindPen.STATE state) {
        Log.d(TAG, "setState: " + state);
        switch (state) {
            // SCANING sets the scan flag and shows the scan GIF. The GIF is created once and
            // reused. If loading fails with IOException, the image is shown without it. Any state
            // other than SCANING, PREPARE and FINISH is ignored.
            case SCANING:
                bindPen.setScan(true);
                binding.scanImage.setVisibility(View.VISIBLE);
                if (scanGifDrawable == null)
                    try {
                        scanGifDrawable = new GifDrawable(getResources(), R.drawable.scan);
                        scanGifDrawable.setLoopCount(65535);
                        binding.scanImage.setImageDrawable(scanGifDrawable);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                break;
            case PREPARE:
            case FINISH:
                bindPen.setScan(false);
                playFingerAnimation();
                binding.scanImage.setVisibility(View.GONE);
                break;
        }
    }

}
