/*
 * Hosts the main screen: three tab fragments switched by a bottom radio group, plus the pen's
 * Bluetooth connection lifecycle run through a PenConnectionHelper. Pen events arrive as
 * broadcasts while the activity is in the foreground. They drive a reconnect loop on
 * connectHandler, a one-time firmware update check, and a one-time update dialog. Startup either
 * launches InitPenActivity or, when the isSkip extra is set, sets up Bluetooth in onResume and
 * connects to the saved pen. onInitFinished later switches a non-skip start onto that same connect
 * path.
 */
package com.mp.phone.module.logic.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.mp.phone.R;
import com.mp.phone.application.AppLibApplication;
import com.mp.phone.module.base.ActivityStack;
import com.mp.phone.module.base.bluetooth.BluetoothController;
import com.mp.phone.module.base.bluetooth.BluetoothManager;
import com.mp.phone.module.base.bluetooth.androidbt.AndroidBluetooth;
import com.mp.phone.module.base.bluetooth.androidbt.BluetoothSPP;
import com.mp.phone.module.base.ui.view.PasswordDialog;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.bindpen.InitPenActivity;
import com.mp.phone.module.logic.discovery.DiscoveryFragment;
import com.mp.phone.module.logic.mypen.MyPenFragment;
import com.mp.phone.module.logic.statistical.StatisticalFragment;
import com.mp.phone.module.logic.update.UpdatePenActivity;
import com.mp.sharedandroid.util.GlobalFlags;
import com.mp.sharedandroid.util.PermissionUtils;
import com.mp.sharedandroid.util.PrefsUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;

public class MainActivity extends FragmentActivity {

	static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy年MM月dd日");
	static Date currentDate = new Date(System.currentTimeMillis());

	/**
	 * Recreated on every onResume where skipInit is true; only its enable() result is used here.
	 */
	private BluetoothSPP bluetoothSpp;
	private RadioGroup bottomTabGroup;
	private int[] guideImages = { R.drawable.guide1, R.drawable.guide2, R.drawable.guide3, R.drawable.guide4 };
	private List<ImageView> guideViews = new ArrayList<>();
	private List<GifDrawable> guideGifs = new ArrayList<>();
	private long lastBackPressTime = 0;
	private boolean skipInit = false;
	private String fromNet = "no";
	private PenConnectionHelper penHelper;

	private PasswordDialog updateDialog;

	/**
	 * Slots 0, 1 and 2 map to the rb_myPen, rb_shop and rb_mine tabs; slot 0 is created in
	 * initFragments, the other two only when their tab is first checked.
	 */
	private Fragment[] fragments = new Fragment[3];

	private Handler handler = new Handler();
	/**
	 * Starts true so the permission dialog can be shown once; after that, the Bluetooth setup in
	 * onResume depends on bluetoothPermissionGranted instead.
	 */
	private boolean permissionAsked = true;
	private boolean bluetoothPermissionGranted = false;

	/**
	 * Cleared once the update dialog has been shown, so later update broadcasts are ignored.
	 */
	public boolean showUpdatePrompt = true;
	public boolean connectPending = false;
	public boolean destroyed = false;
	/**
	 * Lets only the first pen-info broadcast trigger an update check.
	 */
	public boolean penInfoPending = true;
	public boolean penBound;

	/** The pen set up by the init flow is connected, as an isSkip start does. */
	public void onInitFinished() {
		skipInit = true;
		penHelper.connectSavedPen();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		setContentView(R.layout.activity_main);
		((AppLibApplication) getApplication()).mainActivity = this;
		// Closes the other activities tracked by ActivityStack, so this becomes the base screen.
		ActivityStack.getInstance().finishAll();

		// The helper's constructor already tries to connect to a saved pen, before isSkip is read.
		penHelper = new PenConnectionHelper(this);
		initFragments();
		initBottomTabs();

		if (getIntent() != null) {
			skipInit = getIntent().getBooleanExtra("isSkip", false);
			fromNet = getIntent().getStringExtra("isFromNet");
		}
		// Without isSkip, pen setup is left to InitPenActivity; Bluetooth setup in onResume stays
		// off until onInitFinished sets skipInit.
		if (!skipInit) {
			startActivity(new Intent(this, InitPenActivity.class));
		}
	}

	private void initFragments() {
		fragments[0] = new StatisticalFragment();
		bottomTabGroup = (RadioGroup) findViewById(R.id.rg_bottomTag);
	}

	private void initBottomTabs() {
		bottomTabGroup.check(R.id.rb_myPen);
		// The first tab's fragment is added directly here, while the later tabs are added in
		// showFragment.
		getSupportFragmentManager().beginTransaction().add(R.id.fl_main_content, fragments[0]).commitAllowingStateLoss();
		bottomTabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_myPen) {
					if (null == fragments[0]) fragments[0] = new StatisticalFragment();
					showFragment(0);
				}
				else if (checkedId == R.id.rb_shop) {
					if (null == fragments[1]) fragments[1] = new DiscoveryFragment();
					showFragment(1);
				}
				else if (checkedId == R.id.rb_mine) {
					if (fragments[2] == null) fragments[2] = new MyPenFragment();
					showFragment(2);
				}
			}
		});
	}

	/**
	 * Precondition: fragments[index] must already be non-null, which the tab listener ensures. The
	 * fragment is added on first use, then shown, and every other created fragment is hidden in
	 * the same transaction.
	 */
	public void showFragment(int index) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if (!fragments[index].isAdded()) transaction.add(R.id.fl_main_content, fragments[index]);
		for (int position = 0; position < fragments.length; position++) {
			if (position == index) transaction.show(fragments[position]);
			else if (fragments[position] != null) transaction.hide(fragments[position]);
		}
		transaction.commitAllowingStateLoss();
	}

	public Fragment getFragment(int index) {
		return fragments[index];
	}

	/**
	 * Reconnect loop. While no pen is connected, each message with what 1 retries the connection
	 * and queues the next retry 20 seconds later; once connected, the pending messages are dropped
	 * and the loop stops.
	 */
	Handler connectHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					Log.e("CONNECT_TAG", "是否断开连接的标志：" + BluetoothManager.isConnected);
					if (!BluetoothManager.isConnected) {
						Log.e("CONNECT_TAG", "handler开始发送循环请求");
						penHelper.connectSavedPen();
						this.sendEmptyMessageDelayed(1, 20 * 1000);
					}
					else {
						removeCallbacksAndMessages(null);
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	public void onConnectionChanged() {
	}

	private void showUpdateDialog(final String type, String title, String msg) {
		if (updateDialog == null) updateDialog = new PasswordDialog(this).create();
		updateDialog.setMessage(msg).setTitle(title).setPositiveButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.this, UpdatePenActivity.class);
				intent.putExtra("type", type);
				startActivity(intent);
			}
		}).setNegativeButton("取消", new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		}).setCancelable(true).show();
		showUpdatePrompt = false;
	}

	/**
	 * Called from onResume and paired with the unregister in onPause, so broadcasts are only
	 * handled while the activity is resumed.
	 */
	private void registerActionReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.jalnorio.app_connect_success_action");
		filter.addAction("com.jalnorio.app_connect_error_action");
		filter.addAction("com.jalnorio.get_pen_info_action");
		filter.addAction("com.jalnorio.get_update_info_action");
		filter.addAction("com.jalnorio.bluetooth_isnull_action");
		registerReceiver(actionReceiver, filter);
	}

	private BroadcastReceiver actionReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.jalnorio.app_connect_success_action")) {
				penHelper.onConnectSuccess();
				// A successful connection cancels any pending retry.
				if (connectHandler.hasMessages(1)) connectHandler.removeMessages(1);
			}
			else if (action.equals("com.jalnorio.app_connect_error_action")) {
				// The hasMessages check keeps a second error from starting a parallel loop.
				// Calling handleMessage directly runs the first retry at once, and that call
				// queues the later ones.
				if (!connectHandler.hasMessages(1)) {
					Message msg = Message.obtain();
					msg.what = 1;
					connectHandler.handleMessage(msg);
				}
			}
			else if (action.equals("com.jalnorio.get_pen_info_action")) {
				if (penInfoPending) {
					penInfoPending = false;
					penHelper.checkPenUpdate();
				}
			}
			else if (action.equals("com.jalnorio.get_update_info_action")) {
				// The payload's "data" object is read; a "system" flag of "1" wins over an "app"
				// flag of "1", and only the app case shows the updateContent text.
				if (showUpdatePrompt && intent.getStringExtra("updateInfo") != null) {
					try {
						JSONObject json = new JSONObject(intent.getStringExtra("updateInfo")).getJSONObject("data");
						String info = json.optString("updateContent");
						if ("1".equals(json.optString("system")))
							showUpdateDialog("system", "发现云智点读笔新版本固件，建议您升级", "建议升级");
						else if ("1".equals(json.optString("app")))
							showUpdateDialog("app", "发现云智点读笔新版本固件，建议您升级", info);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			else if (action.equals("com.jalnorio.bluetooth_isnull_action")) {
				penHelper.startScan();
			}
		}
	};

	@Override
	protected void onStart() {
		super.onStart();
		Log.d(" MainActivity ", "onStart: " + BluetoothManager.isConnected);
		// Covers a pen that connected while the activity was not registered for broadcasts: it
		// replays the success handling.
		if (BluetoothManager.isConnected) penHelper.onConnectSuccess();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerActionReceiver();
		if (skipInit) {
			bluetoothSpp = new BluetoothSPP(this);
			// The dialog is offered only once, when enable() reports false on the first attempt.
			// Its callback records whether permission was granted for later resumes.
			if (permissionAsked && !bluetoothSpp.enable()) {
				permissionAsked = false;
				PermissionUtils.showPermissionDialog(this, "在设置-应用-外研通-权限中开启蓝牙权限。以正常使用绑定云智笔功能", new PermissionUtils.PermissionCallback() {
					@Override
					public void onResult(boolean granted) {
						bluetoothPermissionGranted = granted;
					}
				});
			}
			else if (!AndroidBluetooth.isInitSuccess && (bluetoothPermissionGranted || permissionAsked)) {
				BluetoothManager.getInstance();
				BluetoothManager.isBindVoiceSent = false;
				BluetoothController.initController(AppLibApplication.getAppContext());
				penHelper.connectSavedPen();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		handler.removeCallbacksAndMessages(null);
		unregisterReceiver(actionReceiver);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		destroyed = true;
		// Stops the reconnect loop before dropping the connection, so no retry fires after
		// teardown.
		connectHandler.removeCallbacksAndMessages(null);
		BluetoothManager.isConnected = false;
		penHelper.stopScan();
		penHelper.disconnectPen();
	}


	@Override
	public void onBackPressed() {
		long currentTime = System.currentTimeMillis();
		// Two presses less than 2000 ms apart exit. For example, a press at 10000 ms shows the
		// toast, and a second press at 11500 ms (a gap of 1500) clears the flags and finishes.
		if (currentTime - lastBackPressTime >= 2000) {
			ToastUtil.show("再按一次退出外研通");
			lastBackPressTime = currentTime;
		}
		else {
			GlobalFlags.enabled = false;
			PrefsUtil.remove("ucenterKey");
			finish();
		}
	}
}
