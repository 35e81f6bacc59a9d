/*
 * Empty view model for the password screen that only hands its context to BaseBindable.
 */
package com.mp.phone.module.logic.password;

import android.content.Context;

import com.mp.phone.module.base.BaseBindable;

/**
 * 说明: 修改密码ViewModel
 */
public class AlterPwdModel extends BaseBindable {
    public AlterPwdModel(Context context) {
        super(context);
    }
}
