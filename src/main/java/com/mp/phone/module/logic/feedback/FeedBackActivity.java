/*
 * Shows the feedback web form in a WebView with a progress bar. When the page reports full
 * progress, it runs a script from FeedBackScriptBuilder that fills the form with app and login
 * details. Page alerts become toasts, and an alert whose text contains the success word closes the
 * screen.
 */
package com.mp.phone.module.logic.feedback;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.phone.module.base.ui.view.toast.ToastUtil;
import com.mp.sharedandroid.util.WebViewHelper;

/**
 * 
 * @描述: 意见反馈
 */

public class FeedBackActivity extends BaseActivity {
	protected BaseTitleView titleBar;
	protected ProgressBar progressBar;
	protected WebView webView;
	private FeedBackScriptBuilder scriptBuilder = new FeedBackScriptBuilder();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feed_back_activity);
		initViews();
	}

	private void initViews() {
		titleBar = (BaseTitleView) findViewById(R.id.titleBar);
		titleBar.setTitle("意见反馈");
		progressBar = (ProgressBar) findViewById(R.id.pb_load);
		webView = (WebView) findViewById(R.id.wv_feedback);

		WebViewHelper.setup(webView);

		webView.loadUrl("https://feedback.example/entity/firstPage/feed_back.jsp?color=28a1df");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				Log.e("test", "newProgress: " + newProgress);
				// At 100 the bar hides and the fill script runs. Any lower value shows the bar
				// again, so a later page load brings it back.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
					webView.loadUrl("javascript:" + scriptBuilder.buildFillScript());
				} else {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult jsResult) {
				// Only the presence of the success word decides between a success toast plus
				// closing the screen and an error toast.
				if (message.contains("成功")) {
					ToastUtil.showSuccess(message);
					FeedBackActivity.this.finish();
					WebViewHelper.destroy(webView);
				} else {
					ToastUtil.showError(message);
				}
				// Confirming the JsResult lets the page's alert call return; returning true tells
				// the WebView it need not show its own dialog.
				jsResult.confirm();
				return true;
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		WebViewHelper.destroy(webView);
	}
}
