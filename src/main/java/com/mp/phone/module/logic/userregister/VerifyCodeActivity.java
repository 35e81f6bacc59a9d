/*
 * Second registration screen: it reads the number from the "phone" extra, requests a verification
 * code at once, and registers the account with the entered code and password. Each successful code
 * request, through smsCallback, starts a Handler-driven countdown that keeps the resend button
 * unclickable for 59 one-second ticks and then sets canResend. A successful registration opens
 * UserLoginActivity with "fromRegister" set and closes this screen, while the title bar's left
 * button reopens UserRegisterActivity.
 */
package com.mp.phone.module.logic.userregister;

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
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.login.UserLoginActivity;

public class VerifyCodeActivity extends BaseActivity implements View.OnClickListener, BaseTitleView.LeftClickListener
{

    private RegisterViewModel viewModel;
    private BaseTitleView titleBar;
    private TextView phoneText, retransmitButton,voiceMessageView;
    private ImageView togglePasswordButton;
    private EditText codeInput, passwordInput;
    private Button submitButton;
    private String phone;
    private ProgressHud progressDialog;

    /**
     * Decremented once per countdownTask run and reset to 59 when it reaches 0, so the next
     * countdown starts from the full value.
     */
    private int countdown = 59;//发送验证码间隔时间
    private boolean passwordVisible = false;//密码显示和隐藏
    /**
     * Starts false and is set true only when a countdown finishes; only requestVoiceCode reads it.
     */
    private boolean canResend = false;// 是否可用点击申请

    private final String[] smsChannels = {"", "aliText"};
    private int channelIndex = 0;


    /**
     * Created when the activity object is constructed on the main thread, so countdownTask runs
     * there and may update views.
     */
    private Handler handler = new Handler();

    /**
     * Trace: the first run shows 59 and leaves 58, and later runs count down to showing 1 and
     * leaving 0. The next run, about 59 seconds after the first, takes the else branch, re-enables
     * the button and resets the counter.
     */
    private Runnable countdownTask = new Runnable()
    {
        @Override public void run()
        {
            if (countdown > 0)
            {
                retransmitButton.setClickable(false);
                retransmitButton.setText("重新发送(" + countdown + ")");
                countdown--;
                handler.postDelayed(countdownTask, 1000);
            }
            else
            {
                canResend = true;

                retransmitButton.setClickable(true);
                // Drops every pending post on this handler, including a second countdown chain
                // that another successful request may have started.
                handler.removeCallbacksAndMessages(null);
                retransmitButton.setText("重新发送");
                countdown = 59;
            }
        }
    };

    /**
     * Shared by the first request, resends and voice requests. Because sendSmsCode reports server
     * failures through onSuccess too, a voice request starts the countdown even when the server
     * refused it.
     */
    private RegisterViewModel.RegisterCallback smsCallback = new RegisterViewModel.RegisterCallback()
    {
        @Override public void onSuccess(String message)
        {
            ToastUtil.show(message);
            handler.post(countdownTask);
        }

        @Override public void onError(String errMsg)
        {
            ToastUtil.show(errMsg);
        }
    };

    /**
     * readPhoneExtra must come first, because initViews shows phone and requestSmsCode sends it.
     */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_verify_code);
        setViewModel(new RegisterViewModel(this));

        readPhoneExtra();
        initViews();
        requestSmsCode();
    }

    private void readPhoneExtra()
    {
        phone = getIntent().getStringExtra("phone");
    }

    public void setViewModel(BaseBindable viewModel)
    {
        this.viewModel = (RegisterViewModel)viewModel;
    }

    private void initViews()
    {
        progressDialog = new ProgressHud(this, "", R.drawable.uc_progressdialog_anim);
        titleBar = (BaseTitleView)findViewById(R.id.titleBar);

        togglePasswordButton = (ImageView)findViewById(R.id.iv_edit_pwd);
        phoneText = (TextView)findViewById(R.id.tv_phone);
        codeInput = (EditText)findViewById(R.id.et_identify);
        passwordInput = (EditText)findViewById(R.id.et_set_password);
        retransmitButton = (TextView)findViewById(R.id.tv_retransmit);
        submitButton = (Button)findViewById(R.id.btn_submit);
        voiceMessageView = (TextView)findViewById(R.id.tv_voice_message);

        voiceMessageView.setOnClickListener(this);
        togglePasswordButton.setOnClickListener(this);
        retransmitButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        titleBar.setLeftTextListener(this);
        titleBar.setTitle(getString(R.string.register));
        phoneText.setText(phone);
    }

    @Override public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.iv_edit_pwd) togglePasswordVisibility();
        else if (id == R.id.tv_retransmit) resendCode();
        else if (id == R.id.btn_submit) submitRegister();
        else if(id == R.id.tv_voice_message) requestVoiceCode();

    }

    /**
     * Until the first countdown has finished, this only toasts a wait message; afterwards it asks
     * sendSmsCode for a voice code.
     */
    private void requestVoiceCode()
    {
        if(!canResend)
        {
            Toast.makeText(this,"正在接受短信验证码，请稍后重试...",Toast.LENGTH_LONG).show();
        }
        else
        {
            viewModel.sendSmsCode(phone, "voice", smsCallback);
        }
    }

    /**
     * Only empty code and password fields are rejected here; any other checks happen on the
     * server, whose err_desc is toasted on failure.
     */
    private void submitRegister()
    {
        if (TextUtils.isEmpty(codeInput.getText().toString()))
        {
            Toast.makeText(VerifyCodeActivity.this, "请输入验证码", Toast.LENGTH_SHORT).show();
        }
        else if (TextUtils.isEmpty(passwordInput.getText().toString()))
        {
            Toast.makeText(VerifyCodeActivity.this, "请输入密码", Toast.LENGTH_SHORT).show();
        }
        else
        {
            hideKeyboard();
            progressDialog.show();
            viewModel.register(phone, codeInput.getText().toString(), passwordInput.getText().toString(), new RegisterViewModel.RegisterCallback()
            {
                @Override public void onSuccess(String message)
                {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    ToastUtil.show("注册成功！");
                    Intent intent = new Intent(VerifyCodeActivity.this, UserLoginActivity.class);
                    intent.putExtra("fromRegister", true);
                    startActivity(intent);
                    finish();
                }

                @Override public void onError(String errMsg)
                {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    ToastUtil.show(errMsg);
                }
            });
        }
    }

    private void requestSmsCode()
    {
        viewModel.verifyCode(phone, smsCallback);
    }

    /**
     * There is no canResend check; during a countdown the button's unclickable state is what
     * blocks this path.
     */
    private void resendCode()
    {
        retransmitButton.setText("重新发送(" + countdown + ")");
        requestSmsCode();
    }

    /**
     * After the transformation changes, the cursor is moved back to the end of the text.
     */
    private void togglePasswordVisibility()
    {
        if (!passwordVisible)
        {
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        }
        else
        {
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        CharSequence text = passwordInput.getText();
        if (text instanceof Spannable) Selection.setSelection((Spannable)text, text.length());
        passwordVisible = !passwordVisible;
    }

    /**
     * This screen's left title button reopens the phone-entry screen, because UserRegisterActivity
     * finished itself before opening this one.
     */
    @Override public void onLeftClick()
    {
        startActivity(new Intent(this, UserRegisterActivity.class));
        finish();
    }
}
