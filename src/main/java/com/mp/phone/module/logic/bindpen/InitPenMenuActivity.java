/*
 * Static pen-initialisation menu screen. It loads its layout, registers with ActivityStack, and
 * shows a transparent title bar with the init_pen title and no left text.
 */
package com.mp.phone.module.logic.bindpen;

import android.graphics.Color;
import android.os.Bundle;

import com.mp.phone.R;
import com.mp.phone.module.base.ActivityStack;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.ui.view.BaseTitleView;

/**
 * 初始化点读笔
 */
public class InitPenMenuActivity extends BaseActivity {

    private BaseTitleView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_init_pen_m);
        ActivityStack.getInstance().addActivity(this);
        this.findViews();
        this.initUi();
    }

    private void findViews () {
        titleBar = (BaseTitleView) this.findViewById(R.id.titleBar);
    }

    private void initUi () {
        titleBar.setTopbarBackgroundColor(Color.TRANSPARENT);
        titleBar.setTitle(getString(R.string.init_pen));
        titleBar.setLeftText("");
    }

}
