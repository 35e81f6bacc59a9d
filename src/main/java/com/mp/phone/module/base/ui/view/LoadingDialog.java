package com.mp.phone.module.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp.phone.R;

/**
 * 带加载动画的进度条
 */
public class LoadingDialog extends Dialog {
    private TextView loadingText;
    private ImageView loadingView;

    private LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * drawableID must be an animation-list drawable, otherwise the cast of the background fails.
     */
    public static LoadingDialog createLoadingDialog(Context context, String msg, int drawableID) {
        // 首先得到整个View
        View view = LayoutInflater.from(context).inflate(R.layout.ucprogressdialog, null);
        // 获取整个布局
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.uc_loading_dialog);
        // 提示文字
        TextView loadingText = (TextView) view.findViewById(R.id.tv_loading);
        // 页面中的加载图片
        ImageView loadingView = (ImageView) view.findViewById(R.id.iv_loading);
        // 设置加载动画
        loadingView.setBackgroundResource(drawableID);
        AnimationDrawable animationDrawable = (AnimationDrawable) loadingView.getBackground();
        // The animation starts here, before the dialog is shown.
        animationDrawable.start();

        loadingText.setText(msg);
        // 创建自定义样式的dialog
        LoadingDialog loadingDialog = new LoadingDialog(context, R.style.loading_dialog);
        loadingDialog.loadingText = loadingText;
        loadingDialog.loadingView = loadingView;
        // Touches outside the dialog do not close it.
        loadingDialog.setCanceledOnTouchOutside(false);
        // 设置布局
        loadingDialog.setContentView(layout);

        return loadingDialog;
    }

    public void setLoadingText(String string) {
        loadingText.setText(string);
    }
}
