/*
 * Shows binding progress for a pen whose serial number and type arrive as intent extras. On start
 * it asks PenBindModel to check and fetch the pen. Broadcasts then move the flow forward: a
 * completed bond connects the pen, a connect success requests pen info, and the first pen-info
 * reply binds using the penId and macAddress stored in preferences. Success saves the pen type,
 * shows the success image and opens WifiSetActivity after 1 s. Any failure shows the failed image,
 * restarts discovery and closes the screen after 2 s.
 */
package com.mp.phone.module.logic.bindpen;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mp.phone.R;
import com.mp.phone.module.base.ActivityStack;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.bluetooth.SendRequestToPen;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.wifimanager.WifiSetActivity;
import com.mp.sharedandroid.util.PrefsUtil;

public class BindPenStateActivity extends BaseActivity {
    private BaseTitleView titleBar;
    private ImageView stateImage;
    private TextView stateText;
    private PenBindModel presenter;
    private String serialNumber;
    private AnimationDrawable animation;
    private Handler handler = new Handler();
    private String penType;
    /**
     * Ensures that only the first pen-info broadcast triggers bindPen. Later ones are ignored.
     */
    private boolean isFirstRequest = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_bind_pen_state);
        ActivityStack.getInstance().addActivity(this);
        // The presenter and extras must be set before requestBinding uses serialNumber and
        // penType.
        setPresenter(new PenBindModel(this));
        readIntentExtras();
        findViews();
        setupViews();
        // The receiver is registered before the binding request, so broadcasts that the request
        // triggers are not missed.
        registerStatusReceiver();
        requestBinding();
    }

    private void readIntentExtras() {
        serialNumber = getIntent().getStringExtra("serialNumber");
        penType = getIntent().getStringExtra("penType");
    }

    public void setPresenter(BaseBindable baseBindable) {
        this.presenter = (PenBindModel) baseBindable;
    }

    private void findViews() {
        titleBar = (BaseTitleView) findViewById(R.id.titleBar);
        stateImage = (ImageView) findViewById(R.id.iv_bind_state);
        stateText = (TextView) findViewById(R.id.tv_bind_state);
    }

    private void setupViews() {
        titleBar.setTitle(getString(R.string.init_pen));
        titleBar.setLeftText("");
        stateImage.setImageResource(R.drawable.animation_binding);
        animation = (AnimationDrawable) stateImage.getDrawable();
        stateText.setText(getString(R.string.binding));
    }

    private void requestBinding() {
        presenter.checkAndFetchPen(serialNumber, bindCallback, penType);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The AnimationDrawable is started once the window has focus, because an animation started
        // during onCreate does not run while the view is not yet attached.
        if (hasFocus) {
            animation.start();
        }
    }

    private void registerStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalnorio.app_connect_success_action");
        filter.addAction("com.jalnorio.app_connect_error_action");
        filter.addAction("com.jalnorio.get_pen_info_action");
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        registerReceiver(statusReceiver, filter);
    }

    private final BroadcastReceiver statusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // A broadcast with a null action is ignored.
            if (action != null) {
                switch (action) {
                    case "com.jalnorio.app_connect_error_action":
                        showBindFailed();
                        break;
                    case "com.jalnorio.get_pen_info_action":
                        startBindingOnce();
                        break;
                    case "com.jalnorio.app_connect_success_action":
                        SendRequestToPen.getPenInfo();
                        break;
                    // BONDED connects the pen with the stored penType and BOND_NONE is treated as
                    // a bind failure. BONDING is only logged.
                    case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                        BluetoothDevice btDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (btDevice != null) {
                            switch (btDevice.getBondState()) {
                                case BluetoothDevice.BOND_BONDING:
                                    Log.e("Linux", "正在配对 -- " + btDevice.getName());
                                    break;
                                case BluetoothDevice.BOND_BONDED:
                                    Log.e("Linux", "配对完成 -- " + btDevice.getName());
                                    presenter.connectPen(penType);
                                    break;
                                case BluetoothDevice.BOND_NONE:
                                    Log.e("Linux", "配对失败 -- " + btDevice.getName());
                                    ToastUtil.showError("配对失败" + btDevice.getName());
                                    showBindFailed();
                                    break;
                            }
                        }
                        break;
                }
            }
        }
    };

    /**
     * 绑定结果回调
     */
    private PenBindModel.BindCallback bindCallback = new PenBindModel.BindCallback() {
        @Override
        public void onSuccess() {
            // Success stores the pen type, shows the success image and tells the presenter it is
            // connected. WifiSetActivity opens after a 1-second delay so the success image stays
            // visible; this activity is not finished here.
            PrefsUtil.put("pentype", penType);
            Glide.with(BindPenStateActivity.this).load(R.drawable.bind_success).into(stateImage);
            stateText.setText(getString(R.string.bind_success));
            presenter.onConnected();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(BindPenStateActivity.this, WifiSetActivity.class);
                    startActivity(intent);
                }
            }, 1000);

        }

        @Override
        public void onError(String msg) {
            ToastUtil.showError(msg);
            showBindFailed();
        }
    };

    /**
     * Used for connect errors, failed bonds and bind errors. It shows the failure, restarts
     * discovery, and closes the screen after 2 s.
     */
    private void showBindFailed() {
        Glide.with(BindPenStateActivity.this).load(R.drawable.bind_failed).into(stateImage);
        stateText.setText(getString(R.string.bind_failed));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 2000);
        presenter.startDiscovery();
    }

    public void startBindingOnce() {
        if (isFirstRequest) {
            isFirstRequest = false;
            // penId and macAddress come from preferences and default to empty strings when absent.
            presenter.bindPen((String) PrefsUtil.get("penId", ""), (String) PrefsUtil.get("macAddress", ""), bindCallback);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration made in onCreate.
        unregisterReceiver(statusReceiver);
    }
}
