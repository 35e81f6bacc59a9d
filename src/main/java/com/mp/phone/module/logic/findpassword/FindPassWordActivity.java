/*
 * Second step of password recovery: the user types the code sent to the phone from the intent and
 * a new password, and PasswordResetPresenter submits them. A one-second Handler countdown controls
 * the resend link, and canResend gates the voice-code request. The title extra picks the mode.
 * Without it the countdown starts at once and success opens the login screen. With it the link
 * reads as a first request, and success also clears stored login data and finishes the main
 * activity.
 */
package com.mp.phone.module.logic.findpassword;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.phone.R;
import com.mp.phone.application.AppLibApplication;
import com.mp.phone.module.base.ActivityStack;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.login.UserLoginActivity;

/**
 * 
 * @描述: 找回密码
 */
public class FindPassWordActivity extends BaseActivity implements View.OnClickListener {
	private BaseTitleView titleBar;
	private ImageView togglePasswordView;
	private TextView resendView, voiceMessageView, phoneView;
	private EditText identifyCodeEdit, passwordEdit;
	private Button submitButton;

	private PasswordResetPresenter presenter;
	private ProgressHud loadingDialog;

	private String phone;
	private String title;
	/**
	 * Seconds left before a resend is allowed. A full wait shows 59 down to 1; at 0 the tick
	 * unlocks the link and resets this to 59.
	 */
	private int countdown = 59;
	private boolean passwordVisible = false;
	/**
	 * Starts false and becomes true only when a countdown ends or in titled mode; nothing here
	 * sets it back to false.
	 */
	private boolean canResend = false;

	private final String[] channels = new String[]{"tencent", "alitext"};
	private int channelIndex = 0;

	private Handler handler = new Handler();
	private Runnable countdownTask = new Runnable() {
		@Override
		public void run() {
			// While the count is positive, each tick posts itself again a second later. The final
			// tick enables the link and drops all pending work on the handler.
			if (countdown > 0) {
				resendView.setClickable(false);
				resendView.setText("重新发送" + "(" + countdown + ")");
				countdown--;
				handler.postDelayed(countdownTask, 1000);
			} else {
				//可以重发
				canResend = true;
				resendView.setClickable(true);
				handler.removeCallbacksAndMessages(null);
				resendView.setText("重新发送");
				countdown = 59;
			}
		}
	};

	/**
	 * Shared by the voice and text resend requests; it only shows the message it gets.
	 */
	private PasswordResetPresenter.ResetPasswordCallback smsCallback = new PasswordResetPresenter.ResetPasswordCallback() {
		@Override
		public void onSuccess(String notice) {
			ToastUtil.show(notice);
		}

		@Override
		public void onError(String errorMessage) {
			ToastUtil.show(errorMessage);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_activity_verify_code);
		// The presenter must exist before any click: every click path except the password toggle
		// can reach it.
		setPresenter(new PasswordResetPresenter(this));
		ActivityStack.getInstance().addActivity(this);
		readIntentExtras();
		initViews();
		//倒计时
		if (TextUtils.isEmpty(title)) {
			// Without a title the resend link starts locked behind the countdown; with a title it
			// is enabled at once and labelled as a first request.
			handler.post(countdownTask);
		} else {
			canResend = true;
			resendView.setText("获取验证码");
		}
	}

	private void readIntentExtras() {
		phone = getIntent().getStringExtra("phone");
		title = getIntent().getStringExtra("title");
	}

	public void setPresenter(BaseBindable presenter) {
		// The cast throws ClassCastException for anything other than a PasswordResetPresenter.
		this.presenter = (PasswordResetPresenter) presenter;
	}

	private void initViews() {
		loadingDialog = new ProgressHud(this, "", R.drawable.uc_progressdialog_anim);
		titleBar = (BaseTitleView) findViewById(R.id.titleBar);
		togglePasswordView = (ImageView) findViewById(R.id.iv_edit_pwd);
		phoneView = (TextView) findViewById(R.id.tv_phone);
		identifyCodeEdit = (EditText) findViewById(R.id.et_identify);
		passwordEdit = (EditText) findViewById(R.id.et_set_password);
		resendView = (TextView) findViewById(R.id.tv_retransmit);
		submitButton = (Button) findViewById(R.id.btn_submit);
		voiceMessageView = (TextView) findViewById(R.id.tv_voice_message);
		voiceMessageView.setOnClickListener(this);
		togglePasswordView.setOnClickListener(this);
		resendView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		if (!TextUtils.isEmpty(title)) {
			titleBar.setTitle(title);
		} else {
			titleBar.setTitle(getString(R.string.find_password));
		}
		phoneView.setText(phone);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.iv_edit_pwd) {
			togglePasswordVisibility();
		} else if (id == R.id.tv_retransmit) {
			resendCode();
		} else if (id == R.id.btn_submit) {
			submit();
		} else if (id == R.id.tv_voice_message) {
			requestVoiceCode();
		}
	}

	private void submit() {
		// The fields are checked in order and only the first empty one is reported; no length or
		// format check is made here.
		if (TextUtils.isEmpty(identifyCodeEdit.getText().toString())) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
			Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
		} else {
			hideKeyboard();
			loadingDialog.show();
			presenter.resetPassword(phone, passwordEdit.getText().toString(), identifyCodeEdit.getText().toString(), new PasswordResetPresenter.ResetPasswordCallback() {
				@Override
				public void onSuccess(String notice) {
					// Both callbacks dismiss the dialog only while it is still showing.
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					ToastUtil.show("修改成功");
					// Without a title the login screen opens on top and this screen is not
					// finished. With a title, stored login data are cleared first.
					if (TextUtils.isEmpty(title)) {
						Intent loginIntent = new Intent(FindPassWordActivity.this, UserLoginActivity.class);
						loginIntent.putExtra("fromSet", true);
						startActivity(loginIntent);
					} else {
						finishAndGoLogin();
					}
				}

				@Override
				public void onError(String errorMessage) {
					if (loadingDialog.isShowing()) {
						loadingDialog.dismiss();
					}
					ToastUtil.show(errorMessage);
				}
			});
		}
	}

	private void requestVoiceCode() {
		// Voice codes are refused until canResend is true, that is, after the first countdown ends
		// or in titled mode.
		if (!canResend) {
			ToastUtil.show("正在接受短信验证码，请稍后重试...");
		} else {
			presenter.sendResetSms(phone, "voice", smsCallback);
		}
	}

	private void resendCode() {
		// Shows the current count, starts a tick, and sends the SMS request; canResend is not
		// checked on this path.
		resendView.setText("重新发送" + "(" + countdown + ")");
		handler.post(countdownTask);
		presenter.sendVerifySms(phone, smsCallback);
	}

	private void togglePasswordVisibility() {
		//切换密码明文暗文
		if (!passwordVisible) {
			passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		} else {
			passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		//把光标设置到文本最后
		CharSequence text = passwordEdit.getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
		// The flag flips after the swap, so it always matches the mode now shown.
		passwordVisible = !passwordVisible;
	}

	private void finishAndGoLogin(){
		//清除登录数据后跳转登录页
		presenter.clearLoginData();
		// The application's mainActivity must be non-null when this runs, or the last line throws;
		// this screen itself is not finished.
		Intent loginIntent = new Intent(FindPassWordActivity.this,
				UserLoginActivity.class);
		loginIntent.putExtra("fromSet", true);
		FindPassWordActivity.this.startActivity(loginIntent);

		//销毁MainActivity
		((AppLibApplication) getApplication()).mainActivity.finish();
	}
}
