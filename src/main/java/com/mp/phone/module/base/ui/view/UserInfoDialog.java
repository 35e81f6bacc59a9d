/*
 * Builds a dialog pinned near the top of the screen from a user-info layout holding a radio group
 * for choosing sex. Its close icon and cancel button both close it. create must run before
 * dismissDialog, which only dismisses when the dialog is showing.
 */
package com.mp.phone.module.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;

import com.mp.phone.R;

/**
 * 用户信息悬浮框
 **/
public class UserInfoDialog implements OnClickListener {

	private Context context;
	private Dialog dialog;
	private RadioGroup userSex;
	private ImageView ivCloseDialog;
	private Button btnCancleInDialog;

	public UserInfoDialog(Context context) {
		this.context = context;
	}

	public UserInfoDialog create() {

		View view = LayoutInflater.from(context).inflate(
				R.layout.user_info_dialog, null);

		userSex = (RadioGroup) view.findViewById(R.id.rg_sex_choose);
		ivCloseDialog = (ImageView) view.findViewById(R.id.iv_close_dialog);
		// Both controls route to this object's onClick, which closes the dialog.
		ivCloseDialog.setOnClickListener(this);
		btnCancleInDialog = (Button) view.findViewById(R.id.btn_cancle_in_dialog);
		btnCancleInDialog.setOnClickListener(this);

		dialog = new Dialog(context, R.style.MyDialogStyle);

		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		// With top gravity, y is a downward offset in pixels from the top edge, so the dialog sits
		// 120 px below it.
		lp.y = 120;

		// The changed attributes only take effect once written back to the window.
		window.setAttributes(lp);
		dialog.setContentView(view);
		return this;
	}

	/**
	 * 关闭dialog
	 */
	public void dismissDialog() {
		// Guarded so calling this on a dialog that is already closed does nothing.
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any other clicked view is ignored.
		if (id == R.id.btn_cancle_in_dialog || id == R.id.iv_close_dialog) {
			dismissDialog();
		}
	}

}
