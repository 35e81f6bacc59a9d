/*
 * Holds the view state of a pen-binding screen for data binding: a scan flag and an animation
 * drawable.
 */
package com.mp.phone.module.logic.bean;

import android.databinding.BaseObservable;
import android.graphics.drawable.AnimationDrawable;

import com.mp.phone.IntConstants;

public class BindPen extends BaseObservable {

    public enum STATE {
        // 准备中
        PREPARE,
        // 扫描中
        SCANING,
        // 扫描完成
        FINISH
    }

    private AnimationDrawable animationDrawable;
    private boolean isScan = false;

    public BindPen() {
    }

    public AnimationDrawable getAnimationDrawable() {
        return animationDrawable;
    }

    public void setAnimationDrawable(AnimationDrawable animationDrawable) {
        this.animationDrawable = animationDrawable;
    }

    public boolean isScan() {
        return isScan;
    }

    public void setScan(boolean isScan) {
        this.isScan = isScan;
        // Only the scan flag notifies, on the IntConstants.SECOND_CODE id; setting the drawable
        // does not.
        notifyPropertyChanged(IntConstants.SECOND_CODE);
    }

}
