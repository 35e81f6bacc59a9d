/*
 * Builds a login dialog through a chained builder, with username and password fields, a title, a
 * message and up to two buttons. create inflates the layout, hides the title, message, buttons and
 * divider, and wires the eye icon. The setters fill in text and set show flags, and show turns
 * those flags into visibility and backgrounds before displaying. create must run before any other
 * method, since they all use views it looks up. The typed credentials are read through getUsername
 * and getPassword, and a button listener can do this because it runs before the dialog closes.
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

public class LoginEditDialog implements OnClickListener{
	private Context context;
	private Dialog dialog;
	private LinearLayout layout;
	private Display display;
	private TextView titleView,messageView;
	private Button negativeButton,positiveButton;
	private ImageView lineView;
	private EditText usernameEdit,passwordEdit;
	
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

	public LoginEditDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The display is kept so create can size the dialog to the screen width.
		display = windowManager.getDefaultDisplay();
	}

	public LoginEditDialog create() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.alerteditdialog, null);

		layout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		titleView = (TextView) view.findViewById(R.id.txt_title);
		titleView.setVisibility(View.GONE);
		messageView = (TextView) view.findViewById(R.id.txt_msg);
		messageView.setVisibility(View.GONE);
		negativeButton = (Button) view.findViewById(R.id.btn_neg);
		negativeButton.setVisibility(View.GONE);
		positiveButton = (Button) view.findViewById(R.id.btn_pos);
		positiveButton.setVisibility(View.GONE);
		lineView = (ImageView) view.findViewById(R.id.img_line);
		lineView.setVisibility(View.GONE);
		pwdToggle = (ImageView) view.findViewById(R.id.img_pwd);
		// Unlike the title and buttons, the eye icon and the two fields are not hidden here, so
		// they keep the visibility the layout gives them.
		pwdToggle.setOnClickListener(this);
		usernameEdit = (EditText) view.findViewById(R.id.et_username);
		passwordEdit = (EditText) view.findViewById(R.id.et_password);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// Width is 85% of the screen width in pixels, e.g. 720 gives 612, and the height wraps the
		// content.
		layout.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public LoginEditDialog setTitle(String title) {
		// Passing -1 for both color and size keeps the layout's styling.
		return setTitleStyle(title,-1,-1.0F);
	}
	
	/**
	 * -1 for color or size keeps the layout's color or size. Opaque white equals -1 as an ARGB int and
	 * is ignored the same way. An empty title gets placeholder text.
	 */
	public LoginEditDialog setTitleStyle(String title, int color, float size) {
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
	
	public String getUsername(){
		// Returns the current text, or an empty string if nothing was typed.
		return usernameEdit.getText().toString();
	}
	
	public String getPassword(){
		// Returns the current password text; it can be called from the positive listener before
		// the dialog closes.
		return passwordEdit.getText().toString();
	}

	public LoginEditDialog setPositiveButton(String text,
			final View.OnClickListener listener) {
		showPositiveButton = true;
		if ("".equals(text)) {
			positiveButton.setText("确定");
		} else {
			positiveButton.setText(text);
		}
		// The caller's listener runs first and the dialog then dismisses itself, so credentials
		// typed in are still readable inside the listener.
		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public LoginEditDialog setNegativeButton(String text,
			final View.OnClickListener listener) {
		showNegativeButton = true;
		if ("".equals(text)) {
			negativeButton.setText("取消");
		} else {
			negativeButton.setText(text);
		}
		// Same wrapping as the positive button, so the caller's code runs before the dialog
		// closes.
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	private void updateViews() {
		// With neither title nor message set, a default title fills the top of the dialog.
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
		// With no button configured, a default confirm button is shown that only closes the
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

		// Both buttons get paired left and right backgrounds with the divider shown; a single
		// button gets the standalone background below.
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
		// Flags turn into visibility only here, so they must be set before show for this showing
		// to reflect them.
		updateViews();
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.img_pwd){
			// The first tap switches to visible-password input with the open-eye icon, the next
			// back to masked input, and the flag alternates each time.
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
