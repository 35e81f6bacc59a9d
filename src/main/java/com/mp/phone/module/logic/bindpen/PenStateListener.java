/*
 * Callback through which the bind screens are told about BindPen.STATE changes.
 */
package com.mp.phone.module.logic.bindpen;

import com.mp.phone.module.logic.bean.BindPen;

/**
 * 绑定笔的状态监听器
 */
public interface PenStateListener {

    public void onStateChanged(BindPen.STATE state);
}
