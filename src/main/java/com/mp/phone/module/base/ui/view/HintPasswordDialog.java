/*
 * Builds a centered alert dialog through a chained builder, with an optional title, message,
 * password field and one or two buttons. create inflates the layout and hides every optional view.
 * The setters fill in text and listeners and record what was asked for in the show flags. show
 * then runs updateViews to turn those flags into visibility and button backgrounds before
 * displaying. create must be called before any setter or getter, since they all use views it looks
 * up, and an eye icon switches the password between masked and plain text.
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

public class HintPasswordDialog implements OnClickListener{
	private Context context;
	private Dialog dialog;
	private LinearLayout layout;
	private Display display;
	private TextView titleView,messageView;
	private Button negativeButton,positiveButton;
	private ImageView lineView;
	private EditText passwordEdit;
	
	private ImageView pwdToggle;
	private LinearLayout editLayout;
	
	private boolean showTitle = false;
	private boolean showMessage = false;
	private boolean showPasswordHint = false;
	private boolean showPositiveButton = false;
	private boolean showNegativeButton = false;
	/**
	 * Read on each tap of the eye icon; starting as true means the first tap reveals the password.
	 */
	private boolean pwdVisible = true;

	public HintPasswordDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// The display is kept so create can size the dialog to the screen width.
		display = windowManager.getDefaultDisplay();
	}

	public HintPasswordDialog create() {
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
		// The dialog object itself handles the eye icon's clicks; see onClick.
		pwdToggle.setOnClickListener(this);
		editLayout = (LinearLayout) view.findViewById(R.id.ll_edit);
		editLayout.setVisibility(View.GONE);

		dialog = new Dialog(context, R.style.AlertDialogStyle);
		dialog.setContentView(view);
		// Width is 85% of the screen width in pixels, e.g. 1080 gives 918, and the height follows
		// the content.
		layout.setLayoutParams(new FrameLayout.LayoutParams(
				(int) (display.getWidth() * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT));
		return this;
	}

	public HintPasswordDialog setTitle(String title) {
		// Passing -1 for both color and size keeps the layout's own styling.
		return setTitleStyle(title,-1,-1.0F);
	}
	
	/**
	 * color is an ARGB color and size a text size, and -1 leaves either unchanged. Opaque white is also
	 * -1 as an int, so it is ignored like the sentinel. An empty title falls back to fixed
	 * placeholder text.
	 */
	public HintPasswordDialog setTitleStyle(String title, int color, float size) {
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

	public HintPasswordDialog setMessage(String msg) {
		showMessage = true;
		if ("".equals(msg)) {
			messageView.setText("内容");
		} else {
			messageView.setText(msg);
		}
		return this;
	}
	
	public HintPasswordDialog setPasswordHint(String hint){
		showPasswordHint = true;
		passwordEdit.setHint(hint);
		// The edit row becomes visible at once, while the field and toggle inside it only become
		// visible when show runs.
		editLayout.setVisibility(View.VISIBLE);
		return this;
	}
	
	public String getPassword(){
		// Returns whatever is typed, or an empty string if nothing was entered.
		return passwordEdit.getText().toString();
	}

	public HintPasswordDialog setCancelable(boolean cancel) {
		// Needs create to have run first, since the dialog is built there.
		dialog.setCancelable(cancel);
		return this;
	}

	public HintPasswordDialog setPositiveButton(String text,
			final View.OnClickListener listener) {
		showPositiveButton = true;
		if ("".equals(text)) {
			positiveButton.setText("确定");
		} else {
			positiveButton.setText(text);
		}
		// The caller's listener runs first and the dialog then closes itself, so listeners need
		// not dismiss it and can still read getPassword.
		positiveButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	public HintPasswordDialog setNegativeButton(String text,
			final View.OnClickListener listener) {
		showNegativeButton = true;
		if ("".equals(text)) {
			negativeButton.setText("取消");
		} else {
			negativeButton.setText(text);
		}
		negativeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				listener.onClick(v);
				dialog.dismiss();
			}
		});
		return this;
	}

	private void updateViews() {
		// With neither title nor message set, a default title is shown so the top of the dialog is
		// never blank.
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
		// of either kind gets the single-button background below.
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
		// Visibility is applied only here, so flags set after show take effect on the next show.
		updateViews();
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.img_pwd){
			// With pwdVisible true the field switches to visible-password input and the open-eye
			// icon, otherwise back to masked input; the flag then flips for the next tap.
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
