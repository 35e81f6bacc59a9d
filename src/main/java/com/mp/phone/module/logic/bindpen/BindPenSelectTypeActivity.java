/*
 * Lets the user choose a pen type before initialisation. Tapping either type row starts
 * InitPenActivity with a "penType" extra: "ANDROID" for rl_vt_9 and "LINUX" for rl_vt_8. The
 * activity registers with ActivityStack and does not finish itself when it moves on.
 */
package com.mp.phone.module.logic.bindpen;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.mp.phone.R;
import com.mp.phone.module.base.ActivityStack;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.ui.view.BaseTitleView;

public class BindPenSelectTypeActivity extends BaseActivity implements View.OnClickListener {
    private BaseTitleView titleBar;
    private RelativeLayout linuxTypeLayout;

    private RelativeLayout androidTypeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_select_pen_type);
        ActivityStack.getInstance().addActivity(this);
        findViews();
        setupViews();
    }

    private void findViews() {
        titleBar = (BaseTitleView) findViewById(R.id.titleBar);
        androidTypeLayout = (RelativeLayout) findViewById(R.id.rl_vt_9);
        linuxTypeLayout = (RelativeLayout) findViewById(R.id.rl_vt_8);
    }

    private void setupViews() {
        titleBar.setTopbarBackgroundColor(Color.TRANSPARENT);
        titleBar.setTitle(getString(R.string.add_device_title));
        titleBar.setLeftText("");
        androidTypeLayout.setOnClickListener(this);
        linuxTypeLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The intent is built for every click but started only for the two type rows, so clicks on
        // other ids open nothing.
        Intent intent = new Intent(this, InitPenActivity.class);
        if (id == R.id.rl_vt_9) {
            intent.putExtra("penType", "ANDROID");
            startActivity(intent);
        } else if (id == R.id.rl_vt_8) {
            intent.putExtra("penType", "LINUX");
            startActivity(intent);
        }
    }
}
