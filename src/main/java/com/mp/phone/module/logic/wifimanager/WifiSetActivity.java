/*
 * Lets the user choose or type the Wi-Fi network the pen should join, then sends the name, the
 * password and, for a picked network, its type to the pen over Bluetooth. On start it shows a
 * searching dialog, asks the pen for its Wi-Fi list and arms a 10-second repeating retry. The
 * broadcast receiver turns each list reply into adapter rows and opens a drop-down popup under the
 * name row; a pick there fills selectedWifi. Submitting checks the inputs and hands off to
 * WifiSetStateActivity, which waits for the outcome. The fromPenSet extra decides whether back and
 * the title's left button return to the caller or open InitSuccessActivity.
 */
package com.mp.phone.module.logic.wifimanager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.module.base.ActivityStack;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.bluetooth.BluetoothManager;
import com.mp.phone.module.base.bluetooth.SendRequestToPen;
import com.mp.phone.module.base.ui.adapter.AdapterViewHolder;
import com.mp.phone.module.base.ui.adapter.LoadMoreAdapter;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.logic.bean.WifiManager;
import com.mp.sharedandroid.bluetooth.common.DDBWifiModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiSetActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code matched in onActivityResult to re-check GPS and show the list popup.
     */
    private final int requestCode = 1;
    private BaseTitleView titleBar;
    private ProgressHud loadingDialog;
    private RelativeLayout wifiNameLayout;
    private EditText wifiNameEdit;
    private EditText wifiPwdEdit;
    private TextView submitButton;
    private TextView inputButton;
    private PopupWindow popupWindow;
    private LoadMoreAdapter wifiAdapter;
    /**
     * Backing list for the popup. parseWifiList refills it, and a tap on the name row checks
     * whether it is empty to choose between asking the pen again and showing the popup.
     */
    private List<DDBWifiModel> wifiList = new ArrayList<DDBWifiModel>();
    private WifiPresenter presenter;
    /**
     * True when started from the pen settings flow. Otherwise the activity clears the activity
     * stack on start and sends back navigation to InitSuccessActivity.
     */
    private boolean fromPenSet;
    /**
     * Main-thread handler used by the retry timer; removeCallbacksAndMessages(null) on it cancels
     * every pending retry at once.
     */
    private Handler handler = new Handler();
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any list reply stops the retry timer. A reply that does not parse is told as such,
            // and a tap on the name row asks again. The dialog is dismissed either way.
            if ("com.jalnorio.get_wifi_list_action".equals(action)) {
                handler.removeCallbacksAndMessages(null);
                String wifiListJson = intent.getStringExtra("wifiInfo");
                Log.e("ToT", wifiListJson);
                parseWifiList(wifiListJson);
                loadingDialog.dismiss();
            } else if ("com.jalnorio.app.connect_state_change_action".equals(action)) {
                boolean isConnect = intent.getBooleanExtra("connect", false);
                // On a reconnect while the searching dialog is still up, the list is asked for
                // again and the 10-second retry timer restarts from zero, so the earlier pending
                // retry does not fire early.
                if (isConnect && loadingDialog.isShowing()) {
                    presenter.requestWifiList();
                    handler.removeCallbacksAndMessages(null);
                    handler.postDelayed(timeoutRunnable, 10000);
                }
            }
        }
    };
    /**
     * Retry timer, first posted in onCreate with a 10-second delay and then reposting itself every
     * 10 seconds until a list reply or onDestroy clears the handler. Its firstRun flag lives in
     * this single instance, so only its very first firing in the activity's life re-asks silently;
     * each later firing dismisses the dialog and shows a failure toast before asking again.
     * Example: with no reply at all there is a silent retry at 10 s, then toasts at 20 s, 30 s and
     * so on.
     */
    private Runnable timeoutRunnable = new Runnable() {
        boolean firstRun = true;

        @Override
        public void run() {
            if (firstRun) {
                firstRun = false;
            } else {
                loadingDialog.dismiss();
                com.mp.phone.module.base.ui.view.toast.ToastUtil.showToast("获取Wi-Fi列表失败！");
            }
            presenter.requestWifiList();
            handler.postDelayed(timeoutRunnable, 10000);
        }
    };

    /**
     * 所选的wifi实例
     */
    private DDBWifiModel selectedWifi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_wifi_set);
        setPresenter(new WifiPresenter(this));
        fromPenSet = getIntent().getBooleanExtra("fromPenSet", false);
        // Outside the pen settings flow, every activity in the stack is finished first, so this
        // screen starts a fresh stack.
        if (!fromPenSet) {
            ActivityStack.getInstance().finishAll();
        }
        ActivityStack.getInstance().addActivity(this);
        // The views and the adapter must exist before the dialog is shown and before any list
        // reply reaches parseWifiList.
        initViews();
        setupViews();
        initAdapter();
        loadingDialog.show();
        presenter.requestWifiList();
        handler.postDelayed(timeoutRunnable, 10000);
        registerWifiReceiver();
    }

    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalnorio.get_wifi_list_action");
        filter.addAction("com.jalnorio.app.connect_state_change_action");
        // From Android 13 (TIRAMISU) an export flag is passed; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out of this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wifiReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wifiReceiver, filter);
        }
    }

    /**
     * The cast expects a WifiPresenter; any other BaseBindable throws ClassCastException.
     */
    public void setPresenter(BaseBindable presenter) {
        this.presenter = (WifiPresenter) presenter;
    }

    private void initViews() {
        loadingDialog = new ProgressHud(this, "正在搜索Wi-Fi", R.drawable.uc_progressdialog_anim);
        titleBar = (BaseTitleView) findViewById(R.id.titleBar);
        wifiNameLayout = (RelativeLayout) findViewById(R.id.rl_wifi_name);
        wifiNameEdit = (EditText) findViewById(R.id.tv_wifi_name);
        wifiPwdEdit = (EditText) findViewById(R.id.et_wifi_pwd);
        submitButton = (TextView) findViewById(R.id.tv_submit);
        inputButton = (TextView) findViewById(R.id.tv_input);
    }

    private void setupViews() {
        titleBar.setTopbarBackgroundColor(Color.TRANSPARENT);
        titleBar.setTitle("智能笔Wi-Fi");
        titleBar.setLeftText("");
        wifiNameLayout.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        wifiNameEdit.setOnClickListener(this);
        inputButton.setOnClickListener(this);
        titleBar.setLeftTextListener(new BaseTitleView.LeftClickListener() {
            @Override
            public void onLeftClick() {
                // Same routing as onBackPressed: the pen settings flow just closes, and the
                // first-setup flow goes on to InitSuccessActivity.
                if (fromPenSet) {
                    finish();
                } else {
                    Intent intent = new Intent(WifiSetActivity.this, InitSuccessActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_wifi_name:
            case R.id.tv_wifi_name:
                // In typed mode the name field is focusable and acts as a plain text field, so
                // taps on it must not open the picker.
                if (R.id.tv_wifi_name == v.getId()) {
                    if (wifiNameEdit.isFocusable()) {
                        return;
                    }
                }
                hideSoftKeyboard();
                if (wifiList.isEmpty()) {//如果wifi列表为空则发命令获取，并显示等待框
                    // Unlike onCreate, this path posts no retry timer; the dialog closes when a
                    // list reply arrives.
                    loadingDialog.show();
                    presenter.requestWifiList();
                } else {
                    // The popup is posted 50 ms later, after the request to hide the soft keyboard
                    // has been made.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showWifiPopup();
                        }
                    }, 50);
                }
                break;
            case R.id.tv_submit:
                submitWifi();
                break;
            case R.id.tv_input:
                // Switches to typed mode. submitWifi and onClick test whether the field is
                // focusable to tell typed names from picked ones. Clearing the text drops any name
                // picked earlier.
                wifiNameEdit.setFocusable(true);
                wifiNameEdit.setFocusableInTouchMode(true);
                wifiNameEdit.setText("");
                wifiNameEdit.setHint("请输入Wi-Fi名");
                wifiNameEdit.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(wifiNameEdit, 0);
                break;
        }
    }

    private void showWifiPopup() {
        // Built once and then reused. Its size is taken from wifiNameLayout at first build (the
        // row's width, six row heights). Because it shares wifiAdapter, later list refreshes show
        // without a rebuild.
        if (popupWindow == null) {
            View popView = View.inflate(this, R.layout.module_pop_list, null);
            ListView listView = (ListView) popView.findViewById(R.id.lv_pop_list);
            listView.setAdapter(wifiAdapter);
            popupWindow = new PopupWindow(popView,
                    wifiNameLayout.getWidth(), wifiNameLayout.getHeight() * 6, true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Picking sets selectedWifi, whose type submitWifi uses for the password check
                    // and the request, and copies its name into the field without changing whether
                    // the field is focusable.
                    selectedWifi = (DDBWifiModel) wifiAdapter.getItems().get(position);
                    wifiNameEdit.setText(selectedWifi.getName());
                    popupWindow.dismiss();
                }
            });
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // A background drawable, together with focusable and outside-touchable, lets a touch
            // outside the popup dismiss it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popupWindow.update();
        }
        popupWindow.showAsDropDown(wifiNameLayout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for requestCode 1 are handled, and the popup opens only if the GPS provider
        // is now on.
        if (requestCode == this.requestCode) {
            //重新判断GPS是否可用，决定是否显示Wi-Fi列表
            if (presenter.isGpsEnabled()) {
                showWifiPopup();
            }
        }
    }

    private void initAdapter() {
        wifiAdapter = new LoadMoreAdapter(this, R.layout.wifilist_item) {
            @Override
            protected void bindViewHolder(AdapterViewHolder holder, Object data) {
                DDBWifiModel wifiModel = (DDBWifiModel) data;
                TextView wifiNameField = (TextView) holder.getView(R.id.wifiName);
                TextView savePwd = (TextView) holder.getView(R.id.save);
                ImageView connectState = (ImageView) holder.getView(R.id.connected);
                ImageView levelIcon = (ImageView) holder.getView(R.id.level);
                ImageView wifiConfig = (ImageView) holder.getView(R.id.iv_wifiConfig);

                //关于名称
                String name = wifiModel.getName();
                wifiNameField.setText(TextUtils.isEmpty(name) ? "未命名" : name);
                // Secured and open networks use separate icon sets with the same bands. Every '-'
                // is removed from the level text, which is then parsed and negated, so "-65" and
                // "65" both become -65. The bands are: -50 or higher is 4, -51 to -70 is 3, -71 to
                // -80 is 2, and anything lower is 1. Text that is not a number makes
                // Integer.valueOf throw NumberFormatException.
                if (!presenter.isSecureType(wifiModel.getType())) {
                    //非加密类型，按信号强度显示图标
                    if (-(Integer.valueOf(wifiModel.getLevel().replace("-", ""))) >= -50) {
                        levelIcon.setImageResource(R.drawable.wifi_free_4);
                    } else if (-(Integer.valueOf(wifiModel.getLevel().replace("-", ""))) < -50
                            && -(Integer.valueOf(wifiModel.getLevel().replace("-", ""))) >= -70) {
                        levelIcon.setImageResource(R.drawable.wifi_free_3);
                    } else if (-(Integer.valueOf(wifiModel.getLevel().replace("-", ""))) < -70
                            && -(Integer.valueOf(wifiModel.getLevel().replace("-", ""))) >= -80) {
                        levelIcon.setImageResource(R.drawable.wifi_free_2);
                    } else {
                        levelIcon.setImageResource(R.drawable.wifi_free_1);
                    }
                } else {//设置加密Wi-Fi的图标
                    if (-(Integer.valueOf(wifiModel.getLevel().replace("-", ""))) >= -50) {
                        levelIcon.setImageResource(R.drawable.wifi_pwd_4);
                    } else if (-(Integer.valueOf(wifiModel.getLevel().replace("-", ""))) < -50
                            && -(Integer.valueOf(wifiModel.getLevel().replace("-", ""))) >= -70) {
                        levelIcon.setImageResource(R.drawable.wifi_pwd_3);
                    } else if (-(Integer.valueOf(wifiModel.getLevel().replace("-", ""))) < -70
                            && -(Integer.valueOf(wifiModel.getLevel().replace("-", ""))) >= -80) {
                        levelIcon.setImageResource(R.drawable.wifi_pwd_2);
                    } else {
                        levelIcon.setImageResource(R.drawable.wifi_pwd_1);
                    }
                }
            }
        };
    }

    private void submitWifi() {
        // Checks run in this order: an empty name; then typed mode, which sends the typed name and
        // password with no type; then, for a picked network, a password when its type is secured,
        // and the Bluetooth link.
        if (TextUtils.isEmpty(wifiNameEdit.getText())) {
            com.mp.phone.module.base.ui.view.toast.ToastUtil.showToast("请先选择要连接的网络");
        } else if (wifiNameEdit.isFocusable()) {
            connectTypedWifi();
        } else {
            if (presenter.isSecureType(selectedWifi.getType())
                    && TextUtils.isEmpty(wifiPwdEdit.getText())) {
                com.mp.phone.module.base.ui.view.toast.ToastUtil.showToast("请输入该网络的密码");
            } else {
                if (!BluetoothManager.isConnected) {
                    com.mp.phone.module.base.ui.view.toast.ToastUtil.showToast("蓝牙连接已断开！请检查蓝牙连接情况后再试。");
                    return;
                }
                // The request carries the picked network's own name, not the field text, together
                // with its type.
                connectWifi(selectedWifi.getName(), wifiPwdEdit.getText().toString(), selectedWifi.getType());
            }
        }
    }

    private void connectTypedWifi() {
        connectWifi(wifiNameEdit.getText().toString(), wifiPwdEdit.getText().toString(), null);
    }

    private void connectWifi(String name, String pwd, String type) {
        // Keys sent to the pen are name, password (which may be empty), and type only when one is
        // given. A null or empty type leaves that key out, as in typed mode.
        HashMap<String, Object> wifiMap = new HashMap<String, Object>();
        wifiMap.put("name", name);
        wifiMap.put("password", pwd);
        if (!TextUtils.isEmpty(type)) {
            wifiMap.put("type", type);
        }
        WifiManager wifiManager = new WifiManager();
        wifiManager.setSetWifiMap(wifiMap);
        wifiManager.setSetWifi(true);
        // Only the request is sent here; WifiSetStateActivity judges success and receives the name
        // to look for.
        SendRequestToPen.setWIFI(wifiManager.getSetWifiMap());

        Intent intent = new Intent(WifiSetActivity.this, WifiSetStateActivity.class);
        intent.putExtra("fromPenSet", fromPenSet);
        intent.putExtra("name", name);
        startActivity(intent);
        // In the pen settings flow this screen closes behind the status screen; in first setup it
        // stays in the stack.
        if (fromPenSet) {
            finish();
        }
    }


    @Override
    public void onBackPressed() {
        if (fromPenSet) {
            super.onBackPressed();
        } else {
            Intent intent = new Intent(WifiSetActivity.this, InitSuccessActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering the receiver and clearing the handler keep list replies and pending
        // retries from reaching the dialog after destruction.
        unregisterReceiver(wifiReceiver);
        handler.removeCallbacksAndMessages(null);
    }

    private boolean parseWifiList(String wifiListJson) {
        boolean result = false;
        // Null or empty text, a reply with no "data" array and text that is not JSON all end in
        // the same no-Wi-Fi toast and a false result, and wifiList stays as it was.
        if (TextUtils.isEmpty(wifiListJson)) {
            com.mp.phone.module.base.ui.view.toast.ToastUtil.showToast("暂无可用Wi-Fi");
        } else {
            try {
                JSONObject object = new JSONObject(wifiListJson);
                JSONArray array = object.optJSONArray("data");
                if (array == null) {
                    com.mp.phone.module.base.ui.view.toast.ToastUtil.showToast("暂无可用Wi-Fi");
                } else {//用于更新Wi-Fi列表
                    // The old list is cleared only when the new array has entries, so {"data":[]}
                    // keeps the previous networks and still reopens the popup with them.
                    if (array.length() > 0) {
                        wifiList.clear();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        DDBWifiModel wifiModel = new DDBWifiModel();
                        wifiModel = wifiModel.modelWithData(array.optJSONObject(i));
                        wifiList.add(wifiModel);

                    }
                    wifiAdapter.clear();
                    wifiAdapter.addItems(wifiList);
                    // The popup opens on every successful parse, including replies to retries and
                    // to reconnects.
                    showWifiPopup();
                    result = true;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                com.mp.phone.module.base.ui.view.toast.ToastUtil.showToast("暂无可用Wi-Fi");
            }
        }
        return result;
    }

}
