/*
 * Loads the intent's "url" in a plain WebView with JavaScript on, zoom off and a transparent
 * background, and keeps every followed link inside that view. The title bar's left button and key
 * presses both step back through web history and leave the page only when there is none. A
 * progress bar tracks loading, hiding at 100 percent. The title starts from the WebView and is
 * then replaced by the intent's "title" extra when that is non-empty.
 */
package com.mp.phone.module.logic.help;

import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.sharedandroid.util.WebViewHelper;

public class WebActivity extends BaseActivity {
    protected ProgressBar progressBar;
    protected String title;
    protected BaseTitleView titleBar;
    protected String url;
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feed_back_activity);
        // When getIntent is null, url and title stay null; loadUrl then gets null in initViews.
        if (getIntent() != null) {
            this.url = getIntent().getStringExtra("url");
            this.title = getIntent().getStringExtra("title");
        }
        initViews();
        // Runs after initViews so a non-empty intent title replaces the title that initViews took
        // from the WebView; an empty or null title leaves that one in place.
        if (!TextUtils.isEmpty(this.title)) {
            this.titleBar.setTitle(this.title);
        }
    }

    private void initViews() {
        this.progressBar = (ProgressBar) findViewById(R.id.pb_load);
        this.titleBar = (BaseTitleView) findViewById(R.id.titleBar);
        // Goes back one page when history exists, otherwise closes the activity, matching the key
        // handling in onKeyDown.
        this.titleBar.setLeftTextListener(new BaseTitleView.LeftClickListener() {
            @Override
            public void onLeftClick() {
                if (!WebActivity.this.webView.canGoBack()) {
                    WebActivity.this.finish();
                } else {
                    WebActivity.this.webView.goBack();
                }
            }
        });
        this.webView = (WebView) findViewById(R.id.wv_feedback);
        this.webView.getSettings().setJavaScriptEnabled(true);
        // Lets page scripts open windows without a user gesture.
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        this.webView.getSettings().setSupportZoom(false);
        this.webView.getSettings().setBuiltInZoomControls(false);
        // Eight hex digits are read as alpha first, so an alpha of zero makes the WebView
        // background fully transparent.
        this.webView.setBackgroundColor(Color.parseColor("#00000000"));
        this.webView.setWebChromeClient(new WebChromeClient());
        this.webView.loadUrl(this.url);
        // getTitle is read right after loadUrl is issued, so it holds whatever the view reports at
        // that moment rather than the title of the requested page.
        this.titleBar.setTitle(this.webView.getTitle());
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Cancelling the handler stops the load, so a page with a certificate error is not
                // shown.
                sslErrorHandler.cancel();
            }
        });
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                WebActivity.this.titleBar.setTitle(WebActivity.this.webView.getTitle());
            }
        });
        // Setting a WebChromeClient replaces any client set before, so this progress client is the
        // one the view uses.
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // A value below 100 re-shows the bar if an earlier page had hidden it, then sets
                // the value; 100 hides the bar and returns.
                if (newProgress == 100) {
                    WebActivity.this.progressBar.setVisibility(View.GONE);
                    return;
                }
                if (WebActivity.this.progressBar.getVisibility() == View.GONE) {
                    WebActivity.this.progressBar.setVisibility(View.VISIBLE);
                }
                WebActivity.this.progressBar.setProgress(newProgress);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WebViewHelper.destroy(this.webView);
    }

    /**
     * Null-safe, since webView is only assigned inside initViews.
     */
    public boolean canGoBack() {
        if (this.webView == null || !this.webView.canGoBack()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key code, not only back, moves back a page while history exists and reports the
        // event as consumed.
        if (canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
