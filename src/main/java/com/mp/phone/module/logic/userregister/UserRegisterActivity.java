/*
 * First registration screen: it takes a phone number, checks it locally, asks PhoneCheckViewModel
 * whether the number is free, and on success opens VerifyCodeActivity with the number and closes
 * itself. If the server reports the number as already used, a dialog lets the user finish this
 * screen with result 100 (log-in button) or 200 (forgot-password button), with the number in the
 * "phone" extra. A TextWatcher shows the clear button only while the field holds text. The
 * progress HUD is shown before the check and dismissed in both callback branches.
 */
package com.mp.phone.module.logic.userregister;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.phone.R;
import com.mp.phone.module.base.ActivityStack;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.HintPasswordDialog;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.sharedandroid.util.PhoneValidator;


public class UserRegisterActivity extends BaseActivity implements View.OnClickListener
{
    private PhoneCheckViewModel viewModel;
    private BaseTitleView titleBar;
    private ImageView clearButton;
    private EditText phoneInput;
    private Button nextButton;
    private TextView loginLink;

    private LinearLayout weixinLoginLayout;
    private LinearLayout qqLoginLayout;
    private LinearLayout weiboLoginLayout;
    private TextWatcher inputWatcher;
    private ProgressHud progressDialog;


    /**
     * initTextWatcher must run before initViews, which hands inputWatcher to the phone field.
     */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_user_register);
        setViewModel(new PhoneCheckViewModel(this));
        ActivityStack.getInstance().addActivity(this);
        initTextWatcher();
        initViews();
    }

    /**
     * Accepts the base type but casts it; any BaseBindable other than PhoneCheckViewModel throws
     * ClassCastException here.
     */
    public void setViewModel(BaseBindable viewModel)
    {
        this.viewModel = (PhoneCheckViewModel)viewModel;
    }

    private void initTextWatcher()
    {
        inputWatcher = new TextWatcher()
        {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count)
            {

            }

            // Visibility follows the current length, so clearing the field through the clear
            // button also hides that button.
            @Override public void afterTextChanged(Editable s)
            {
                if (s.length() > 0)
                {
                    clearButton.setVisibility(View.VISIBLE);
                }
                else
                {
                    clearButton.setVisibility(View.GONE);
                }
            }
        };
    }

    /**
     * The lookups depend on setContentView having run in onCreate; the ProgressHud is created with
     * an empty message.
     */
    private void initViews()
    {
        progressDialog = new ProgressHud(this, "", R.drawable.uc_progressdialog_anim);
        titleBar = (BaseTitleView)findViewById(R.id.titleBar);

        clearButton = (ImageView)findViewById(R.id.iv_edit_delete);
        phoneInput = (EditText)findViewById(R.id.et_phone);
        nextButton = (Button)findViewById(R.id.btn_next);
        loginLink = (TextView)findViewById(R.id.tv_toLogin);

        weixinLoginLayout = (LinearLayout)findViewById(R.id.ll_weixin_login);
        qqLoginLayout = (LinearLayout)findViewById(R.id.ll_qq_login);
        weiboLoginLayout = (LinearLayout)findViewById(R.id.ll_weibo_login);


        titleBar.setTitle(getString(R.string.register));
        phoneInput.addTextChangedListener(inputWatcher);
        loginLink.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        clearButton.setOnClickListener(this);
        weixinLoginLayout.setOnClickListener(this);
        qqLoginLayout.setOnClickListener(this);
        weiboLoginLayout.setOnClickListener(this);
    }

    /**
     * Dispatches by view id. The register-to-login link only finishes this screen, returning to
     * whatever started it.
     */
    @Override public void onClick(View v)
    {
        int viewID = v.getId();
        if (viewID == R.id.iv_edit_delete)
        {
            phoneInput.setText("");
        }
        else if (viewID == R.id.iv_back || viewID == R.id.tv_toLogin)
        {
            finish();
        }
        else if (viewID == R.id.ll_weixin_login || viewID == R.id.ll_qq_login || viewID == R.id.ll_weibo_login)
        {
            // Third-party login buttons have no action here
        }
        else if (viewID == R.id.btn_next)
        {
            submitPhone();
        }
    }

    /**
     * Checks run in order: an empty field toasts the enter-a-number prompt, a value that
     * PhoneValidator.isValidPhone rejects toasts the invalid-number prompt, and only a passing
     * value hides the keyboard, shows the HUD and goes to the server.
     */
    private void submitPhone()
    {
        if (TextUtils.isEmpty(phoneInput.getText().toString()))
        {
            Toast.makeText(UserRegisterActivity.this, "请输入手机号！", Toast.LENGTH_SHORT).show();
        }
        else if (!PhoneValidator.isValidPhone(phoneInput.getText().toString()))
        {
            Toast.makeText(UserRegisterActivity.this, "请输入合法手机号！", Toast.LENGTH_SHORT).show();
        }
        else
        {
            hideKeyboard();
            progressDialog.show();
            viewModel.checkMobile(phoneInput.getText().toString(), new PhoneCheckViewModel.PhoneCheckCallback()
            {
                @Override public void onSuccess()
                {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    // VerifyCodeActivity reads only the "phone" extra. Finishing here means back
                    // navigation from that screen does not land here; its left title button
                    // reopens this screen instead.
                    Intent intent = new Intent(UserRegisterActivity.this, VerifyCodeActivity.class);
                    intent.putExtra("phone", phoneInput.getText().toString());
                    intent.putExtra("title","注册");
                    startActivity(intent);
                    finish();
                }

                @Override public void onError(String error)
                {
                    if(progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    // The exact server err_desc text selects the dialog. Any other text, including
                    // the no-network and result_null strings, is shown as a toast.
                    if ("手机号已被使用".equals(error))
                    {
                        showPhoneRegisteredDialog();
                    }
                    else
                    {
                        ToastUtil.show(error);
                    }
                }
            });
        }
    }

    /**
     * The intent has no target component; it serves only as result data for whichever activity
     * started this screen for a result, and carries the trimmed number.
     */
    private void showPhoneRegisteredDialog()
    {
        final Intent intent = new Intent();
        intent.putExtra("phone", phoneInput.getText().toString().trim());
        HintPasswordDialog hintPasswordDialog = new HintPasswordDialog(this).create();
        hintPasswordDialog.setTitle("该账号已注册");
        hintPasswordDialog.setPositiveButton("直接登录", new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                setResult(100, intent);
                finish();
            }
        });

        hintPasswordDialog.setNegativeButton("忘记密码", new View.OnClickListener()
        {
            @Override public void onClick(View v)
            {
                setResult(200, intent);
                finish();
            }
        });
        hintPasswordDialog.show();
    }

}
