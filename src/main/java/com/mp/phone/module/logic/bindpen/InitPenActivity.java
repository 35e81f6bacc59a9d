/*
 * Start screen of pen setup. Its next button opens BindPenActivity only when PermissionUtils
 * reports that Bluetooth is enabled and that location permission is granted. The bind screen is
 * started for a result, and when it returns result code 100 this screen finishes as well. Each
 * instance registers itself with ActivityStack in onCreate.
 */
package com.mp.phone.module.logic.bindpen;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.module.base.ActivityStack;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.sharedandroid.util.PermissionUtils;

/**
 * 启动智能点读笔Activity
 */
public class InitPenActivity extends BaseActivity implements View.OnClickListener {

    private TextView nextButton;

    private ImageView powerIcon;

    private BaseTitleView titleBar;

    private String penType;

    /**
     * The same constant is used to start BindPenActivity and to match its result in
     * onActivityResult.
     */
    private final int bindRequestCode = 200;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_init_pen);
        ActivityStack.getInstance().addActivity(this);
        penType = getIntent().getStringExtra("penType");
        this.findViews();
        this.initUi();
    }

    private void findViews () {
        titleBar = (BaseTitleView) this.findViewById(R.id.titleBar);
        nextButton = (TextView) this.findViewById(R.id.tv_next);
        powerIcon = (ImageView) this.findViewById(R.id.iv_power);
    }

    private void initUi () {
        titleBar.setTopbarBackgroundColor(Color.TRANSPARENT);
        titleBar.setTitle("启动智能点读笔");
        titleBar.setLeftText("");
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.tv_next :
                // Both checks must pass. If either fails, nothing is started, and a later tap runs
                // the checks again.
                if (PermissionUtils.checkBluetoothEnabled(this,
                        null)) {
                    // 蓝牙可用
                    if (PermissionUtils.checkLocationPermission(this)) {
                        Intent intent = new Intent(this, BindPenActivity.class);
                        // The pen type extra passed on is always "ANDROID", whatever value was
                        // read into penType in onCreate.
                        intent.putExtra("penType", "ANDROID");
                        startActivityForResult(intent, bindRequestCode);
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case bindRequestCode:
                // Result code 100 from the bind screen also closes this screen. Any other result
                // leaves it open, so the user can try again.
                if (resultCode == 100) {
                    this.finish();
                }
                break;
            default:
                break;
        }
    }
}
