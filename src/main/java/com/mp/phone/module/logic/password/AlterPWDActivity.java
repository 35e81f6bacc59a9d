/*
 * Screen for changing the logged-in user's password. It validates three inputs locally, then sends
 * the change through UserApi and handles the reply in a shared RequestCallback. onCreate must
 * create the callback and the text watchers before initViews, because initViews attaches those
 * fields to the views. On a reply with code "200" the screen closes and the new password is
 * written to preferences. Clear icons beside each field appear only while the field has text and
 * toggle its masking. The root ScrollView slides up while the soft keyboard is visible.
 */
package com.mp.phone.module.logic.password;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.api.UserApi;
import com.mp.phone.module.base.keyboard.KeyboardVisibilityListener;
import com.mp.phone.module.base.ui.view.LoadingDialog;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.bean.ModifyUserInfo;
import com.mp.sharedandroid.util.DensityUtil;
import com.mp.shared.util.PasswordEncoder;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.util.PrefsUtil;

/**
 * 说明: 修改密码的Activity
 */
public class AlterPWDActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Created in onCreate and only held; nothing else here uses it.
     */
    private AlterPwdModel model;

    /**
     * Shown before the save request and dismissed in both onSuccess and onFailure, so every reply
     * closes it.
     */
    private LoadingDialog progressDialog;

    private ScrollView rootView;

    private EditText oldPwdEdit;
    private EditText newPwdEdit;
    private EditText confirmPwdEdit;
    private ImageView backButton;
    private TextView accountText;
    private ImageView oldPwdClearIcon;
    private ImageView newPwdClearIcon;
    private ImageView confirmPwdClearIcon;
    private Button saveButton;

    /**
     * These flags do not track the current masking: false means the next icon tap shows plain
     * text, and true means the next tap masks it again.
     */
    private boolean oldPwdHidden = false;
    private boolean newPwdHidden = false;
    private boolean confirmPwdHidden = false;

    private TextWatcher oldPwdWatcher;
    private TextWatcher newPwdWatcher;
    private TextWatcher confirmPwdWatcher;
    /**
     * One instance serves every save request, so repeated saves share the same handling.
     */
    private RequestCallback requestCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTranslucentStatus();

        model = new AlterPwdModel(this);

        setContentView(R.layout.alter_pwd_activity);

        initRequestCallback();
        initTextWatchers();
        initViews();
    }

    private void initRequestCallback() {
        requestCallback = new RequestCallback() {
            @Override
            public void onFinish(HttpRequest request) {

            }

            @Override
            public void onSuccess(HttpRequest request, Object parsedResult, String strResponse) {
                // Dismissing first keeps the loading dialog from staying up whatever the reply
                // says.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The reply is parsed from the raw string; parsedResult is ignored. A null parse
                // shows nothing.
                ModifyUserInfo info = ModifyUserInfo.parseWithData(strResponse);
                if (info != null) {
                    ToastUtil.show(AlterPWDActivity.this, info.getTip());
                    // finish() only schedules the close, so the preference write below still runs
                    // and stores the text still in the new-password field.
                    if ("200".equals(info.getCode())) {
                        finish();
                        // 更新sp本地存储
                        PrefsUtil.put("password", newPwdEdit.getText().toString());
                    }
                }
            }

            @Override
            public void onFailure(HttpRequest request, String strResponse, ErrorType errorType, String errorMessage) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Any network failure shows the same fixed toast, and the screen stays open for a
                // retry.
                Toast.makeText(AlterPWDActivity.this, "网络连接失败!", Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Each watcher shows its field's icon once the text is non-empty and hides it when cleared;
     * the icon also drives masking in onClick.
     */
    private void initTextWatchers() {
        oldPwdWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    oldPwdClearIcon.setVisibility(View.VISIBLE);
                } else {
                    oldPwdClearIcon.setVisibility(View.GONE);
                }
            }
        };
        newPwdWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    newPwdClearIcon.setVisibility(View.VISIBLE);
                } else {
                    newPwdClearIcon.setVisibility(View.GONE);
                }
            }
        };
        confirmPwdWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    confirmPwdClearIcon.setVisibility(View.VISIBLE);
                } else {
                    confirmPwdClearIcon.setVisibility(View.GONE);
                }
            }
        };
    }

    private void initViews() {
        rootView = (ScrollView) findViewById(R.id.rootView);
        accountText = (TextView) findViewById(R.id.tv_account);
        oldPwdEdit = (EditText) findViewById(R.id.et_oldPWD);
        newPwdEdit = (EditText) findViewById(R.id.et_newPWD);
        confirmPwdEdit = (EditText) findViewById(R.id.et_confirm);
        backButton = (ImageView) findViewById(R.id.iv_back);
        oldPwdClearIcon = (ImageView) findViewById(R.id.iv_edit_old_pwd);
        newPwdClearIcon = (ImageView) findViewById(R.id.iv_edit_new_pwd);
        confirmPwdClearIcon = (ImageView) findViewById(R.id.iv_edit_confirm_pwd);
        saveButton = (Button) findViewById(R.id.btn_save);

        // 进度框
        progressDialog = LoadingDialog.createLoadingDialog(this, "", R.drawable.uc_progressdialog_anim);

        // Shows the stored login id, or an empty string if none was saved.
        accountText.setText((CharSequence) PrefsUtil.get("loginId", ""));
        oldPwdEdit.addTextChangedListener(oldPwdWatcher);
        newPwdEdit.addTextChangedListener(newPwdWatcher);
        confirmPwdEdit.addTextChangedListener(confirmPwdWatcher);
        backButton.setOnClickListener(this);
        oldPwdClearIcon.setOnClickListener(this);
        newPwdClearIcon.setOnClickListener(this);
        confirmPwdClearIcon.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        // This must run after rootView is looked up, because the listener is built on that view.
        setupKeyboardListener();
    }

    /**
     * With one value, ObjectAnimator animates from the current translationY to that value over 300
     * ms.
     */
    private void animateTranslation(ScrollView scrollView, float[] value) {
        ObjectAnimator animation = ObjectAnimator.ofFloat(scrollView, "TranslationY",
                value);
        animation.setDuration(300);
        animation.start();
    }

    private void setupKeyboardListener() {
        KeyboardVisibilityListener keyboardVisibilityListener = new KeyboardVisibilityListener(rootView);
        keyboardVisibilityListener.addKeyboardListener(new KeyboardVisibilityListener.KeyboardListener() {
            @Override
            public void onKeyboardHidden() {
                // When the keyboard hides, the form slides back to zero offset.
                animateTranslation(rootView, new float[]{DensityUtil.dip2px(AlterPWDActivity.this, 0)});
            }

            @Override
            public void onKeyboardShown(int keyboardHeight) {
                // The shift is a fixed 90 dp upward, converted to pixels, whatever keyboardHeight
                // is reported.
                animateTranslation(rootView, new float[]{DensityUtil.dip2px(AlterPWDActivity.this, -90)});
            }
        });
    }

    @Override
    protected void hideKeyboard() {
        // Uses the decor view's window token, so the keyboard closes whichever field has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_back){
            finish();
        } else if (id == R.id.iv_edit_old_pwd){
            // The current flag is passed before it is flipped, so the method reads the state
            // before this tap.
            togglePasswordVisibility(oldPwdHidden, oldPwdEdit);
            oldPwdHidden = !oldPwdHidden;
        } else if (id == R.id.iv_edit_new_pwd){
            togglePasswordVisibility(newPwdHidden, newPwdEdit);
            newPwdHidden = !newPwdHidden;
        } else if (id == R.id.iv_edit_confirm_pwd){
            togglePasswordVisibility(confirmPwdHidden, confirmPwdEdit);
            confirmPwdHidden = !confirmPwdHidden;
        } else if (id == R.id.btn_save){
            String oldPassword = oldPwdEdit.getText().toString();
            String newPwd = newPwdEdit.getText().toString();
            String confirmPwd = confirmPwdEdit.getText().toString();

            // Nothing is sent and no dialog appears unless every check passes; the failing check
            // shows its own toast.
            if ( !hasInputError(oldPassword, newPwd, confirmPwd)){
                if (!progressDialog.isShowing()) {
                    progressDialog.show();
                }
                hideKeyboard();
                // 修改密码
                UserApi.getInstance().changePassword(PasswordEncoder.encode(oldPwdEdit.getText().toString()), newPwdEdit.getText().toString(), requestCallback);
            }
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows a toast and returns true.
     * Example: old "abc123", new "abc12", confirm "abc12" passes the empty, same-as-old and
     * mismatch checks, then fails the six-character minimum.
     */
    private boolean hasInputError(String oldPassword, String newPassword, String confirmPassword) {
        if (TextUtils.isEmpty(oldPassword)){
            ToastUtil.show(this, "请输入旧密码");
            return true;
        } else if (TextUtils.isEmpty(newPassword)){
            ToastUtil.show(this, "请输入新密码");
            return true;
        } else if (TextUtils.isEmpty(confirmPassword)){
            ToastUtil.show(this, "请再次输入新密码");
            return true;
        } else if (oldPassword.equals(newPassword)) {
            ToastUtil.show(this, "新密码不能和原密码相同~");
            return true;
        } else if (!newPassword.equals(confirmPassword)) {
            ToastUtil.show(this, "两次输入的新密码不一致~");
            return true;
        } else if (newPassword.length() < 6) {
            ToastUtil.show(this, "新密码，不少于6位~");
            return true;
        }
        return false;
    }

    /**
     * 切换密码可见性(显示隐藏)
     */
    public void togglePasswordVisibility(boolean pwdHidden, EditText editText) {
        // HideReturnsTransformationMethod shows the text plainly, and PasswordTransformationMethod
        // masks it.
        if (!pwdHidden) {
            editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        // 切换后将EditText光标置于文末
        CharSequence text = editText.getText();
        // Selection works only on Spannable text, so any other CharSequence leaves the cursor
        // where it was.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }
    }
}
