/*
 * Thin presenter for the box screen: each method forwards straight to SendRequestToPen and returns
 * nothing, and results reach BlueBoxActivity only through its broadcast receiver.
 */
package com.mp.phone.module.logic.bluebox;

import android.content.Context;

import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.bluetooth.SendRequestToPen;

public class BlueBoxPresenter extends BaseBindable {

    public BlueBoxPresenter(Context context) {
        super(context);
    }

    public void connectBox(String name) {
        SendRequestToPen.sendBoxName(name);
    }

    public void startSearch() {
        SendRequestToPen.startDiscovery();
    }

    public void loadBondedList() {
        SendRequestToPen.getBondedList();
    }

}
