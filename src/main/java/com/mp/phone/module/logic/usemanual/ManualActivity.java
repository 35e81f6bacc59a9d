/*
 * Shows the manual menu. It titles the bar and sends either of two rows to ReadPDFActivity,
 * tagging the intent with the pen type of the row that was clicked.
 */
package com.mp.phone.module.logic.usemanual;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.ui.view.BaseTitleView;

/**
 * @Description: 使用手册
 */

public class ManualActivity extends BaseActivity implements View.OnClickListener {
    private BaseTitleView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_manual);
        // bindTitleBar must run first, since initListeners sets the title on titleBar.
        bindTitleBar();
        initListeners();
    }

    private void initListeners() {
        titleBar.setTitle(getString(R.string.use_manual));
        findViewById(R.id.rl_vt_9).setOnClickListener(this);
        findViewById(R.id.rl_vt_8).setOnClickListener(this);
    }

    private void bindTitleBar() {
        titleBar = (BaseTitleView) findViewById(R.id.titleBar);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the two rows get this listener, so one of the branches below always sets penType to
        // V9 or V8.
        Intent intent = new Intent(this, ReadPDFActivity.class);
        if (id == R.id.rl_vt_9) {
            intent.putExtra("penType", "V9");
        } else if (id == R.id.rl_vt_8) {
            intent.putExtra("penType", "V8");
        }
        startActivity(intent);
    }
}
