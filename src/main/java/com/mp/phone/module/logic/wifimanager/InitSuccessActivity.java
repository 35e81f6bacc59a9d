/*
 * Shows the screen reached once initialization succeeds, and makes it the only activity in
 * ActivityStack so leaving it does not return to earlier setup screens. The "look at course" entry
 * only shows a not-yet-available toast, and the skip entry finishes the screen. Destruction tells
 * the application's main activity that initialization has finished.
 */
package com.mp.phone.module.logic.wifimanager;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.application.AppLibApplication;
import com.mp.phone.module.base.ActivityStack;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;

public class InitSuccessActivity extends BaseActivity implements View.OnClickListener {

    private BaseTitleView titleBar;
    private TextView lookCourseView;
    private TextView jumpCourseView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_init_success);
        // finishAll closes every tracked activity before this one registers itself, so it becomes
        // the sole entry.
        ActivityStack.getInstance().finishAll();
        ActivityStack.getInstance().addActivity(this);
        initViews();
        setupTitleAndListeners();
    }

    private void initViews() {
        titleBar = (BaseTitleView) findViewById(R.id.titleBar);
        lookCourseView = (TextView) findViewById(R.id.tv_look_course);
        jumpCourseView = (TextView) findViewById(R.id.tv_jump_course);
    }

    private void setupTitleAndListeners() {
        titleBar.setTitle(getString(R.string.init_pen));
        // An empty left text leaves the title bar with no left label.
        titleBar.setLeftText("");
        lookCourseView.setOnClickListener(this);
        jumpCourseView.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_look_course) {
            ToastUtil.show("暂未开放");
        } else if (id == R.id.tv_jump_course) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Any exception from the callback, such as a NullPointerException when mainActivity is
        // unset, is caught and printed, so the destroy still returns normally.
        try {
            ((AppLibApplication)getApplication()).mainActivity.onInitFinished();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
