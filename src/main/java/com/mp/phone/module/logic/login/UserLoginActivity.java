/*
 * Runs the login screen: it fills the fields from saved preferences, passes them to LoginManager,
 * and on success opens the returned activity with an "isSkip" extra and closes itself. When an
 * earlier login left the "false" preference set, onCreate logs in straight away with the saved
 * credentials. A keyboard listener slides the form up and switches the find-password and register
 * links. The register screen is opened for a result, and its result code decides whether the phone
 * number fills the form or goes to password recovery.
 */
package com.mp.phone.module.logic.login;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.phone.R;
import com.mp.phone.module.base.ActivityStack;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.keyboard.KeyboardVisibilityListener;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.findpassword.FindPasswordCheckActivity;
import com.mp.phone.module.logic.userregister.UserRegisterActivity;
import com.mp.sharedandroid.util.DensityUtil;
import com.mp.sharedandroid.util.PrefsUtil;

public class UserLoginActivity extends BaseActivity implements View.OnClickListener {
    public ProgressHud progressDialog;
    private EditText passwordInput;
    private RelativeLayout passwordLayout;
    private TextView findPasswordView;
    private TextView loginButton;
    private LoginManager loginManager;
    private LinearLayout otherLoginLayout;
    private ScrollView rootScrollView;
    private TextView socialContactView;
    /**
     * As a final int with a constant initializer it is a compile-time constant, which lets
     * onActivityResult use it as a switch case label.
     */
    private final int registerRequestCode = 100;
    private TextView registerView;
    private boolean ready = false;
    private RelativeLayout usernameLayout;
    private EditText usernameInput;
    /**
     * These boxed flags stay null until readIntentFlags runs, and initViews unboxes them.
     */
    private Boolean fromRegister, fromSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userlogin_activity);
        setLoginManager(new LoginManager(this));
        // Must come before initViews, which unboxes fromRegister and fromSet.
        readIntentFlags();
        initViews();
        setupKeyboardListener();
        // Runs after initViews because doLogin reads the prefilled inputs and shows
        // progressDialog; after a register or settings entry the password field is empty, so this
        // login stops at LoginManager's empty-password check.
        autoLogin();
        // All tracked activities are finished first and only then is this one added, so the
        // clearing never closes the login screen.
        ActivityStack.getInstance().finishAll();
        ActivityStack.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When a username is already filled in, focus moves to the password field.
        if (!TextUtils.isEmpty(usernameInput.getText().toString().trim())) {
            passwordInput.requestFocus();
        }
    }

    // The preference stored under "false" is set after a successful login
    private void autoLogin() {
        if ((Boolean) PrefsUtil.get("false", false)) {
            doLogin();
        }
    }

    private void readIntentFlags() {
        if (getIntent() != null) {
            fromRegister = getIntent().getBooleanExtra("fromRegister", false);
            fromSet = getIntent().getBooleanExtra("fromSet", false);
        }
    }

    /**
     * The argument is cast to LoginManager, so any other BaseBindable throws ClassCastException.
     */
    public void setLoginManager(BaseBindable loginManager) {
        this.loginManager = (LoginManager) loginManager;
    }

    private void initViews() {
        this.progressDialog = new ProgressHud(this, "登录中，请稍候...", R.drawable.uc_progressdialog_anim);
        this.usernameLayout = (RelativeLayout) findViewById(R.id.rl_login_username);
        this.passwordLayout = (RelativeLayout) findViewById(R.id.rl_login_password);
        this.usernameLayout.setOnClickListener(this);
        this.passwordLayout.setOnClickListener(this);
        // Touches anywhere on a row are forwarded to its EditText, so tapping the row area acts on
        // the field.
        this.usernameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return UserLoginActivity.this.usernameInput.dispatchTouchEvent(event);
            }
        });
        this.passwordLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return UserLoginActivity.this.passwordInput.dispatchTouchEvent(event);
            }
        });
        this.findPasswordView = (TextView) findViewById(R.id.tv_findpsd);
        this.findPasswordView.setOnClickListener(this);
        this.registerView = (TextView) findViewById(R.id.tv_login_register);
        this.registerView.setOnClickListener(this);
        this.otherLoginLayout = (LinearLayout) findViewById(R.id.ll_singin_other);
        this.rootScrollView = (ScrollView) findViewById(R.id.sl_rootview);
        this.usernameInput = (EditText) findViewById(R.id.et_wyt_username);
        this.usernameInput.setHint("手机号");
        this.passwordInput = (EditText) findViewById(R.id.et_wyt_psd);
        this.passwordInput.setHint("密码");
        // Username and password come from the values LoginManager saved on its last successful
        // login, with the empty string when nothing is saved.
        this.usernameInput.setText((String) PrefsUtil.get("loginId", ""));
        String password = (String) PrefsUtil.get("password", "");
        if (!TextUtils.isEmpty(password)) {
            this.passwordInput.setText(password);
        }
        // Coming from registration or settings keeps the saved username but clears the password,
        // so the user must type it again.
        if (this.fromRegister.booleanValue() || this.fromSet.booleanValue()) {
            this.usernameInput.setText((String) PrefsUtil.get("loginId", ""));
            this.passwordInput.setText("");
        }
        this.loginButton = (TextView) findViewById(R.id.btn_wyt_login);
        this.loginButton.setOnClickListener(this);
        this.registerView = (TextView) findViewById(R.id.tv_login_register);
        this.registerView.setOnClickListener(this);
        this.socialContactView = (TextView) findViewById(R.id.tv_socialcontact);
        this.socialContactView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_socialcontact:
                Toast.makeText(this, "稍后开通，感谢等待！", Toast.LENGTH_LONG).show();
                return;
            case R.id.tv_login_register:
                Intent intent = new Intent(this, UserRegisterActivity.class);
                // The result comes back in onActivityResult under this request code.
                startActivityForResult(intent, registerRequestCode);
                return;
            case R.id.tv_findpsd:
                startActivity(new Intent(this, FindPasswordCheckActivity.class));
                return;
            case R.id.btn_wyt_login:
                doLogin();
                return;
            default:
                return;
        }
    }

    /**
     * progressDialog is shown before the request and dismissed in both callbacks; on success this
     * activity finishes once the target is started.
     */
    private void doLogin() {
        this.progressDialog.show();
        this.loginManager.login(this.usernameInput.getText().toString(), this.passwordInput.getText().toString(), new LoginManager.LoginCallback() {
            @Override
            public void onLoginSuccess(Class activityClass, boolean isSkip) {
                UserLoginActivity.this.progressDialog.dismiss();
                // activityClass is the one LoginManager passes on success, and isSkip is true when
                // the server reported a bound device.
                Intent intent = new Intent(UserLoginActivity.this, activityClass);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSkip", isSkip);
                intent.putExtras(bundle);
                UserLoginActivity.this.startActivity(intent);
                UserLoginActivity.this.finish();
            }

            @Override
            public void onLoginFailed(String msg) {
                UserLoginActivity.this.progressDialog.dismiss();
                ToastUtil.show(msg);
            }
        });
    }

    private void setupKeyboardListener() {
        new KeyboardVisibilityListener(this.rootScrollView).addKeyboardListener(new KeyboardVisibilityListener.KeyboardListener() {
            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // dip2px turns -240 dp into pixels for the current density, for example -720 px at
                // density 3, moving the form up above the keyboard.
                UserLoginActivity.this.animateTranslation(UserLoginActivity.this.rootScrollView, new float[]{DensityUtil.dip2px(UserLoginActivity.this, -240.0f)});
                UserLoginActivity.this.findPasswordView.setVisibility(View.VISIBLE);
                UserLoginActivity.this.registerView.setVisibility(View.GONE);
            }

            @Override
            public void onKeyboardHidden() {
                UserLoginActivity.this.hideSoftInput();
                // A target of 0 returns the form to its laid-out position.
                UserLoginActivity.this.animateTranslation(UserLoginActivity.this.rootScrollView, new float[]{DensityUtil.dip2px(UserLoginActivity.this, 0.0f)});
                UserLoginActivity.this.findPasswordView.setVisibility(View.GONE);
                UserLoginActivity.this.registerView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void animateTranslation(ScrollView view, float[] yTransition) {
        // With a single value, ObjectAnimator starts from the current translationY, so a move
        // already in progress continues from where it is.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "TranslationY", yTransition);
        animator.setDuration(200);
        animator.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null intent leaves phone as the empty string, and a missing "phone" extra makes it
        // null.
        String phone = "";
        if (data != null) {
            phone = data.getStringExtra("phone");
        }
        switch (requestCode) {
            case registerRequestCode:
                // Result 100 fills the username with the returned phone and focuses the password;
                // result 200 opens password recovery with that phone; other codes are ignored.
                if (resultCode == 100) {
                    this.usernameInput.setText(phone);
                    this.passwordInput.requestFocus();
                    return;
                } else if (resultCode == 200) {
                    Intent intent = new Intent(this, FindPasswordCheckActivity.class);
                    intent.putExtra("phone", phone);
                    startActivity(intent);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
