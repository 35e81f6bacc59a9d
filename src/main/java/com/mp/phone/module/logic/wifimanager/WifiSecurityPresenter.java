/*
 * Holds only the secured-type test: a type of "3" or "2" is secured, and null or any other string
 * is not, the same as WifiPresenter's test.
 */
package com.mp.phone.module.logic.wifimanager;

import android.content.Context;

import com.mp.phone.module.base.BaseBindable;

public class WifiSecurityPresenter extends BaseBindable {
    public WifiSecurityPresenter(Context context) {
        super(context);
    }
    public Boolean isSecureType(String type){
        if ("3".equals(type)
                || "2".equals(type)){
            return true;
        }else {
            return false;
        }
    }
}
