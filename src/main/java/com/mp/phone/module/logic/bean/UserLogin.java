/*
 * Observable holder for the username and password typed on a login form.
 */
package com.mp.phone.module.logic.bean;

import android.databinding.BaseObservable;

import com.mp.phone.IntConstants;

/***
 * 用户密码登录
 */
public final class UserLogin extends BaseObservable {

    private String userName;
    private String passWord;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        // Each setter notifies its own binding id, SECOND_CODE for the name and FIRST_CODE for the
        // password.
        notifyPropertyChanged(IntConstants.SECOND_CODE);
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
        notifyPropertyChanged(IntConstants.FIRST_CODE);
    }

}
