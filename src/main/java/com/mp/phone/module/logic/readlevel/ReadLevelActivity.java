/*
 * Entry screen for reading-level tests, offering a formal test limited to two per day and a
 * practice test with no limit. Both buttons start ReadTestActivity with an isFormal flag and then
 * close this screen. The daily quota lives in preferences as a use count plus the day it belongs
 * to. onCreate resets the count on a new day before any button can be pressed, and the count rises
 * only when the user confirms the start dialog.
 */
package com.mp.phone.module.logic.readlevel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.HintPasswordDialog;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.sharedandroid.util.PrefsUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 阅读分级的入口页Activity
 */
public class ReadLevelActivity extends BaseActivity implements View.OnClickListener {

    private BaseTitleView titleBar;
    private TextView startButton, simulationButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_read_level);
        initViews();
        setupViews();
        resetDailyLimit();
    }

    private void initViews() {
        titleBar = (BaseTitleView) findViewById(R.id.titleBar);
        startButton = (TextView) findViewById(R.id.tv_start_test);
        simulationButton = (TextView) findViewById(R.id.tv_simulation_test);
    }

    private void setupViews() {
        titleBar.setTitle(getString(R.string.readlevel));
        titleBar.setLeftText("");
        startButton.setOnClickListener(this);
        simulationButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_start_test:
                startTestIfAllowed();
                break;
            case R.id.tv_simulation_test:
                Intent intent = new Intent(ReadLevelActivity.this, ReadTestActivity.class);
                // Practice runs pass isFormal as false and never touch the stored count.
                intent.putExtra("isFormal", false);
                startActivity(intent);
                finish();
                break;
        }
    }

    /**
     * 实现每天 2 次测试机会的限制
     */
    private void startTestIfAllowed() {
        int freeTimesUsed = (int)PrefsUtil.get("test_times", 0);
        // Two uses are allowed per day: counts 0 and 1 pass, and 2 or more shows the used-up
        // toast.
        if (freeTimesUsed < 2) {
            /* 今日还有测试机会 */
            showStartDialog();
        } else {
            ToastUtil.show("今天的测试机会已用完，请明天再来吧！");
        }
    }

    /**
     * 弹出开始测试提示框
     */
    private void showStartDialog() {
        // Read again here so the message shows the remaining chances, e.g. 2 - 1 = 1 after one
        // use.
        final int testTimes = (int)PrefsUtil.get("test_times", 0);
        final HintPasswordDialog dialog = new HintPasswordDialog(ReadLevelActivity.this).create();
        dialog.setTitle("开始测试？");
        dialog.setMessage("您今天还剩" + (2 - testTimes) +
                "次测试机会，是否开始测试？");
        dialog.setPositiveButton("开始", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ReadLevelActivity.this, ReadTestActivity.class);
                intent.putExtra("isFormal", true);
                startActivity(intent);
                /* 设置已用测试机会 */
                PrefsUtil.put("test_times", testTimes + 1);
                finish();
            }
        });
        dialog.setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        dialog.show();
    }

    /**
     * 如果是新的一天，将本地存储的测试次数清零
     */
    private void resetDailyLimit() {
        // Formatting the day as yyyyMMdd and parsing it to a long makes later days compare larger,
        // since year, month and day are fixed width and run from most to least significant.
        long currentDate = Long.parseLong(new SimpleDateFormat("yyyyMMdd").format(new Date()));
        long lastDate = (long)PrefsUtil.get("test_date", 0L);
        // The count resets only when today's number exceeds the stored one; the default of 0 makes
        // the first launch reset it. If the clock moves back, the count is kept.
        if (currentDate > lastDate) {
            /* 现在是新的一天，重置测试次数 */
            PrefsUtil.put("test_date", currentDate);
            PrefsUtil.put("test_times", 0);
        }
    }
}
