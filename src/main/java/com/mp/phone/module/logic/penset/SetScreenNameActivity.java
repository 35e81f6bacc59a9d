/*
 * Lets the user enter a nickname. Save trims the input and hands it to SetScreenNamePresenter. On
 * success the screen broadcasts an update action, shows a toast and closes; on error it shows the
 * message and stays open.
 */
package com.mp.phone.module.logic.penset;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;

/**
 * 设置昵称界面
 */
public class SetScreenNameActivity extends BaseActivity implements View.OnClickListener {

    private SetScreenNamePresenter presenter;

    private BaseTitleView titleBar;
    private EditText nameInput;
    private Button saveButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_set_screenname);
        // The presenter is set before setupView attaches the save listener, so a click always
        // finds it.
        setPresenter(new SetScreenNamePresenter(this));
        bindViews();
        setupView();
    }

    /**
     * Casts to SetScreenNamePresenter, so any other BaseBindable throws ClassCastException.
     */
    public void setPresenter(BaseBindable presenter) {
        this.presenter = (SetScreenNamePresenter) presenter;
    }

    private void bindViews() {
        titleBar = (BaseTitleView) findViewById(R.id.titleBar);
        nameInput = (EditText) findViewById(R.id.et_set);
        saveButton = (Button) findViewById(R.id.btn_save);
    }

    private void setupView() {
        titleBar.setTitle(getString(R.string.setScreenName));
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_save) {
            // The input is trimmed first, so "  Tom " is saved as "Tom", and input of only spaces
            // becomes empty, which the presenter rejects.
            String nickName = nameInput.getText().toString().trim();
            presenter.changeNickName(nickName, new SetScreenNamePresenter.NameCallback() {
                @Override
                public void onSuccess() {
                    Intent intent = new Intent();
                    // Other screens can listen for this action to refresh the nickname they show.
                    intent.setAction("com.jalnorio.ddb.update_screenname_action");
                    sendBroadcast(intent);
                    ToastUtil.showSuccess("修改成功");
                    finish();
                }

                @Override
                public void onError(String msg) {
                    // The message comes from the presenter, for example the empty-nickname error.
                    ToastUtil.showError(msg);
                }
            });
        }
    }
}
