/*
 * Entry screen for adding a pen. It registers itself with ActivityStack and styles a transparent
 * title bar. Tapping the add-device row opens InitPenActivity, and tapping the jump text simply
 * closes the screen without binding.
 */
package com.mp.phone.module.logic.bindpen;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.module.base.ActivityStack;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.ui.view.BaseTitleView;

public class BindPenNewActivity extends BaseActivity implements View.OnClickListener {
    private BaseTitleView titleBar;
    private RelativeLayout addDeviceLayout;
    private TextView jumpText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_bind_pen_new);
        ActivityStack.getInstance().addActivity(this);
        // The views must be found before setupViews dereferences them to set the title and
        // listeners.
        findViews();
        setupViews();
    }

    private void findViews() {
        titleBar = (BaseTitleView) findViewById(R.id.titleBar);
        addDeviceLayout = (RelativeLayout) findViewById(R.id.rl_add_device);
        jumpText = (TextView) findViewById(R.id.tv_jump);
    }

    private void setupViews() {
        titleBar.setTopbarBackgroundColor(Color.TRANSPARENT);
        titleBar.setTitle(getString(R.string.add_device_title));
        titleBar.setLeftText("");
        addDeviceLayout.setOnClickListener(this);
        jumpText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ids other than the two rows are ignored.
        if (id == R.id.rl_add_device) {
            startActivity(new Intent(this, InitPenActivity.class));
        } else if (id == R.id.tv_jump) {
            finish();
        }
    }
}
