/*
 * Shows bluetooth boxes in a two-group expandable list, bonded boxes and found boxes, and lets the
 * user connect to one. The presenter only sends requests. Results come back as broadcasts, and the
 * receiver registered in onCreate parses their JSON into the two map lists the adapter reads. A
 * bonded-list broadcast clears both lists, refills the bonded one and starts discovery; each later
 * found broadcast adds new boxes. Tapping a row stores its name in selectedName, and
 * onDeviceSelected then shows a toast, a switch dialog or a connect dialog, depending on which
 * bonded box is marked connected.
 */
package com.mp.phone.module.logic.bluebox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.ui.adapter.DeviceListAdapter;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.PasswordDialog;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 盒子绑定界面
 */
public class BlueBoxActivity extends BaseActivity {

    /**
     * Set through setPresenter in onCreate; every request to the box goes through it.
     */
    private BlueBoxPresenter presenter;
    /**
     * Shown on open, on pull-to-refresh and after a connection is confirmed; only the receiver
     * dismisses it, when either broadcast arrives.
     */
    private ProgressHud loadingDialog;
    private SwipeRefreshLayout refreshLayout;
    private BaseTitleView titleBar;
    private ExpandableListView deviceList;
    private DeviceListAdapter deviceAdapter;

    /**
     * Static, so its entries outlive this activity instance and are shared by every instance. Each
     * map holds "name" and "connected", where "1" means connected. It is rebuilt from scratch on
     * each bonded broadcast.
     */
    private static ArrayList<Map<String, String>> bondedDevices = new ArrayList<>(); // 已绑定列表
    /**
     * Cleared on each bonded broadcast, then appended to by found broadcasts, skipping entries
     * equal to one already present.
     */
    private ArrayList<Map<String, String>> foundDevices = new ArrayList<>(); // 可用设备列表

    /**
     * Set only as a side effect of isDeviceConnected, to the first bonded box marked connected.
     */
    private String connectedName;
    /**
     * Name of the last tapped row; the confirm buttons of both dialogs send it.
     */
    private String selectedName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_blue_box);
        setPresenter(new BlueBoxPresenter(this));
        initViews();
        // The receiver is registered before the bonded list is requested so the reply cannot be
        // missed. The adapter is built on the next line, and that still comes before any
        // onReceive, because both run on the main thread and onCreate finishes first.
        registerBoxReceiver();
        presenter.loadBondedList();
        initDeviceList();
    }

    @Override
    public void setPresenter(BaseBindable presenter) {
        this.presenter = (BlueBoxPresenter) presenter;
    }

    private void initViews() {
        loadingDialog = new ProgressHud(this, "", 0);
        loadingDialog.show();
        titleBar = (BaseTitleView) findViewById(R.id.titlebar);
        deviceList = (ExpandableListView) findViewById(R.id.el_bluedevice);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadingDialog.show();
                // The swipe spinner is stopped at once, and the loading dialog shows progress
                // until the bonded broadcast dismisses it.
                refreshLayout.setRefreshing(false);
                presenter.loadBondedList();
            }
        });
    }

    private void initDeviceList() {
        titleBar.setTitle("蓝牙设备");
        // The adapter keeps references to both lists, so the receiver changes them in place and
        // calls notifyDataSetChanged instead of passing new lists.
        deviceAdapter = new DeviceListAdapter(this, bondedDevices, foundDevices);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setGroupIndicator(null);
        int count = deviceList.getCount();
        // Opens each group so both lists are visible from the start.
        for (int i = 0; i < count; i++) {
            deviceList.expandGroup(i);
        }
        deviceList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // Group 0 is read as the bonded list and group 1 as the found list, the order in
                // which the lists are handed to the adapter.
                if (groupPosition == 0) {
                    selectedName = bondedDevices.get(childPosition).get("name");
                } else if (groupPosition == 1) {
                    selectedName = foundDevices.get(childPosition).get("name");
                }
                onDeviceSelected();
                return true;
            }
        });
    }

    /**
     * 当选择一个盒子时,判断是否已连接其他盒子
     */
    private void onDeviceSelected() {
        // Three outcomes. If bonded box "A" is marked connected, tapping "A" gives a toast and
        // tapping "B" opens the switch dialog. If no bonded box is marked "1", the connect dialog
        // opens. selectedName is non-null here because rows are only added with a non-empty name.
        if (isDeviceConnected()) {
            if (selectedName.equals(connectedName)) {
                ToastUtil.showInfo("当前设备已连接，无需重连。");
            } else {
                showSwitchDialog();
            }
        } else {
            showConnectDialog();
        }
    }

    /**
     * 判断是否已连接其他盒子
     */
    private boolean isDeviceConnected() {
        // Only the bonded list is checked, and the loop stops at the first "1", so the earlier of
        // two marked boxes wins. When none matches, connectedName keeps its previous value.
        for (Map<String, String> map : bondedDevices) {
            if ("1".equals(map.get("connected"))) {
                connectedName = map.get("name");
                return true;
            }
        }
        return false;
    }

    /**
     * Confirm sends selectedName through the presenter and shows the loading dialog, which stays
     * up until the next broadcast arrives. Cancel has an empty handler.
     */
    private void showConnectDialog() {
        new PasswordDialog(this).create()
                .setTitleStyle("确定连接此设备吗", Color.BLACK, getResources().getDimension(R.dimen.text_7_size))
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.connectBox(selectedName);
                        loadingDialog.show();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * Same flow as showConnectDialog with another title; the presenter receives only the new name,
     * with no separate disconnect request.
     */
    private void showSwitchDialog() {
        new PasswordDialog(this).create()
                .setTitleStyle("确定更换设备吗", Color.BLACK, getResources().getDimension(R.dimen.text_7_size))
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        presenter.connectBox(selectedName);
                        loadingDialog.show();
                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    private void registerBoxReceiver() {
        // These two actions match the cases in boxReceiver's switch, so a new action needs an
        // addAction here and a case there.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalnorio.ddb.box_found_action");
        filter.addAction("com.jalnorio.ddb.box_bonded_action");
        registerReceiver(boxReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // boxReceiver is assigned at construction and never reassigned, so this unregisters the
        // receiver that onCreate registered.
        if (boxReceiver != null) {
            unregisterReceiver(boxReceiver);
        }
    }

    private BroadcastReceiver boxReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                // 收到可连接设备
                case "com.jalnorio.ddb.box_found_action":
                    loadingDialog.dismiss();
                    try {
                        // The "boxdevice" extra must be a JSON object whose "data" array holds
                        // items with "name" and "connected". A missing array is ignored; invalid
                        // JSON is logged and the broadcast adds nothing.
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("boxdevice"));
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.optJSONObject(i);
                                Map<String, String> device = new HashMap<String, String>();
                                // Items with an empty name or a name containing "MPEN" are
                                // skipped, so those devices never appear in either group.
                                if (!TextUtils.isEmpty(item.optString("name"))){
                                    if (!item.optString("name").contains("MPEN")){
                                        device.put("connected", item.optString("connected"));
                                        device.put("name", item.optString("name"));
                                        // HashMap equality compares all entries, so an entry is a
                                        // duplicate only if name and connected both match; the
                                        // same name with another connected value is added again.
                                        if (!foundDevices.contains(device)) {
                                            foundDevices.add(device);
                                        }
                                        // Runs once per accepted item, so each new box shows up
                                        // immediately with its group open.
                                        deviceAdapter.notifyDataSetChanged();
                                        expandAllGroups();
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // 收到已绑定设备
                case "com.jalnorio.ddb.box_bonded_action":
                    // Discovery starts before the lists are cleared. The found broadcasts it
                    // triggers are handled later on the main thread, after this case has rebuilt
                    // the bonded list.
                    presenter.startSearch();
                    // Emptying both lists makes a refresh show only the latest bonded set plus
                    // fresh search results.
                    foundDevices.clear();
                    bondedDevices.clear();
                    loadingDialog.dismiss();
                    try {
                        JSONObject jsonObject = new JSONObject(intent.getStringExtra("bondDevice"));
                        JSONArray jsonArray = jsonObject.optJSONArray("data");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject item = jsonArray.optJSONObject(i);
                                Map<String, String> device = new HashMap<String, String>();
                                if (!TextUtils.isEmpty(item.optString("name"))){
                                    if (!item.optString("name").contains("MPEN")){
                                        device.put("connected", item.optString("connected"));
                                        device.put("name", item.optString("name"));
                                        bondedDevices.add(device);
                                    }
                                }
                            }
                        }
                        // Unlike the found case, the adapter is notified once, after the whole
                        // array is read.
                        deviceAdapter.notifyDataSetChanged();
                        expandAllGroups();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Expands every group. Called after each list change so the groups stay open.
     */
    private void expandAllGroups() {
        // Uses the adapter's group count, because the list's own getCount also counts child rows
        // once groups are open.
        int count = deviceList.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < count; i++) {
            deviceList.expandGroup(i);
        }
    }
}
