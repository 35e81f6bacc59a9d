/*
 * Runs a pen update on screen and shows its progress. onCreate reads the type extra, starts the
 * app or system update and registers a receiver for progress, finish and failure broadcasts.
 * Progress broadcasts carry JSON that updateProgress parses into the bar and a percentage label. A
 * finish broadcast closes the screen, and a failure opens a dialog that can restart the update
 * through beginUpdate. The receiver lives from onCreate until onDestroy, where it is unregistered.
 */
package com.mp.phone.module.logic.update;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.module.base.bluetooth.SendRequestToPen;
import com.mp.phone.module.base.ui.view.HintPasswordDialog;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 更新笔应用
 */

public class UpdatePenActivity extends Activity {
    private ProgressBar progressBar;
    private String type;

    private TextView titleText;

    private TextView progressText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_pen_app_activity);

        progressBar = (ProgressBar) findViewById(R.id.update_progress);
        titleText = (TextView) findViewById(R.id.tv_updateTitle);
        progressText = (TextView) findViewById(R.id.totalProgress);

        // type must be non-null, since beginUpdate calls equals on it. Any value other than "app"
        // takes the system branch.
        type = getIntent().getStringExtra("type");
        beginUpdate();
        registerUpdateReceiver();
    }

    private void beginUpdate(){
        if(type.equals("app")){
            SendRequestToPen.beginUpdateApp();
            titleText.setText(R.string.updateApp);
        }else {
            SendRequestToPen.beginUpdateSystem();
            titleText.setText(R.string.updateSystem);
        }

        // The label is reset to 0% on every start, including retries from the failure dialog, but
        // the progress bar keeps its last value.
        progressText.setText(String.format("已完成%d%%",0));

    }

    private void registerUpdateReceiver(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.jalnorio.get_update_progress_action");
        intentFilter.addAction("com.jalnorio.update_finish_action");
        intentFilter.addAction("com.jalnorio.update_fail_action");
        registerReceiver(updateReceiver,intentFilter);
    }

    /**
     * Each registered action maps to one handler. The progress action's JSON comes from the
     * updateProgress string extra.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals("com.jalnorio.get_update_progress_action")){
                String progressJson = intent.getStringExtra("updateProgress");
                updateProgress(progressJson);
            }else if(action.equals("com.jalnorio.update_finish_action")){
                onUpdateFinished();
            }else if(action.equals("com.jalnorio.update_fail_action")){
                onUpdateFailed();
            }
        }
    };

    private void onUpdateFinished(){
        progressText.setText("正在更新...");
        ToastUtil.show("正在重启，请稍后...");
        // Finishing leads to onDestroy, which unregisters the receiver.
        finish();
    }

    private void updateProgress(String progressJson){
        int progress = 0;

        try {
            JSONObject jsonObject = new JSONObject(progressJson);
            // Expects a shape like {"data":{"progress":"42"}}, which sets the bar and the label to
            // 42. A missing or empty progress string leaves them both at 0.
            if(!TextUtils.isEmpty(jsonObject.optJSONObject("data").optString("progress"))){
                progress = Integer.valueOf(jsonObject.optJSONObject("data").optString("progress"));
            }
            progressBar.setProgress(progress);
            progressText.setText(String.format("已完成%d%%",progress));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void onUpdateFailed(){
        final HintPasswordDialog hintPasswordDialog = new HintPasswordDialog(UpdatePenActivity.this);
        hintPasswordDialog.create().setMessage("呀~升级失败了...")
                .setPositiveButton("重试", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Retry reuses the receiver that is still registered, so no new
                        // registration is needed.
                        beginUpdate();
                    }
                })
                .setNegativeButton("稍后升级", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerUpdateReceiver in onCreate so that the receiver does not outlive the
        // activity.
        unregisterReceiver(updateReceiver);
    }
}
