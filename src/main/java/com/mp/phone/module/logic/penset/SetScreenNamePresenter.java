/*
 * Checks a nickname and, when it is not empty, caches it and sends it to the pen. The callback is
 * called at once, without waiting for any reply from the pen.
 */
package com.mp.phone.module.logic.penset;

import android.content.Context;
import android.text.TextUtils;

import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.bluetooth.SendRequestToPen;
import com.mp.sharedandroid.util.PrefsUtil;

public class SetScreenNamePresenter extends BaseBindable {
    public SetScreenNamePresenter(Context context) {
        super(context);
    }

    /**
     * 修改昵称
     */
    public void changeNickName(String nickName, NameCallback callback) {
        // TextUtils.isEmpty is true for both null and "". Either value goes to onError, and
        // nothing is saved or sent.
        if (!TextUtils.isEmpty(nickName)) {
            PrefsUtil.put("nickname", nickName);
            SendRequestToPen.changeNickName(nickName);
            if (callback != null) {
                callback.onSuccess();
            }
        } else {
            if (callback != null) {
                callback.onError("昵称不能为空!");
            }
        }
    }

    /**
     * Called synchronously from changeNickName, on the caller's thread.
     */
    public interface NameCallback {
        void onSuccess();

        void onError(String msg);
    }
}
