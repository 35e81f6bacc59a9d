/*
 * Shows an animated waiting screen after Wi-Fi settings were sent to the pen, and decides the
 * outcome from a later Wi-Fi list reply. Fifteen seconds after start it asks the pen for the list.
 * The receiver passes each reply to handleWifiList, which looks for the network named by the
 * "name" extra. A match broadcasts the result, shows a toast and closes the screen, while a reply
 * with no match changes nothing. If no match has closed the screen by 40 seconds, the timeout
 * shows a failure and finishes; onDestroy cancels whatever is still pending.
 */
package com.mp.phone.module.logic.wifimanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.module.base.ActivityStack;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.bluetooth.SendRequestToPen;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.sharedandroid.bluetooth.common.DDBWifiModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WiFi设置界面
 */
public class WifiSetStateActivity extends BaseActivity {
    private BaseTitleView titleBar;
    private ImageView stateImage;
    private TextView stateText;
    private String wifiName;
    private boolean fromPenSet;
    private AnimationDrawable animationDrawable;
    private Handler handler = new Handler();
    /**
     * Guards the InitSuccessActivity start so that it happens at most once, even if several list
     * entries match the name.
     */
    private boolean firstTime = true;
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("com.jalnorio.get_wifi_list_action")) {
                handleWifiList(intent.getStringExtra("wifiInfo"));
            }
        }
    };
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            com.mp.phone.module.base.ui.view.toast.ToastUtil.showError("设置失败！");
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_bind_pen_state);
        ActivityStack.getInstance().addActivity(this);
        registerWifiReceiver();
        initViews();
        setupViews();
        fromPenSet = getIntent().getBooleanExtra("fromPenSet", false);
        wifiName = getIntent().getStringExtra("name");
        scheduleWifiRequests();
    }

    /**
     * Both delays count from onCreate: the list request fires at 15 s and the failure timeout at
     * 40 s.
     */
    private void scheduleWifiRequests() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SendRequestToPen.getWIFIList();
            }
        }, 15000);
        handler.postDelayed(timeoutRunnable, 40000);
    }

    private void initViews() {
        titleBar = (BaseTitleView) findViewById(R.id.titleBar);
        stateImage = (ImageView) findViewById(R.id.iv_bind_state);
        stateText = (TextView) findViewById(R.id.tv_bind_state);
    }

    private void setupViews() {
        titleBar.setTitle(getString(R.string.init_pen));
        titleBar.setLeftText("");
        stateImage.setImageResource(R.drawable.animation_wifi_setting);
        animationDrawable = (AnimationDrawable) stateImage.getDrawable();
        stateText.setText(getString(R.string.wifi_setting));
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // An AnimationDrawable started before its view is attached does not animate, so it starts
        // when the window gains focus.
        if (hasFocus) {
            animationDrawable.start();
        }
    }

    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalnorio.get_wifi_list_action");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wifiReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wifiReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        unregisterReceiver(wifiReceiver);
    }

    private void handleWifiList(String wifiListJson) {
        if (wifiListJson != null) {
            try {
                JSONObject object = new JSONObject(wifiListJson);
                JSONArray array = object.optJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    DDBWifiModel wifiModel = new DDBWifiModel();
                    wifiModel = wifiModel.modelWithData(array.optJSONObject(i));
                    // Only an entry whose name equals wifiName decides the result. With a null or
                    // empty wifiName nothing matches, and only the timeout can end the screen.
                    if (!TextUtils.isEmpty(wifiName) && wifiName.equals(wifiModel.getName())) {
                        // A connected value of "1" counts as success. The success broadcast
                        // carries the real name, while the failure path sends the same action with
                        // a fixed no-network label.
                        if ("1".equals(wifiModel.getConnected())) {
                            Intent intent = new Intent("com.jalnorio.set_wifi_success_action");
                            intent.putExtra("wifiName", wifiModel.getName());
                            sendBroadcast(intent);
                            if (!fromPenSet && firstTime) {//第一次需要提示界面
                                firstTime = false;
                                Intent toInitIntent = new Intent(this, InitSuccessActivity.class);
                                startActivity(toInitIntent);
                            }
                            com.mp.phone.module.base.ui.view.toast.ToastUtil.showSuccess("WIFI设置成功！");
                        } else {
                            Intent intent = new Intent("com.jalnorio.set_wifi_success_action");
                            intent.putExtra("wifiName", "无网络");
                            sendBroadcast(intent);
                            com.mp.phone.module.base.ui.view.toast.ToastUtil.showError("WIFI设置失败！");
                        }
                        // finish() neither stops the loop nor cancels the timeout; onDestroy later
                        // removes the pending timeout runnable.
                        finish();
                    }
                }
            } catch (Exception e) {
                // A reply with no "data" array makes array.length() throw and lands here, so such
                // a reply is ignored like one with no match.
                e.printStackTrace();
            }
        }
    }
}
