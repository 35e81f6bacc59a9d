/*
 * Shows the about screen: once the layout is set, it looks up the version label and the title bar,
 * sets the title, and fills the label with the installed package's version name.
 */
package com.mp.phone.module.logic.about;

import android.os.Bundle;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.sharedandroid.util.AppInfo;

/**
 * 关于我们
 */
public class AboutUSActivity extends BaseActivity {
	protected TextView versionText;
	protected BaseTitleView titleBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.aboutus_activity);
		// Must run before initContent, because initContent writes to versionText.
		findViews();
		initContent();
	}

	private void initContent() {
		titleBar = (BaseTitleView) findViewById(R.id.titleBar);
		titleBar.setTitle("关于我们");
		versionText.setText("当前版本号: " + AppInfo.getPackageInfo().versionName);
	}

	private void findViews() {
		versionText = (TextView) this.findViewById(R.id.tv_current_version);
	}
}
