/*
 * create inflates the layout and finds the title, content and both buttons, so it must run before
 * any setter, which would otherwise hit null views. setVersionName and setContent simply call
 * setTitle and setMessage. Each button runs the caller's listener first and then closes the
 * dialog.
 */
package com.mp.phone.module.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mp.phone.R;

/**
 * Offers a new app version: its name, what is new, and buttons to update or not. Either button closes it.
 */
public class UpdateDialog {
    private final Context context;
    private Dialog dialog;
    private TextView titleView;
    private TextView contentView;
    private Button positiveButton;
    private Button negativeButton;

    public UpdateDialog(Context context) {
        this.context = context;
    }

    public UpdateDialog create() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        titleView = (TextView) view.findViewById(R.id.tv_update_title);
        contentView = (TextView) view.findViewById(R.id.tv_update_content);
        positiveButton = (Button) view.findViewById(R.id.btn_update);
        negativeButton = (Button) view.findViewById(R.id.btn_update_cancel);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        return this;
    }

    /** The version's name. */
    public UpdateDialog setTitle(String versionName) {
        // A fixed prefix goes before the given name, so "2.1" shows as "发现新版本 2.1".
        titleView.setText("发现新版本 " + versionName);
        return this;
    }

    public UpdateDialog setVersionName(String versionName) {
        return setTitle(versionName);
    }

    /** What is new in it. */
    public UpdateDialog setMessage(String content) {
        contentView.setText(content);
        return this;
    }

    public UpdateDialog setContent(String content) {
        return setMessage(content);
    }

    public UpdateDialog setPositiveButton(View.OnClickListener listener) {
        bind(positiveButton, listener);
        return this;
    }

    public UpdateDialog setNegativeButton(View.OnClickListener listener) {
        bind(negativeButton, listener);
        return this;
    }

    /**
     * The listener must not be null; it runs before dismiss, so the dialog is still showing when
     * it does.
     */
    private void bind(Button button, final View.OnClickListener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(v);
                dialog.dismiss();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
