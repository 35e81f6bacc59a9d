/*
 * Shows and edits the settings of the bound pen. When BluetoothManager reports a connection,
 * setupView fills the rows from values cached in PrefsUtil; otherwise it shows a disconnect row
 * that opens BindPenActivity. Row clicks open the WiFi screen, a voice picker or an unbind
 * confirmation, and each of these hands its work to PenSetPresenter. statusReceiver is registered
 * in onCreate and unregistered in onDestroy, and it updates the rows when connection, pen-info or
 * WiFi broadcasts arrive. onCreate registers the receiver before it asks the pen for its info, so
 * a pen-info broadcast that follows the request can already reach the receiver.
 */
package com.mp.phone.module.logic.penset;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.application.AppLibApplication;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.bluetooth.BluetoothManager;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.PasswordDialog;
import com.mp.phone.module.base.ui.view.ListDialogHelper;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.bindpen.BindPenActivity;
import com.mp.phone.module.logic.mypen.MyPenFragment;
import com.mp.phone.module.logic.wifimanager.WifiManagerActivity;
import com.mp.sharedandroid.util.DeviceBindUtil;
import com.mp.sharedandroid.util.PrefsUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔设置界面
 */
public class PenSetActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Set once in onCreate through setPresenter and used by every click handler, so it must be
     * assigned before any view can be clicked.
     */
    private PenSetPresenter presenter;
    /**
     * Held as a field so the list item listener can dismiss it. It is assigned in showVoiceDialog
     * before show(), so it is set by the time an item can be tapped.
     */
    private Dialog voiceDialog;

    private BaseTitleView titleBar;
    private RelativeLayout wifiLayout;
    private RelativeLayout voiceLayout;
    private RelativeLayout unbindLayout;
    private RelativeLayout disconnectLayout;
    private TextView wifiText;
    private TextView batteryText;
    private TextView cacheSpaceText;
    private TextView penIdText;
    private TextView voiceTypeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_pen_set);
        // Comes before bindViews and setupView, so the presenter exists before any listener is
        // attached.
        setPresenter(new PenSetPresenter(this));
        bindViews();
        setupView();
        registerStatusReceiver();
        loadPenInfo();
    }

    /**
     * Casts the argument to PenSetPresenter, so passing any other BaseBindable throws
     * ClassCastException.
     */
    public void setPresenter(BaseBindable presenter) {
        this.presenter = (PenSetPresenter) presenter;
    }

    private void loadPenInfo() {
        presenter.requestPenInfo();
    }

    /**
     * Must run after setContentView, because findViewById searches the inflated layout and would
     * leave these fields null otherwise.
     */
    private void bindViews() {
        titleBar = (BaseTitleView) findViewById(R.id.titleBar);
        wifiLayout = (RelativeLayout) findViewById(R.id.rl_setWIFI);
        voiceLayout = (RelativeLayout) findViewById(R.id.rl_changeVoice);
        unbindLayout = (RelativeLayout) findViewById(R.id.rl_unbindPen);
        wifiText = (TextView) findViewById(R.id.tv_WIFI);
        batteryText = (TextView) findViewById(R.id.tv_battery);
        penIdText = (TextView) findViewById(R.id.tv_penId);
        voiceTypeText = (TextView) findViewById(R.id.tv_voiceType);
        cacheSpaceText = (TextView) findViewById(R.id.tv_cacheSpace);
        disconnectLayout = (RelativeLayout) findViewById(R.id.rl_disconnect);
    }

    private void setupView() {
        titleBar.setTitle(getString(R.string.penSet));
        findViewById(R.id.rl_battery).setOnClickListener(this);
        findViewById(R.id.rl_cacheSpace).setOnClickListener(this);
        // The connection state is read only once, here. Later changes reach the screen through
        // statusReceiver toggling disconnectLayout.
        if (BluetoothManager.isConnected) {
            disconnectLayout.setVisibility(View.GONE);
            // Each cached value is cast to String, so a non-String value under one of these keys
            // would throw ClassCastException. A missing key falls back to "" and leaves the row
            // blank.
            wifiText.setText((String) PrefsUtil.get("wifiName", ""));
            batteryText.setText((String) PrefsUtil.get("level", ""));
            cacheSpaceText.setText((String) PrefsUtil.get("surplusSpace", ""));
            penIdText.setText((String) PrefsUtil.get("penId", ""));
            // voice_type is stored as a type string and turned into a display name here. The voice
            // dialog turns the same string into a list index.
            voiceTypeText.setText(DeviceBindUtil.voiceNameOfType(((String) PrefsUtil.get("voice_type", ""))));
        } else {
            disconnectLayout.setVisibility(View.VISIBLE);
        }
        // These listeners are attached whether or not the pen is connected. Only the visibility of
        // the disconnect row depends on the state.
        wifiLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        unbindLayout.setOnClickListener(this);
        disconnectLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The battery and cache-space rows have listeners, but their branches below do nothing.
        int id = v.getId();
        if (id == R.id.rl_setWIFI) {
            // 跳转到WiFi
            Intent wifiIntent = new Intent(this, WifiManagerActivity.class);
            wifiIntent.putExtra("fromPenSet", true);
            // The WiFi list request goes to the pen before WifiManagerActivity starts, so a reply
            // can arrive while that screen is opening.
            presenter.requestWifiList();
            startActivity(wifiIntent);
        } else if (id == R.id.rl_disconnect) {
            // 跳转到蓝牙连接页面
            Intent intent = new Intent(this, BindPenActivity.class);
            // The "connect" extra is read by BindPenActivity.
            intent.putExtra("connect", true);
            startActivity(intent);
        } else if (id == R.id.rl_changeVoice) {
            showVoiceDialog();
        } else if (id == R.id.rl_unbindPen) {
            showUnbindDialog();
        } else if (id == R.id.rl_battery) {

        } else if (id == R.id.rl_cacheSpace) {

        }
    }

    private void showUnbindDialog() {
        new PasswordDialog(this).create()
                .setMessage("解绑后再次登录将会重新绑定，确定解绑吗？")
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Chooses the identifier sent to the server. An empty value or the literal
                        // string "null" falls back to the cached penId, so a stored "null" is
                        // treated as no record.
                        String bindDevice = (String) PrefsUtil.get("bindDevice", "");
                        // 没有绑定设备记录时使用笔ID
                        if (TextUtils.isEmpty(bindDevice) || "null".equals(bindDevice)) {
                            bindDevice = (String) PrefsUtil.get("penId", "");
                        }
                        // The presenter does the network call. By the time onSuccess runs, it has
                        // already told the pen to unbind and cleared the bind info.
                        presenter.unbindPen(bindDevice, new PenSetPresenter.UnbindCallback() {
                            @Override
                            public void onSuccess() {
                                ToastUtil.showSuccess("解绑成功");
                                // Clears the remaining per-pen preferences so that the next
                                // session starts unbound.
                                PrefsUtil.put("macAddress", "");
                                PrefsUtil.put("only_v8", false);
                                PrefsUtil.put("nickname", "");
                                ((AppLibApplication) getApplication()).mainActivity.penBound = false;
                                ((MyPenFragment) ((AppLibApplication) getApplication()).mainActivity.getFragment(2)).refreshView();
                                // The presenter sets these same flags just before calling
                                // onSuccess, so here they are set a second time.
                                BluetoothManager.getInstance().isConnected = false;
                                BluetoothManager.getInstance().isBindVoiceSent = false;
                                finish();
                            }

                            @Override
                            public void onError(String msg) {
                                // msg is the presenter's own failure text.
                                ToastUtil.showError(msg);
                            }
                        });
                    }
                })
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .show();
    }

    private void showVoiceDialog() {
        ListDialogHelper helper = new ListDialogHelper();
        // The order of this list matters. The tapped position is passed as is to changeVoice and
        // voiceNameOf, so reordering the entries would send a different voice than the one shown.
        List<String> list = new ArrayList<>();
        list.add("男音");
        list.add("女音");
        list.add("东北话");
        list.add("童音");
        list.add("粤语");
        list.add("台湾话");
        list.add("四川话");
        list.add("河南话");
        list.add("湖南话");
        list.add("陕西话");
        helper.itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // changeVoice sends the index to the pen and stores the matching voice_type, then
                // the row is updated from the same index.
                presenter.changeVoice(position);
                voiceTypeText.setText(DeviceBindUtil.voiceNameOf(position));
                voiceDialog.dismiss();
            }
        };
        // The preselected entry is the index of the stored voice_type, which the last changeVoice
        // wrote.
        voiceDialog = helper.createStringDialog(this, "选择语音类型", list, DeviceBindUtil.voiceIndexOf(((String) PrefsUtil.get("voice_type", ""))));
        voiceDialog.setCanceledOnTouchOutside(true);
        voiceDialog.show();
    }

    /**
     * Updates only the affected rows. A connect success hides the disconnect row, a connect error
     * shows it, pen info reloads every row from prefs, and a WiFi success shows the name carried
     * in the broadcast.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("com.jalnorio.app_connect_success_action")) {
                disconnectLayout.setVisibility(View.GONE);
            } else if (action.equals("com.jalnorio.app_connect_error_action")) {
                disconnectLayout.setVisibility(View.VISIBLE);
            }else if (action.equals("com.jalnorio.get_pen_info_action")) {
                refreshPenInfo();
            }else if(action.equals("com.jalnorio.set_wifi_success_action")){
                // The WiFi name is taken from the broadcast extra, not from PrefsUtil, so the row
                // can differ from the cached wifiName until the next pen-info broadcast.
                wifiText.setText(intent.getStringExtra("wifiName"));
            }
        }
    };

    /**
     * Only these four actions reach statusReceiver. Any action added there also needs an addAction
     * here.
     */
    private void registerStatusReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalnorio.app_connect_success_action");
        filter.addAction("com.jalnorio.app_connect_error_action");
        filter.addAction("com.jalnorio.get_pen_info_action");
        filter.addAction("com.jalnorio.set_wifi_success_action");
        registerReceiver(statusReceiver, filter);
    }

    /**
     * Repeats the connected branch of setupView. It is called after a pen-info broadcast, when the
     * cached values may have been updated.
     */
    private void refreshPenInfo() {
        wifiText.setText((String) PrefsUtil.get("wifiName", ""));
        batteryText.setText((String) PrefsUtil.get("level", ""));
        cacheSpaceText.setText((String) PrefsUtil.get("surplusSpace", ""));
        penIdText.setText((String) PrefsUtil.get("penId", ""));
        voiceTypeText.setText(DeviceBindUtil.voiceNameOfType(((String) PrefsUtil.get("voice_type", ""))));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver stops touching this activity's
        // views once it is destroyed.
        unregisterReceiver(statusReceiver);
    }
}
