/*
 * An EditText that shows a clear icon at its right edge while it holds text, and empties itself
 * when that icon is tapped. A text watcher re-checks the icon after every edit. Focus changes hide
 * the icon on blur and re-check it on focus.
 */
package com.mp.phone.module.logic.baseview.deledit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.mp.phone.R;

public class EditTextWithDelete extends EditText implements View.OnFocusChangeListener {

	private Drawable deleteIcon;
	private Context context;

	public EditTextWithDelete(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public EditTextWithDelete(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

		init();
	}

	public EditTextWithDelete(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		init();
	}

	private void init() {
		deleteIcon = context.getResources().getDrawable(
				R.drawable.log_delete);

		this.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateDeleteIcon();
			}
		});
		// Sets the icon once up front, so a field created with text shows it before any edit.
		this.updateDeleteIcon();
	}

	private void updateDeleteIcon() {
		if (this.length() == 0) {
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		} else {
			this.setCompoundDrawablesWithIntrinsicBounds(null, null,
					deleteIcon, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (deleteIcon != null && event.getAction() == MotionEvent.ACTION_UP) {
			int x = (int) event.getX();
			// The right compound drawable lies between the width minus the total right padding and
			// the width minus the plain right padding.
			boolean inIconX = x > (getWidth() - getTotalPaddingRight())
					&& x < (getWidth() - getPaddingRight());
			boolean inIconY = false;
			int iconHeight = deleteIcon.getBounds().height();
			int y = (int) event.getY();
			// The icon is taken as vertically centred: a height of 100 with a 40-pixel icon gives
			// centerHeight 30, so y must fall strictly between 30 and 70.
			int centerHeight = (this.getHeight() - iconHeight) / 2;
			if (y > centerHeight && y < iconHeight + centerHeight) {
				inIconY = true;
			}

			if (inIconX && inIconY) {
				// Clearing triggers afterTextChanged, which removes the icon, and the event still
				// reaches the superclass.
				this.setText("");
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			this.updateDeleteIcon();
		} else {
			this.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}
}
