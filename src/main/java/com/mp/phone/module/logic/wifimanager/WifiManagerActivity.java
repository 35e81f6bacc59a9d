/*
 * Lets the user choose the Wi-Fi network a paired pen should join, talking to the pen only through
 * SendRequestToPen requests whose answers arrive as broadcasts in wifiReceiver. Every list answer
 * goes through handleWifiList, which refills the adapter. While waitingForResult is set, it also
 * checks whether the network named in wifiParams is now connected and picks between success and a
 * password prompt. connectToPen sets that flag, sends the settings and asks for the list again
 * after 15 seconds, while refresh actions clear the flag so their answers only update the list.
 * fromPenSet decides whether the left title button goes back or skips to MainActivity, and whether
 * success opens MainActivity.
 */
package com.mp.phone.module.logic.wifimanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mp.phone.R;
import com.mp.phone.application.AppLibApplication;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.bluetooth.BluetoothManager;
import com.mp.phone.module.base.bluetooth.SendRequestToPen;
import com.mp.phone.module.base.ui.adapter.AdapterViewHolder;
import com.mp.phone.module.base.ui.adapter.LoadMoreAdapter;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.HintPasswordDialog;
import com.mp.phone.module.base.ui.view.LoginEditDialog;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.main.MainActivity;
import com.mp.phone.module.logic.update.UpdatePenActivity;
import com.mp.sharedandroid.bluetooth.common.DDBWifiModel;
import com.mp.sharedandroid.util.PrefsUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点读笔wifi设置
 */

public class WifiManagerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, AdapterView.OnItemClickListener, BaseTitleView.RightClickListener {

    private WifiSecurityPresenter presenter;
    private final String tag = "WifiManagerActivity";
    private ListView wifiListView;
    private TextView connectedWifiText;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Set by connectToPen and cleared by refresh requests; while true, each incoming list is
     * checked against wifiParams.
     */
    private boolean waitingForResult = false;
    private ArrayList<DDBWifiModel> wifiList = new ArrayList<>();
    private LoadMoreAdapter adapter;
    private BaseTitleView titleView;
    private ProgressHud progressDialog;
    /**
     * Read from the intent before initViews, which depends on it for the title bar and for showing
     * the progress dialog at once.
     */
    private boolean fromPenSet;
    private LinearLayout addNetworkLayout;
    /**
     * Holds the name, type and optional password of the last network the pen was asked to join;
     * handleWifiList compares its name with each list entry.
     */
    private HashMap<String, Object> wifiParams;

    /**
     * The key, "system" or "app" as chosen in wifiReceiver, is forwarded to UpdatePenActivity as
     * the "type" extra.
     */
    private void showUpgradeDialog(final String key, String title) {
        HintPasswordDialog dialog = new HintPasswordDialog(this);
        dialog.create()
                .setMessage(title)
                .setPositiveButton("立即升级", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WifiManagerActivity.this, UpdatePenActivity.class);
                        intent.putExtra("type", key);
                        startActivity(intent);
                    }
                })
                .setCancelable(true)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wifi_manager_activity);
        presenter = new WifiSecurityPresenter(this);
        bindPresenter(presenter);
        String list = null;
        if (getIntent() != null) {
            if (getIntent().hasExtra("wifiInfo")) {
                list = getIntent().getStringExtra("wifiInfo");
            }
            fromPenSet = getIntent().getBooleanExtra("fromPenSet", false);
            Log.d("wifi", "fromPenSet" + fromPenSet);
            // A list handed in by the launcher is shown at once, so the adapter is built early
            // here; the later initAdapter call then returns unchanged because the adapter already
            // exists.
            if (!TextUtils.isEmpty(list)) {
                initAdapter();
                handleWifiList(list);
            }
        }
        initAdapter();
        initViews();
        setupAddNetwork();
        // Registered last, after the views exist, because the receiver uses the refresh layout,
        // progress dialog and adapter.
        registerWifiReceiver();
    }

    private void setupAddNetwork() {
        addNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final LoginEditDialog loginDialog = new LoginEditDialog(WifiManagerActivity.this);
                loginDialog.create()
                        .setTitle("加入网络")
                        .setNegativeButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                wifiParams = new HashMap<>();
                                wifiParams.put("name", loginDialog.getUsername());
                                wifiParams.put("password", loginDialog.getPassword());
                                // A network added by hand is sent with type "3" and the entered
                                // name and password.
                                wifiParams.put("type", "3");
                                connectToPen();
                            }
                        })
                        .setPositiveButton("取消", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            }
                        })
                        .show();
            }
        });
    }

    private void initViews() {
        titleView = (BaseTitleView) findViewById(R.id.titlebar);
        wifiListView = (ListView) findViewById(R.id.wifiList);
        connectedWifiText = (TextView) findViewById(R.id.connectWifi);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        progressDialog = new ProgressHud(this, "正在设置Wi-Fi", R.drawable.uc_progressdialog_anim);
        addNetworkLayout = (LinearLayout) findViewById(R.id.ll_addnetwork);

        titleView.setTitle("点读笔WiFi");
        titleView.setRightText("刷新");
        titleView.setRightTextVisible(true);
        titleView.setRightTextListener(this);
        Log.d("wifi", "fromPenSet" + fromPenSet);
        // Coming from pen settings, the progress dialog shows at once and stays until the first
        // list broadcast dismisses it.
        if (fromPenSet) {
            Log.d("wifi", "fromPenSet" + fromPenSet);
            progressDialog.show();
            titleView.setLeftBackVisible(true);
            titleView.setLeftText("返回");
        } else {
            // In the setup flow the left button becomes a skip that opens MainActivity with the
            // same extras as onBackPressed and closes this screen.
            titleView.setLeftText("跳过");
            titleView.setLeftImgVisible(false);
            titleView.setLeftTextListener(new BaseTitleView.LeftClickListener() {
                @Override
                public void onLeftClick() {
                    Intent intent = new Intent(WifiManagerActivity.this, MainActivity.class);
                    intent.putExtra("isSkip", true);
                    intent.putExtra("isFromNet", "yes");
                    startActivity(intent);
                    finish();
                }
            });
        }
        // While the pen is connected, the header starts with the network name the adapter stored
        // the last time it bound a connected row.
        if (BluetoothManager.getInstance().isConnected) {
            connectedWifiText.setText("已连接到" + PrefsUtil.getString("wifiName", ""));
        }
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        wifiListView.setAdapter(adapter);
        wifiListView.setOnItemClickListener(this);
    }

    private void initAdapter() {
        // Built once, so handleWifiList and the list view always share the same adapter.
        if (adapter == null) {
            adapter = new LoadMoreAdapter(WifiManagerActivity.this, R.layout.wifilist_item) {
                @Override
                protected void bindViewHolder(AdapterViewHolder holder, Object model) {
                    final DDBWifiModel wifiModel = (DDBWifiModel) model;
                    final TextView wifiNameView = (TextView) holder.getView(R.id.wifiName);
                    final TextView saveView = (TextView) holder.getView(R.id.save);
                    ImageView connectedView = (ImageView) holder.getView(R.id.connected);
                    ImageView levelView = (ImageView) holder.getView(R.id.level);
                    final ImageView configView = (ImageView) holder.getView(R.id.iv_wifiConfig);
                    // The delete icon asks for confirmation, then sends removeSavedNet with the
                    // row's displayed name and swaps the icon for a loading animation.
                    configView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            HintPasswordDialog hintDialog = new HintPasswordDialog(WifiManagerActivity.this);
                            hintDialog.create()
                                    .setMessage("会停止自动连接网络,并且再次连接时重新需要输入密码")
                                    .setTitle("删除网络")
                                    .setPositiveButton("确定", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            SendRequestToPen.removeSavedNet(wifiNameView.getText().toString());
                                            Glide.with(AppLibApplication.getAppContext().getApplicationContext())
                                                    .load(R.drawable.loading_gif)
                                                    .asGif()
                                                    .into(configView);
                                        }
                                    }).show();
                        }
                    });

                    wifiNameView.setText(wifiModel.getName());
                    // Only saved networks ("1") show the saved label and the delete icon;
                    // INVISIBLE rather than GONE keeps the icon's space in the row.
                    if ("1".equals(wifiModel.getSave())) {
                        saveView.setVisibility(View.VISIBLE);
                        configView.setVisibility(View.VISIBLE);
                    } else {
                        saveView.setVisibility(View.GONE);
                        configView.setVisibility(View.INVISIBLE);
                    }
                    // Reset first because list rows are reused; a connected row also updates the
                    // header and stores its name under "wifiName" for the next launch.
                    connectedView.setVisibility(View.INVISIBLE);
                    if ("1".equals(wifiModel.getConnected())) {
                        connectedView.setVisibility(View.VISIBLE);
                        connectedWifiText.setText("已连接到" + wifiModel.getName());
                        PrefsUtil.putString("wifiName", wifiModel.getName());
                    }
                    if (!presenter.isSecureType(wifiModel.getType())) {
                        // The level is made negative whatever its stored sign: "-65" and "65" both
                        // give -65, which fails >= -50 but meets >= -70, so wifi_free_3 is chosen;
                        // -50 and above gives the 4 icon, and below -80 gives the 1 icon.
                        if (-Integer.valueOf(wifiModel.getLevel().replace("-", "")) >= -50) {
                            levelView.setImageResource(R.drawable.wifi_free_4);
                        } else if (-Integer.valueOf(wifiModel.getLevel().replace("-", "")) < -50 && -Integer.valueOf(wifiModel.getLevel().replace("-", "")) >= -70) {
                            levelView.setImageResource(R.drawable.wifi_free_3);
                        } else if (-Integer.valueOf(wifiModel.getLevel().replace("-", "")) < -70 && -Integer.valueOf(wifiModel.getLevel().replace("-", "")) >= -80) {
                            levelView.setImageResource(R.drawable.wifi_free_2);
                        } else {
                            levelView.setImageResource(R.drawable.wifi_free_1);
                        }
                    } else {
                        // The same thresholds choose from the pwd icon set for networks that
                        // isSecureType accepts.
                        if (-Integer.valueOf(wifiModel.getLevel().replace("-", "")) >= -50) {
                            levelView.setImageResource(R.drawable.wifi_pwd_4);
                        } else if (-Integer.valueOf(wifiModel.getLevel().replace("-", "")) < -50 && -Integer.valueOf(wifiModel.getLevel().replace("-", "")) >= -70) {
                            levelView.setImageResource(R.drawable.wifi_pwd_3);
                        } else if (-Integer.valueOf(wifiModel.getLevel().replace("-", "")) < -70 && -Integer.valueOf(wifiModel.getLevel().replace("-", "")) >= -80) {
                            levelView.setImageResource(R.drawable.wifi_pwd_2);
                        } else {
                            levelView.setImageResource(R.drawable.wifi_pwd_1);
                        }
                    }
                }
            };
        }
    }

    private void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalnorio.get_wifi_list_action");
        intentFilter.addAction("com.jalnorio.get_update_info_action");
        registerReceiver(wifiReceiver, intentFilter);
    }

    /**
     * Runs 15 seconds after a connect request and asks for the list again; handleWifiList judges
     * success from that answer.
     */
    private Runnable requestWifiTimeout = new Runnable() {
        @Override
        public void run() {
            SendRequestToPen.getWIFIList();
        }
    };
    private Handler handler = new Handler();

    public void connectToPen() {
        // Setting the flag first makes the next list answer count as the result of this request.
        waitingForResult = true;
        SendRequestToPen.setWIFI(wifiParams);
        progressDialog.show();
        handler.postDelayed(requestWifiTimeout, 15000);
    }

    private void handleWifiList(String list) {
        if (list != null) {
            try {
                JSONObject json = new JSONObject(list);
                JSONArray infoList = json.optJSONArray("data");
                // Old rows are dropped only when both lists are non-empty, so an empty "data"
                // array leaves the previous networks shown; a missing array throws and is caught
                // below.
                if (wifiList.size() > 0 && infoList.length() > 0) {
                    wifiList.clear();
                }
                for (int i = 0; i < infoList.length(); i++) {
                    DDBWifiModel model = new DDBWifiModel().modelWithData(infoList.optJSONObject(i));
                    wifiList.add(model);
                }
                // The adapter is refilled from the whole wifiList, so it always mirrors that
                // field.
                adapter.clear();
                adapter.addItems(wifiList);
                adapter.notifyDataSetChanged();
                // A second pass parses each entry again to find the network named in wifiParams,
                // acting only while waitingForResult is set.
                for (int i = 0; i < infoList.length(); i++) {
                    DDBWifiModel model = new DDBWifiModel().modelWithData(infoList.optJSONObject(i));
                    if (waitingForResult && wifiParams.get("name").equals(model.getName())) {
                        // Connected ("1") means success: a broadcast carries the name, an update
                        // check is requested, MainActivity opens unless fromPenSet, and this
                        // screen closes. Otherwise a failure toast is followed by a password
                        // prompt for that network.
                        if ("1".equals(model.getConnected())) {
                            ToastUtil.success("设置成功！");
                            Intent intent = new Intent("com.jalnorio.set_wifi_success_action");
                            intent.putExtra("wifiName", model.getName());
                            sendBroadcast(intent);
                            connectedWifiText.setText("已连接到" + model.getName());
                            SendRequestToPen.checkUpdate();
                            if (!fromPenSet) {
                                Intent mainIntent = new Intent(WifiManagerActivity.this, MainActivity.class);
                                mainIntent.putExtra("isSkip", true);
                                startActivity(mainIntent);
                            }
                            finish();

                        } else {
                            ToastUtil.error("设置失败！");
                            showPasswordDialog(model);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The prompt cannot be cancelled by back or outside taps; its cancel button does nothing
     * beyond closing.
     */
    private void showPasswordDialog(final DDBWifiModel model) {
        final HintPasswordDialog dialog = new HintPasswordDialog(WifiManagerActivity.this).create();
        dialog.setTitle(model.getName())
                .setCancelable(false)
                .setMessage("请输入密码")
                .setPasswordHint("密码")
                .setPositiveButton("连接", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String password = dialog.getPassword();
                        try {
                            // A new map replaces the old one, so no earlier password carries over.
                            wifiParams = new HashMap<>();
                            wifiParams.put("name", model.getName());
                            wifiParams.put("password", password);
                            wifiParams.put("type", model.getType());
                            Log.e(tag, " 让笔连接wifi " + model.getName());
                            connectToPen();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        }).show();
    }

    @Override
    public void bindPresenter(BaseBindable bindable) {
        // Replaces presenter with a fresh WifiSecurityPresenter for this activity; the bindable
        // passed in is not used.
        presenter = new WifiSecurityPresenter(this);
    }

    /**
     * 监听wifi列表的广播
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A list answer stops both busy indicators before it is parsed.
            if (action.equals("com.jalnorio.get_wifi_list_action")) {
                refreshLayout.setRefreshing(false);
                progressDialog.dismiss();
                String wifiList = intent.getStringExtra("wifiInfo");
                handleWifiList(wifiList);
                adapter.notifyDataSetChanged();
            } else if (action.equals("com.jalnorio.get_update_info_action")) {
                String updateInfo = intent.getStringExtra("updateInfo");
                try {
                    JSONObject json = new JSONObject(updateInfo);
                    JSONObject info = json.optJSONObject("data");
                    // "system" is checked before "app", so when both flags are "1" only the system
                    // upgrade is offered.
                    if ("1".equals(info.optString("system"))) {
                        showUpgradeDialog("system", "发现小智笔新系统");
                    } else if ("1".equals(info.optString("app"))) {
                        showUpgradeDialog("app", "发现小智笔新版本");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added by registerWifiReceiver and closes the progress dialog so
        // it does not outlive the window.
        unregisterReceiver(wifiReceiver);
        progressDialog.dismiss();
    }

    @Override
    public void onRefresh() {
        // Clearing the flag makes the requested list a plain refresh, not a connection result; the
        // answer arrives through wifiReceiver.
        waitingForResult = false;
        SendRequestToPen.getWIFIList();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DDBWifiModel model = (DDBWifiModel) parent.getAdapter().getItem(position);
        // Saved networks and those of type "1" connect without a password prompt, so the params
        // then carry no password.
        if ("1".equals(model.getSave()) || "1".equals(model.getType())) {
            wifiParams = new HashMap<>();
            wifiParams.put("name", model.getName());
            wifiParams.put("type", model.getType());
            connectToPen();
        } else {
            showPasswordDialog(model);
        }
    }

    @Override
    public void onRightClick() {
        // Works like onRefresh but through refreshWIFI, with the progress dialog shown until the
        // list broadcast arrives.
        waitingForResult = false;
        SendRequestToPen.refreshWIFI();
        progressDialog.show();
    }

    @Override
    public void onBackPressed() {
        // In the setup flow, back acts like the skip button and opens MainActivity with isSkip and
        // isFromNet.
        super.onBackPressed();
        if (!fromPenSet) {
            Intent intent = new Intent(WifiManagerActivity.this, MainActivity.class);
            intent.putExtra("isSkip", true);
            intent.putExtra("isFromNet", "yes");
            startActivity(intent);
            finish();
        }
    }

}
