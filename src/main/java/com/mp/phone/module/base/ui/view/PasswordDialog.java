/*
 * Builds a centered alert dialog through a chained builder, with an optional title, message and up
 * to two buttons, and a password field with an eye toggle that create hides along with the other
 * optional views. The setters fill in text and listeners and record show flags, and show applies
 * those flags through updateViews before displaying. create must be called first, since every
 * other method uses the views or the dialog it creates. Tapping the eye icon switches the field
 * between masked and plain input.
 */
package com.mp.phone.module.base.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mp.phone.R;

public class PasswordDialog implements OnClickListener{
	private Context context;
	private Dialog dialog;
	private LinearLayout layout;
	private Display display;
	private TextView titleView,messageView;
	private Button negativeButton,positiveButton;
	private ImageView lineView;
	private EditText passwordEdit;
	
	private ImageView pwdToggle;
	
	private boolean showTitle = false;
	private boolean showMessage = false;
	private boolean showPasswordHint = false;
	private boolean showPositiveButton = false;
	private boolean showNegativeButton = false;
	/**
	 * Read on each tap of the eye icon; starting as true means the first tap reveals the password.
	 */
	private boolean pwdVisible = true;

	public PasswordDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The display is kept so create can size the dialog to the screen width.
		display = windowManager.getDefaultDisplay();
	}

	public PasswordDialog create() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.view_myalertdialog, null);

		layout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		titleView = (TextView) view.findViewById(R.id.txt_title);
		titleView.setVisibility(View.GONE);
		messageView = (TextView) view.findViewById(R.id.txt_msg);
		messageView.setVisibility(View.GONE);
		passwordEdit = (EditText) view.findViewById(R.id.et_password);
		passwordEdit.setVisibility(View.GONE);
		negativeButton = (Button) view.findViewById(R.id.btn_neg);
		negativeButton.setVisibility(View.GONE);
		positiveButton = (Button) view.findViewById(R.id.btn_pos);
		positiveButton.setVisibility(View.GONE);
		lineView = (ImageView) view.findViewById(R.id.img_line);
		lineView.setVisibility(View.GONE);
		pwdToggle = (ImageView) view.findViewById(R.id.img_pwd);
		pwdToggle.setVisibility(View.GONE);
		// The dialog object itself receives the eye icon's clicks; see onClick.
		pwdToggle.setOnClickListener(this);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// Width is 85% of the screen width in pixels, e.g. 1080 gives 918, and the height wraps
		// the content.
		layout.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public PasswordDialog setTitle(String title) {
		// Passing -1 for both color and size keeps the layout's styling.
		return setTitleStyle(title,-1,-1.0F);
	}
	
	/**
	 * color is a color and size a text size, and -1 means keep the current value. Opaque white is -1 as an
	 * int, so it is skipped as well. An empty title shows placeholder text.
	 */
	public PasswordDialog setTitleStyle(String title, int color, float size) {
		showTitle = true;
		if ("".equals(title)) {
			titleView.setText("标题");
		} else {
			titleView.setText(title);
		}
		if(-1 != color){
			titleView.setTextColor(color);
		}
		if(-1.0F != size){
			titleView.setTextSize(size);
		}
		return this;
	}

	public PasswordDialog setMessage(String msg) {
		showMessage = true;
		// An empty message gets placeholder text; the message view itself stays hidden until show.
		if ("".equals(msg)) {
			messageView.setText("内容");
		} else {
			messageView.setText(msg);
		}
		return this;
	}
	
	public PasswordDialog setCancelable(boolean cancel) {
		// Needs create to have run, since the dialog is built there.
		dialog.setCancelable(cancel);
		return this;
	}

	public PasswordDialog setPositiveButton(String text,
			final View.OnClickListener listener) {
		showPositiveButton = true;
		if ("".equals(text)) {
			positiveButton.setText("确定");
		} else {
			positiveButton.setText(text);
		}
		// The caller's listener runs first and the dialog then dismisses itself, so listeners need
		// not close it.
		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public PasswordDialog setNegativeButton(String text,
			final View.OnClickListener listener) {
		showNegativeButton = true;
		if ("".equals(text)) {
			negativeButton.setText("取消");
		} else {
			negativeButton.setText(text);
		}
		// Same wrapping as the positive button: the caller's code runs before the dialog is
		// dismissed.
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	private void updateViews() {
		// With neither title nor message set, a default title is shown.
		if (!showTitle && !showMessage) {
			titleView.setText("提示");
			titleView.setVisibility(View.VISIBLE);
		}
		if (showTitle) {
			titleView.setVisibility(View.VISIBLE);
		}
		if (showMessage) {
			messageView.setVisibility(View.VISIBLE);
		}
		if (showPasswordHint){
			passwordEdit.setVisibility(View.VISIBLE);
			pwdToggle.setVisibility(View.VISIBLE);
		}
		// With no button configured, a single default confirm button is added that only closes the
		// dialog.
		if (!showPositiveButton && !showNegativeButton) {
			positiveButton.setText("确定");
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton
					.setBackgroundResource(R.drawable.alertdialog_single_selector);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
		}

		// Two buttons get left and right backgrounds with the divider between them; a lone button
		// uses the single-button background.
		if (showPositiveButton && showNegativeButton) {
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton
					.setBackgroundResource(R.drawable.alertdialog_right_selector);
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton
					.setBackgroundResource(R.drawable.alertdialog_left_selector);
			lineView.setVisibility(View.VISIBLE);
		}

		if (showPositiveButton && !showNegativeButton) {
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton
					.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}

		if (!showPositiveButton && showNegativeButton) {
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton
					.setBackgroundResource(R.drawable.alertdialog_single_selector);
		}
	}

	public void show() {
		updateViews();
		// A second call on an open dialog reapplies the flags without calling show again.
		if(!dialog.isShowing())
			dialog.show();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.img_pwd){
			// With pwdVisible true the field switches to visible-password input and the open-eye
			// icon, otherwise back to masked; the flag then flips.
			if(pwdVisible){
				pwdToggle.setImageResource(R.drawable.pwd_visible);
				passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
			} else {
				pwdToggle.setImageResource(R.drawable.pwd_hidden);
				passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			}
			pwdVisible = !pwdVisible;
		}
	}
}
