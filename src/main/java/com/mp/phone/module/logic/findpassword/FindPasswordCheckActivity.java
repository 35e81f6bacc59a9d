/*
 * First step of password recovery: the user enters a phone number, possibly pre-filled from the
 * intent, and a valid number goes to PasswordCheckPresenter to request a verification SMS. On
 * success the number the presenter hands back goes on to FindPassWordActivity. The other link
 * opens the dialer with a fixed hotline number.
 */
package com.mp.phone.module.logic.findpassword;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.module.base.ActivityStack;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.baseview.deledit.EditTextWithDelete;
import com.mp.sharedandroid.util.PhoneValidator;

/**
 * 
 * @描述: 忘记密码页面
 */
public class FindPasswordCheckActivity extends BaseActivity implements View.OnClickListener {
	private EditTextWithDelete phoneEdit;
	private Button nextButton;
	private TextView forgetPasswordView;

	private PasswordCheckPresenter presenter;
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_activity_find_password);
		phone = getIntent().getStringExtra("phone");
		setPresenter(new PasswordCheckPresenter(this));
		ActivityStack.getInstance().addActivity(this);
		initViews();
	}

	private void initViews() {
		((BaseTitleView) findViewById(R.id.titleBar)).setTitle(getString(R.string.find_password));
		phoneEdit = (EditTextWithDelete) findViewById(R.id.et_userName);
		nextButton = (Button) findViewById(R.id.btn_next_step);
		forgetPasswordView = (TextView) findViewById(R.id.tv_forget_password);
		if (!TextUtils.isEmpty(phone)) {
			phoneEdit.setText(phone);
		}
		nextButton.setOnClickListener(this);
		forgetPasswordView.setOnClickListener(this);
	}

	public void setPresenter(BaseBindable presenter) {
		// The cast throws ClassCastException for anything other than a PasswordCheckPresenter.
		this.presenter = (PasswordCheckPresenter) presenter;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_next_step) {
			goNextStep();
		} else if (id == R.id.tv_forget_password) {
			callHotline();
		}
	}

	private void goNextStep() {
		// Empty input and numbers that PhoneValidator rejects get the same toast, and no request
		// is sent.
		if (!TextUtils.isEmpty(phoneEdit.getText())  && PhoneValidator.isValidPhone(phoneEdit.getText().toString())) {
			presenter.sendVerifySms(phoneEdit.getText().toString(), new PasswordCheckPresenter.VerifySmsCallback() {
				@Override
				public void onSuccess(String phone) {
					ToastUtil.show("请注意查收短信");
					// No title extra is passed, so the next screen starts with its resend
					// countdown running.
					Intent intent = new Intent(FindPasswordCheckActivity.this, FindPassWordActivity.class);
					intent.putExtra("phone", phone);
					startActivity(intent);
				}

				@Override
				public void onError(String errorMessage) {
					ToastUtil.show(errorMessage);
				}
			});
		} else {
			ToastUtil.show("请填入正确的手机号");
		}
	}

	private void callHotline() {
		// ACTION_DIAL only fills in the dialer, so no call permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setData(Uri.parse("tel:" + "400-0000000"));
		startActivity(intent);
	}
}
