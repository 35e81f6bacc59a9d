/*
 * Shows the bound reading pen's status (connection, battery, storage, nickname, Wi-Fi, voice) and
 * a settings menu, reading that state through MyPenPresenter, which pulls it from stored
 * preferences. refreshView redraws everything on start and whenever PenReceiver gets a
 * connection-error or pen-info broadcast. A main-thread Handler re-reads the local cache size
 * every 10 seconds and hides the progress dialog after a pen update check. Pen-related menu rows
 * need a bound and connected pen before they open anything. The pen update check is a request sent
 * to the pen whose answer comes back as a broadcast, and it is matched to the click by the
 * waitingForUpdate flag.
 */
package com.mp.phone.module.logic.mypen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.phone.R;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.bluetooth.BluetoothManager;
import com.mp.phone.module.base.ui.view.ActionDialogBuilder;
import com.mp.phone.module.base.ui.view.HintPasswordDialog;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.UpdateDialog;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.about.AboutUSActivity;
import com.mp.phone.module.logic.bean.PenShowInfo;
import com.mp.phone.module.logic.bindpen.InitPenActivity;
import com.mp.phone.module.logic.bluebox.BlueBoxActivity;
import com.mp.phone.module.logic.downloadManager.DownloadManagerActivity;
import com.mp.phone.module.logic.help.BridgeWebActivity;
import com.mp.phone.module.logic.help.WebActivity;
import com.mp.phone.module.logic.main.MainActivity;
import com.mp.phone.module.logic.myorder.MyOrderActivity;
import com.mp.phone.module.logic.penset.PenSetActivity;
import com.mp.phone.module.logic.penset.SetScreenNameActivity;
import com.mp.phone.module.logic.usemanual.ReadPDFActivity;
import com.mp.phone.module.logic.wifimanager.WifiSetActivity;
import com.mp.shared.common.UpdateResultModel;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.util.AppInfo;
import com.mp.sharedandroid.util.DeviceBindUtil;
import com.mp.sharedandroid.util.PrefsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPenFragment extends Fragment implements View.OnClickListener {
    private MyPenPresenter presenter;
    protected View rootView;
    protected ImageView headImage;
    protected TextView connectText;
    protected TextView batteryText;
    protected TextView capacityText;
    protected ProgressBar batteryBar;
    protected ProgressBar capacityBar;
    protected RelativeLayout screenNameLayout;
    protected RelativeLayout wifiLayout;
    protected RelativeLayout cacheLayout;
    protected RelativeLayout updateLayout;
    protected RelativeLayout voiceLayout;
    protected RelativeLayout extendLayout;
    protected RelativeLayout moreLayout;
    protected RelativeLayout checkUpdateLayout;
    protected RelativeLayout clearCacheLayout;
    protected RelativeLayout faqLayout;
    protected RelativeLayout manualLayout;
    protected RelativeLayout feedbackLayout;
    protected RelativeLayout phoneLayout;
    protected RelativeLayout orderLayout;
    protected RelativeLayout aboutLayout;
    protected TextView screenNameText;
    protected TextView wifiText;
    protected TextView useCapacityText;
    protected TextView voiceTypeText;
    protected TextView cacheText;

    /**
     * Handler message codes; the periodic cache refresh and the delayed dialog dismissal share the
     * one handler.
     */
    private final int MSG_REFRESH_CACHE = 0;
    private final int MSG_DISMISS_DIALOG = 2;

    protected ProgressHud progressDialog;

    /**
     * True between onStart and onStop; the update broadcast only shows its result toast while this
     * is set.
     */
    private boolean resumed = false;
    /**
     * Set when the pen update row is tapped and cleared by the first update broadcast handled
     * after it, so only one result toast follows each tap.
     */
    private boolean waitingForUpdate = false;

    private PenReceiver receiver = new PenReceiver();

    /**
     * Bound to the main looper, so handleMessage can touch views directly.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_CACHE:
                    try {
                        // getCacheSize can return null or throw, so a failed read never stops the
                        // rescheduling below.
                        cacheText.setText(presenter.getCacheSize());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // refresh the cache size periodically
                    sendEmptyMessageDelayed(MSG_REFRESH_CACHE, 10000);
                    break;
                case MSG_DISMISS_DIALOG:
                    // Fallback dismissal, posted 6 s after a pen update check in case no update
                    // broadcast arrives to hide the dialog.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A new presenter is built on every view creation, even when the cached rootView is reused
        // below.
        setPresenter(new MyPenPresenter(getActivity()));
        Log.d("MyPenFragment", "onCreateView: **************************** ");
        // The inflated view is kept in a field and reused; views, the cache timer and the receiver
        // are set up only on the first inflation, so the receiver is registered once per fragment
        // instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.mypen, container, false);
            initViews();
            handler.sendEmptyMessageDelayed(MSG_REFRESH_CACHE, 10000);
            registerReceivers();
        } else {
            // A reused rootView may still be attached to its old container; clearing that parent's
            // children lets it be returned and attached again without an exception.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeAllViewsInLayout();
            }
        }
        return rootView;
    }

    private void initViews() {
        headImage = (ImageView) rootView.findViewById(R.id.iv_right_head);
        connectText = (TextView) rootView.findViewById(R.id.tv_connect);
        batteryText = (TextView) rootView.findViewById(R.id.tv_battery);
        capacityText = (TextView) rootView.findViewById(R.id.tv_capacity);
        batteryBar = (ProgressBar) rootView.findViewById(R.id.pb_battery);
        capacityBar = (ProgressBar) rootView.findViewById(R.id.pb_capacity);
        screenNameLayout = (RelativeLayout) rootView.findViewById(R.id.rl_screenName);
        wifiLayout = (RelativeLayout) rootView.findViewById(R.id.rl_wifi);
        cacheLayout = (RelativeLayout) rootView.findViewById(R.id.rl_cache);
        updateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_update);
        voiceLayout = (RelativeLayout) rootView.findViewById(R.id.rl_voice);
        extendLayout = (RelativeLayout) rootView.findViewById(R.id.rl_extend);
        moreLayout = (RelativeLayout) rootView.findViewById(R.id.rl_more);
        checkUpdateLayout = (RelativeLayout) rootView.findViewById(R.id.rl_checkUpdate);
        clearCacheLayout = (RelativeLayout) rootView.findViewById(R.id.rl_clearCache);
        faqLayout = (RelativeLayout) rootView.findViewById(R.id.rl_FAQ);
        manualLayout = (RelativeLayout) rootView.findViewById(R.id.rl_use_manual);
        feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.rl_feedback);
        phoneLayout = (RelativeLayout) rootView.findViewById(R.id.rl_phone);
        orderLayout = (RelativeLayout) rootView.findViewById(R.id.rl_order);
        screenNameText = (TextView) rootView.findViewById(R.id.tv_screenName);
        wifiText = (TextView) rootView.findViewById(R.id.tv_wifi);
        useCapacityText = (TextView) rootView.findViewById(R.id.tv_useCapacity);
        voiceTypeText = (TextView) rootView.findViewById(R.id.tv_voiceType);
        cacheText = (TextView) rootView.findViewById(R.id.tv_cache);
        // Shared progress dialog for the update checks; the cache clear flow later replaces it
        // with an animated one.
        progressDialog = new ProgressHud(getActivity(), "", 0);
        aboutLayout = (RelativeLayout) rootView.findViewById(R.id.rl_about);

        headImage.setOnClickListener(this);
        screenNameLayout.setOnClickListener(this);
        wifiLayout.setOnClickListener(this);
        cacheLayout.setOnClickListener(this);
        updateLayout.setOnClickListener(this);
        voiceLayout.setOnClickListener(this);
        extendLayout.setOnClickListener(this);
        moreLayout.setOnClickListener(this);
        checkUpdateLayout.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        faqLayout.setOnClickListener(this);
        manualLayout.setOnClickListener(this);
        feedbackLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);

        refreshView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(" MyPenFragment ", "onStart: " + BluetoothManager.isConnected);
        // Re-reads stored pen state each time the fragment becomes visible, since changes made in
        // other screens only reach the preferences.
        refreshView();
        resumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        resumed = false;
    }

    /**
     * Fills the status views from stored pen info when connected, or resets them to empty or zero
     * values when not, then always refreshes capacity and cache size.
     */
    public void refreshView() {
        if (BluetoothManager.isConnected) {
            connectText.setText("已连接");
            PenShowInfo penShowInfo = presenter.getPenShowInfo();
            screenNameText.setText(penShowInfo.nickName);
            wifiText.setText(penShowInfo.wifiName);
            String level = penShowInfo.batteryLevel;
            // The stored level may carry a percent sign; for example "85%" becomes "85", shown as
            // text and set as the bar's progress of 85.
            level = level.replace("%", "");
            batteryText.setText(level);
            // An empty level is shown as empty text and leaves the bar unchanged; a non-numeric
            // level would throw in Integer.valueOf.
            if (!TextUtils.isEmpty(level)) {
                batteryBar.setProgress(Integer.valueOf(level));
            }
            voiceTypeText.setText(DeviceBindUtil.voiceNameOfType(penShowInfo.voiceType));
        } else {
            connectText.setText("未连接");
            batteryText.setText("0");
            batteryBar.setProgress(0);
            screenNameText.setText("");
            wifiText.setText("");
            voiceTypeText.setText("");
        }
        refreshCapacity();
        refreshCache();
    }

    /**
     * Parses the stored total and free space strings, which hold a number before "G", to draw the
     * free-space bar and the used amount in GB.
     */
    private void refreshCapacity() {
        if (BluetoothManager.isConnected) {
            String allSpace = presenter.getAllSpace();
            String surplusSpace = presenter.getSurplusSpace();
            capacityText.setText("剩余 " + surplusSpace + "/" + allSpace);
            // The default stored value "0" has no "G", so before the pen has reported its storage
            // the label is shown but the bar and used text are left untouched.
            if (allSpace == null || surplusSpace == null || !allSpace.contains("G") || "null".equals(surplusSpace)) {
                return;
            }
            // Takes the number before the first "G"; for example total "16GB" and free "3.75GB"
            // give 16 and 3.75, a bar progress of (3.75/16)*100 = 23.4375, cast to 23.
            float allNum = Float.valueOf(allSpace.substring(0, allSpace.indexOf("G")));
            float remainNum = Float.valueOf(surplusSpace.substring(0, surplusSpace.indexOf("G")));
            capacityBar.setProgress((int) ((remainNum / allNum) * 100));
            // With the example above the used amount is 12.25, which the cut to four characters
            // below shows as "12.2".
            String useCapacity = (allNum - remainNum) + "";
            if (useCapacity.length() > 4) {
                useCapacity = useCapacity.substring(0, 4);
            }
            useCapacityText.setText("已使用" + useCapacity + "GB");
        } else {
            capacityText.setText("剩余 " + 0 + "GB/" + 0 + "GB");
            capacityBar.setProgress(0);
            useCapacityText.setText("");
        }

    }

    private void refreshCache() {
        String cacheSize = presenter.getCacheSize();
        cacheText.setText(cacheSize);
    }


    /**
     * Offers to open InitPenActivity to bind a pen; the second button only closes the dialog, and
     * the dialog can't be dismissed any other way.
     */
    private void showBindDialog(final Context context) {
        new ActionDialogBuilder(context).create().setTitle("请绑定笔后再查看吧~").setCancelable(false).addItem("去绑定", ActionDialogBuilder.ButtonColor.Blue, new ActionDialogBuilder.ButtonClickListener() {
            @Override
            public void onClick(int which) {
                context.startActivity(new Intent(context, InitPenActivity.class));
            }
        }).addItem("我先看看", ActionDialogBuilder.ButtonColor.Blue, new ActionDialogBuilder.ButtonClickListener() {
            @Override
            public void onClick(int which) {
            }
        }).show();
    }

    private void openVoiceSetting() {
    }

    @Override
    public void onClick(View v) {
        // Rows that act on the pen first need a stored MAC address, which counts as a bound pen,
        // and then a live Bluetooth connection; otherwise the bind dialog or a "not connected"
        // toast is shown and nothing opens.
        if (v.getId() == R.id.iv_right_head || v.getId() == R.id.rl_screenName || v.getId() == R.id.rl_wifi || v.getId() == R.id.rl_cache
                || v.getId() == R.id.rl_update || v.getId() == R.id.rl_voice || v.getId() == R.id.rl_extend) {

            if(TextUtils.isEmpty((String) PrefsUtil.get("macAddress", ""))){
                showBindDialog(getActivity());
                return;
            }
            if (!BluetoothManager.isConnected) {
                ToastUtil.show("点读笔未连接");
                return;
            }
        }
        switch (v.getId()) {
            case R.id.iv_right_head:
                break;
            case R.id.rl_screenName:
                startActivity(new Intent(getActivity(), SetScreenNameActivity.class));
                break;
            case R.id.rl_wifi:
                Intent intent = new Intent(getActivity(), WifiSetActivity.class);
                intent.putExtra("fromPenSet", true);
                startActivity(intent);
                break;
            case R.id.rl_cache:
                startActivity(new Intent(getActivity(), DownloadManagerActivity.class));
                break;
            case R.id.rl_update:
                // Starts a pen firmware check: the request goes to the pen, the dialog stays up
                // until the update broadcast arrives or the 6 s fallback fires, and
                // waitingForUpdate lets the receiver show the result for this tap.
                waitingForUpdate = true;
                ((MainActivity) getActivity()).showUpdatePrompt = true;
                presenter.sendCheckUpdate();
                progressDialog.show();
                handler.sendEmptyMessageDelayed(MSG_DISMISS_DIALOG, 6000);
                break;
            case R.id.rl_voice:
                openVoiceSetting();
                break;
            case R.id.rl_extend:
                startActivity(new Intent(getActivity(), BlueBoxActivity.class));
                break;
            case R.id.rl_more:
                // The settings screen only needs a bound pen, not a live connection, so it is
                // checked here rather than in the gate above.
                if(TextUtils.isEmpty((String) PrefsUtil.get("macAddress", ""))){
                    showBindDialog(getActivity());
                } else {
                    startActivity(new Intent(getActivity(), PenSetActivity.class));
                }
                break;
            case R.id.rl_checkUpdate:
                // Blocks repeated taps until either update callback runs and makes the row
                // clickable again.
                checkUpdateLayout.setClickable(false);
                progressDialog.show();
                presenter.checkUpdate(new MyPenPresenter.UpdateCallback() {
                    @Override
                    public void onUpdateResult(final UpdateResultModel updateResultModel) {
                        checkUpdateLayout.setClickable(true);
                        progressDialog.dismiss();

                        // The presenter passes along any model it gets, so the version is compared
                        // here: only a server version code above the installed one opens the
                        // dialog, and a null model or an equal or lower version is reported as
                        // already up to date.
                        if (updateResultModel != null && updateResultModel.getVersionCode() > Integer.valueOf(AppInfo.getVersionCode())) {
                            new UpdateDialog(getActivity())
                                    .create()
                                    .setVersionName(updateResultModel.getVersionName())
                                    .setContent(updateResultModel.getItem())
                                    .setPositiveButton(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Toast.makeText(getActivity(), "开始下载!", Toast.LENGTH_SHORT).show();
                                            // Hands the model's file URL, description and MD5 to
                                            // the app updater to download the APK.
                                            presenter.downloadUpdate(updateResultModel);
                                        }
                                    })
                                    .setNegativeButton(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    })
                                    .show();
                        } else {
                            ToastUtil.show("已是最新版本!");
                        }
                    }

                    @Override
                    public void onUpdateError(RequestCallback.ErrorType errorType) {
                        checkUpdateLayout.setClickable(true);
                        progressDialog.dismiss();
                    }
                });
                break;
            case R.id.rl_clearCache:
                new HintPasswordDialog(getActivity())
                        .create()
                        .setTitleStyle("提示", getResources().getColor(R.color.alert_btn), getResources().getDimension(R.dimen.text_8_size))
                        .setMessage("清除手机App缓存的图片\n不影响点读笔缓存的资源")
                        .setPositiveButton("确定", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //清除缓存
                                presenter.clearCache(new MyPenPresenter.CacheClearListener() {
                                    @Override
                                    public void onClearStart() {
                                        // Replaces the shared dialog field with an animated one,
                                        // so the update checks and the handler's fallback
                                        // dismissal use this instance from now on.
                                        progressDialog = new ProgressHud(getActivity(), "",
                                                R.drawable.uc_progressdialog_anim);
                                        progressDialog.show();
                                    }

                                    @Override
                                    public void onClearEnd() {
                                        progressDialog.dismiss();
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
                break;
            case R.id.rl_FAQ:
                Intent intentFAQ = new Intent(getActivity(), WebActivity.class);
                intentFAQ.putExtra("url", "http://help.pen-app.example/rjQuestion/item.html");
                intentFAQ.putExtra("title", "使用帮助");
                startActivity(intentFAQ);
                break;
            case R.id.rl_use_manual:
                Intent intentManual = new Intent(getActivity(), ReadPDFActivity.class);
                intentManual.putExtra("penType", "PEP");
                startActivity(intentManual);
                break;
            case R.id.rl_feedback:
                Intent intentFeedback = new Intent(getActivity(), BridgeWebActivity.class);
                intentFeedback.putExtra("url", "https://feedback.pen-app.example/views/feed_back.html");
                intentFeedback.putExtra("title", "意见反馈");
                startActivity(intentFeedback);
                break;
            case R.id.rl_phone:
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                phoneIntent.setData(Uri.parse("tel:400-5550100"));
                startActivity(phoneIntent);
                break;
            case R.id.rl_order:
                startActivity(new Intent(getActivity(), MyOrderActivity.class));
                break;
            case R.id.rl_about:
                startActivity(new Intent(getActivity(), AboutUSActivity.class));
                break;
        }
    }

    /**
     * Receives pen events sent as broadcasts; it is registered on the host activity in
     * registerReceivers and unregistered in onDestroy.
     */
    class PenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A connection error and fresh pen info both trigger a full redraw from stored state,
            // which shows the disconnected values when the connection flag is off.
            switch (intent.getAction()) {
                case "com.jalnorio.app_connect_error_action":
                    refreshView();
                    break;
                case "com.jalnorio.get_pen_info_action":
                    refreshView();
                    break;
                case "com.jalnorio.get_update_info_action":
                    // Any update broadcast hides the progress dialog, even one not caused by a tap
                    // here.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (resumed && waitingForUpdate) {
                        waitingForUpdate = false;
                        try {
                            // The update info is a JSON string whose "data" object carries
                            // "system" and "app" fields; "0" in both is read as nothing to update
                            // for the pen.
                            JSONObject updateObj = new JSONObject(intent.getStringExtra("updateInfo")).optJSONObject("data");
                            if ("0".equals(updateObj.optString("system")) && "0".equals(updateObj.optString("app"))) {
                                ToastUtil.show("您的点读笔已经是最新版本了");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case "com.jalnorio.set_wifi_success_action":
                    // The new Wi-Fi name comes in the broadcast extra rather than from
                    // preferences.
                    wifiText.setText(intent.getStringExtra("wifiName"));
                    break;
                case "com.jalnorio.ddb.update_screenname_action":
                    // The new nickname is read back from preferences, so it must already be stored
                    // when the broadcast is sent.
                    screenNameText.setText((String) PrefsUtil.get("nickname", ""));
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Registers on the host activity, so events arrive whenever the fragment instance exists, not
     * only while it is visible.
     */
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.jalnorio.app_connect_success_action");
        filter.addAction("com.jalnorio.app_connect_error_action");
        filter.addAction("com.jalnorio.get_pen_info_action");
        filter.addAction("com.jalnorio.get_update_info_action");
        filter.addAction("com.jalnorio.set_wifi_success_action");
        filter.addAction("com.jalnorio.ddb.update_screenname_action");
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * Accepts any BaseBindable but casts it to MyPenPresenter, so any other presenter type fails
     * here with a ClassCastException.
     */
    public void setPresenter(BaseBindable presenter) {
        this.presenter = (MyPenPresenter) presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the self-rescheduling cache refresh and any pending dialog dismissal before the
        // receiver is removed.
        handler.removeCallbacksAndMessages(null);
        if (receiver != null) getActivity().unregisterReceiver(receiver);
    }
}
