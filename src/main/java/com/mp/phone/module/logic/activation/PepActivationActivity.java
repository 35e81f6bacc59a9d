/*
 * Collects a nine-character activation code and returns it to the caller. Typing goes into a
 * single EditText whose text is mirrored, one character per slot, into nine TextViews, each with
 * an underline view; the underline of the next empty slot is highlighted. The activate button
 * stays disabled until all nine characters are present. Pressing it validates the code through
 * ActivationRequest behind a progress dialog and finishes with the code as a result extra.
 */
package com.mp.phone.module.logic.activation;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.mp.phone.R;
import com.mp.phone.module.base.BaseBindable;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.BackspaceInputConnection;
import com.mp.phone.module.base.ui.view.HintPasswordDialog;
import com.mp.phone.module.base.ui.view.ProgressHud;
import com.mp.phone.module.base.ui.view.TEditText;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PepActivationActivity extends AppCompatActivity implements
		View.OnClickListener {

    private ActivationRequest activationRequest;
	private TEditText inputBox;
	private TextView activationButton;
	private TextView skipButton;
	private EditText codeInput;
	/**
	 * Index i of digitViews and digitLines belongs to character i of the code, so both lists must
	 * hold nine entries to match the length filter.
	 */
	private ArrayList<TextView> digitViews = new ArrayList<TextView>();
	private ArrayList<View> digitLines = new ArrayList<View>();
    private ProgressHud loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.module_activity_pep_activation_new);

		// FLAG_TRANSLUCENT_STATUS exists from SDK 19 on, so older devices skip it.
		if (Build.VERSION.SDK_INT >= 19) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
        setActivationRequest(new ActivationRequest(this));
		initViews();

        loadingDialog = new ProgressHud(this, "", 0);
	}

	private void initViews() {
		BaseTitleView titleBar = (BaseTitleView) findViewById(R.id.titleBar);
		titleBar.setTitle(getString(R.string.activation_code));
		titleBar.setLeftText("");

		activationButton = (TextView) findViewById(R.id.tv_activation);
		activationButton.setOnClickListener(this);
		skipButton = (TextView) findViewById(R.id.tv_skip);
		skipButton.setOnClickListener(this);

		TextView textView1 = (TextView) findViewById(R.id.txt_1);
		TextView textView2 = (TextView) findViewById(R.id.txt_2);
		TextView textView3 = (TextView) findViewById(R.id.txt_3);
		TextView textView4 = (TextView) findViewById(R.id.txt_4);
		TextView textView5 = (TextView) findViewById(R.id.txt_5);
		TextView textView6 = (TextView) findViewById(R.id.txt_6);
		TextView textView7 = (TextView) findViewById(R.id.txt_7);
		TextView textView8 = (TextView) findViewById(R.id.txt_8);
		TextView textView9 = (TextView) findViewById(R.id.txt_9);

		digitViews.add(textView1);
		digitViews.add(textView2);
		digitViews.add(textView3);
		digitViews.add(textView4);
		digitViews.add(textView5);
		digitViews.add(textView6);
		digitViews.add(textView7);
		digitViews.add(textView8);
		digitViews.add(textView9);

		View line1 = (View) findViewById(R.id.line1);
		View line2 = (View) findViewById(R.id.line2);
		View line3 = (View) findViewById(R.id.line3);
		View line4 = (View) findViewById(R.id.line4);
		View line5 = (View) findViewById(R.id.line5);
		View line6 = (View) findViewById(R.id.line6);
		View line7 = (View) findViewById(R.id.line7);
		View line8 = (View) findViewById(R.id.line8);
		View line9 = (View) findViewById(R.id.line9);

		digitLines.add(line1);
		digitLines.add(line2);
		digitLines.add(line3);
		digitLines.add(line4);
		digitLines.add(line5);
		digitLines.add(line6);
		digitLines.add(line7);
		digitLines.add(line8);
		digitLines.add(line9);
		
		codeInput = (EditText) findViewById(R.id.et_input);
		installInputFilter(codeInput);
		codeInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every slot is rewritten from the whole text on each change. Inserts, deletions
				// and pastes therefore all end with slot i showing character i, and with every
				// underline reset to the default colour.
				for (int i = 0; i < digitViews.size(); i++) {
					if (i < s.length()) {
						char c = s.charAt(i);
						digitViews.get(i).setText(String.valueOf(c));
					} else {
						digitViews.get(i).setText("");
					}
					digitLines.get(i).setBackgroundResource(R.color.dialog_line_color);
				}

				// With nine characters the last underline is highlighted. Otherwise the underline
				// at the current length marks the next slot: after 3 characters, index 3, the
				// fourth slot, is highlighted. The length filter keeps the index at most 8.
				if (s.length() >= 9) {
					// Toggles the field off and back on without changing its text.
					codeInput.setEnabled(false);
					codeInput.setEnabled(true);
					activationButton.setEnabled(true);
					digitLines.get(8).setBackgroundResource(R.color.topbar);
					
				} else {
					activationButton.setEnabled(false);
					digitLines.get(s.length()).setBackgroundResource(R.color.topbar);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

    /**
     * Accepts any BaseBindable but casts it, so anything other than an ActivationRequest throws
     * ClassCastException.
     */
    public void setActivationRequest(BaseBindable activationRequest) {
        this.activationRequest = (ActivationRequest) activationRequest;
    }

	private void showMessage(String msg) {
		// Messages containing 失效 or 错误 open a dialog that must be acknowledged, and all others
		// show as a toast. msg must be non-null.
		if (msg.contains("失效") || msg.contains("错误")) {
			new HintPasswordDialog(PepActivationActivity.this)
					.create()
					.setTitle(msg)
					.setPositiveButton("我知道了", new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					}).show();
		} else {
			ToastUtil.show(msg);
		}
	}


	/**
	 * inputBoxes, focusIndex and code back refreshInputs, inputWatcher and deleteListener, which
	 * form a per-box input scheme separate from the single codeInput flow.
	 */
	private ArrayList<TEditText> inputBoxes = new ArrayList<TEditText>();
	private int focusIndex = 0;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_activation:
            loadingDialog.show();
            activationRequest.validate(codeInput.getText().toString(), new ActivationRequest.ActivationCallback() {
                @Override
                public void onSuccess() {
                    loadingDialog.dismiss();
                    ToastUtil.show("恭喜您激活成功");
                    Intent intent = new Intent();
                    // Callers read the validated code from the rjsActivationCode extra.
                    intent.putExtra("rjsActivationCode", codeInput.getText().toString());
                    setResult(RESULT_OK, intent);
                    PepActivationActivity.this.finish();

                }

                @Override
                public void onFailure(String message) {
                    loadingDialog.dismiss();
                    showMessage(message);
                }
            });
			break;
		case R.id.tv_skip:
            Intent intent = new Intent();
            // Skip also reports RESULT_OK, so callers tell the two cases apart only by the skip
            // extra.
            intent.putExtra("skip",true);
			setResult(RESULT_OK,intent);
			finish();
			break;
		}
	}

	/**
	 * When code reaches nine characters, this enables the button. Otherwise it disables the button
	 * and, if focusIndex differs from the code length, moves focus to the box at that length and
	 * disables the old box. For example, code length 2 with focusIndex 1 moves focus from box 1 to
	 * box 2.
	 */
	private void refreshInputs() {
		if (code.length() == 9) {
			inputBox.setEnabled(false);
			inputBox.setEnabled(true);
			activationButton.setEnabled(true);
		} else {
			activationButton.setEnabled(false);
			if (focusIndex != code.length()) {
				TEditText input = inputBoxes.get(code.length());
				input.setEnabled(true);
				input.requestFocus();
				inputBoxes.get(focusIndex).setEnabled(false);
				focusIndex = code.length();
			}
		}
	}

	private void installInputFilter(EditText inputText) {
		InputFilter filter = new InputFilter() {
			// 实现输入对字符的过滤
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// The character class holds ASCII and full-width punctuation plus the space. A
				// match anywhere in the inserted text rejects the whole insertion.
				String speChat = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？ ]";
				Pattern pattern = Pattern.compile(speChat);
				Matcher matcher = pattern.matcher(source.toString());
				if (matcher.find()) {
					// Returning an empty string drops the inserted text, while null accepts it
					// unchanged. For example, pasting "AB C" inserts nothing because of the space.
					return "";
				}
				return null;
			}
		};
		// Runs after the character filter and truncates input to nine characters, the number of
		// slots.
		InputFilter lengthFilter = new InputFilter.LengthFilter(9);
		inputText.setFilters(new InputFilter[] { filter, lengthFilter });
	}


	private String code = "";

	TextWatcher inputWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Appends the whole sequence s, not only the new characters, while code is shorter
			// than nine.
			if (code.length() < 9) {
				code = code + s;
				refreshInputs();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	BackspaceInputConnection.OnBackspaceListener deleteListener = new BackspaceInputConnection.OnBackspaceListener() {

		@Override
		public boolean onBackspace() {
			// A backspace on an empty code leaves it empty but still refreshes the boxes and
			// clears the focused one.
			if (code.length() > 0) {
				code = code.substring(0, code.length() - 1);
			}
			refreshInputs();

			TEditText input = inputBoxes.get(focusIndex);
			input.setText("");

			return true;
		}
	};

}
