/*
 * Shows the current value from the hint extra in one edit box and, on save, sends the trimmed text
 * through UserApi. Phone and e-mail go through modifyEpnInfo with the key mobile or email.
 * Nickname and every other title go through changeUserInfo, which takes the whole profile, so the
 * unchanged fields are read back from PrefsUtil. Only a successful reply reaches done, which
 * stores the value, broadcasts it and closes the screen; a failure shows a toast and leaves the
 * screen open.
 */
package com.mp.phone.module.logic.userset;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.api.UserApi;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.phone.module.logic.bean.ModifyUserInfo;
import com.mp.shared.common.NetworkResult;
import com.mp.shared.common.bean.UpdateUserInfoModel;
import com.mp.sharedandroid.net.HttpRequest;
import com.mp.sharedandroid.net.RequestCallback;
import com.mp.sharedandroid.util.PrefsUtil;

/**
 * Edits one profile field, named by the extra "title" (修改昵称, 修改年龄, 修改电话 or 修改邮箱) with the
 * current value in "hint". Nickname and age are saved to the account, phone and e-mail through
 * modifyEpnInfo; every field is kept in prefs and
 * announced with its com.jalnorio.uc.ALTER_USER_* broadcast.
 */
public class UserSetActivity extends BaseActivity {
    private String title;
    private EditText contentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_set_activity);
        // title alone decides what save does; a title that is none of the four texts falls into
        // the age branch.
        title = getIntent().getStringExtra("title");
        ((BaseTitleView) findViewById(R.id.titleBar)).setTitle(title);
        contentEdit = (EditText) findViewById(R.id.et_content);
        CharSequence hint = getIntent().getCharSequenceExtra("hint");
        contentEdit.setText(hint);
        ((Button) findViewById(R.id.btn_save)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a value made only of spaces counts as empty and is
                // refused.
                save(contentEdit.getText().toString().trim());
            }
        });
    }

    private void save(final String value) {
        if (TextUtils.isEmpty(value)) {
            ToastUtil.show("内容不能为空");
            return;
        }
        if ("修改电话".equals(title) || "修改邮箱".equals(title)) {
            // The same key serves as both the pref key and the broadcast extra name.
            final String key = "修改电话".equals(title) ? "mobile" : "email";
            UserApi.getInstance().modifyEpnInfo(key, value, new RequestCallback() {
                @Override
                public void onSuccess(HttpRequest request, Object object, String body) {
                    // The callback delivers the parsed reply as object; a null result shows the
                    // generic failure text.
                    NetworkResult<ModifyUserInfo> result = (NetworkResult<ModifyUserInfo>) object;
                    if (result != null && result.isGood()) {
                        done(key, key, "mobile".equals(key) ? "com.jalnorio.uc.ALTER_USER_PHONE" : "com.jalnorio.uc.ALTER_USER_EMAIL", value);
                    } else {
                        ToastUtil.show(result == null ? "修改失败" : result.getErrorMsg());
                    }
                }

                @Override
                public void onFailure(HttpRequest request, String url, ErrorType errorType, String message) {
                    ToastUtil.show(getString(R.string.noNetwork));
                }
            });
            return;
        }
        // Any title that is not the nickname is saved as the age.
        final boolean nickname = "修改昵称".equals(title);
        // Only the edited field takes the new value. Editing the age to 12, for example, sends the
        // stored trueName, then 12, then the stored grade, the address value and sex.
        UserApi.getInstance().changeUserInfo(
                nickname ? value : PrefsUtil.get("trueName", "").toString(),
                nickname ? PrefsUtil.get("age", "0").toString() : value,
                PrefsUtil.get("grade", "").toString(),
                PrefsUtil.get("", "address").toString(),
                PrefsUtil.get("sex", "男").toString(),
                new RequestCallback() {
                    @Override
                    public void onSuccess(HttpRequest request, Object object, String body) {
                        NetworkResult<UpdateUserInfoModel> result = (NetworkResult<UpdateUserInfoModel>) object;
                        // Unlike the phone and e-mail path, this path also needs the reply data to
                        // be present and its success value to be true.
                        if (result != null && result.isGood() && result.getData() != null
                                && Boolean.valueOf(result.getData().success)) {
                            if (nickname) {
                                done("trueName", "nickname", "com.jalnorio.uc.ALTER_USER_NICKNAME", value);
                            } else {
                                done("age", "age", "com.jalnorio.uc.ALTER_USER_AGE", value);
                            }
                        } else {
                            ToastUtil.show(result == null ? "修改失败" : result.getErrorMsg());
                        }
                    }

                    @Override
                    public void onFailure(HttpRequest request, String url, ErrorType errorType, String message) {
                        ToastUtil.show(getString(R.string.noNetwork));
                    }
                });
    }

    /**
     * Writes the pref under prefKey, which can differ from the extra name (trueName against
     * nickname), then broadcasts action with the value and closes the screen.
     */
    private void done(String prefKey, String extra, String action, String value) {
        PrefsUtil.put(prefKey, value);
        sendBroadcast(new Intent(action).putExtra(extra, value));
        finish();
    }
}
