/*
 * Shows a web page from the launching intent's "url" extra in a jsbridge BridgeWebView, titled
 * from the "title" extra, with a progress bar that tracks loading. onCreate reads both extras
 * before initViews and initWebView run, so the title bar and the first load see them. A page can
 * call the "handleGetFeedback" bridge handler and gets back a JSON object built from saved
 * preferences and device info. Key presses walk back through web history before the activity
 * handles them itself.
 */
package com.mp.phone.module.logic.help;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.mp.phone.R;
import com.mp.phone.module.base.BaseActivity;
import com.mp.phone.module.base.ui.view.BaseTitleView;
import com.mp.sharedandroid.util.AppInfo;
import com.mp.sharedandroid.util.PrefsUtil;
import com.mp.sharedandroid.util.DeviceInfoUtil;
import com.mp.sharedandroid.util.WebViewHelper;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebActivity extends BaseActivity {
    private ProgressBar progressBar;
    private BridgeWebView webView;
    private String title;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_activity_bridge_web);
        // A missing extra gives null, and that value is passed on unchanged to the title bar and
        // to loadUrl.
        this.title = getIntent().getStringExtra("title");
        this.url = getIntent().getStringExtra("url");
        initViews();
        initWebView();
    }

    private void initViews() {
        BaseTitleView titleBar = (BaseTitleView) findViewById(R.id.titleBar);
        titleBar.setTitle(this.title);
        this.webView = (BridgeWebView) findViewById(R.id.bwv_main);
        this.progressBar = (ProgressBar) findViewById(R.id.pb_load);
    }

    /**
     * Must run after initViews, which is where webView and progressBar are looked up.
     */
    private void initWebView() {
        this.webView.loadUrl(this.url);
        this.webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // For example, 40 after an earlier 100 makes the hidden bar visible again and sets
                // it to 40, while reaching 100 hides it without updating the value.
                if (newProgress == 100) {
                    BridgeWebActivity.this.progressBar.setVisibility(View.GONE);
                    return;
                }
                if (BridgeWebActivity.this.progressBar.getVisibility() == View.GONE) {
                    BridgeWebActivity.this.progressBar.setVisibility(View.VISIBLE);
                }
                BridgeWebActivity.this.progressBar.setProgress(newProgress);
            }
        });
        // Hands the user and device details to the feedback page as JSON
        this.webView.registerHandler("handleGetFeedback", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                Map<String, String> feedbackMap = new HashMap<>();
                // LoginManager.saveLoginInfo stores this value as token_type, a space, then
                // access_token; before any login the empty default is sent.
                feedbackMap.put("Authorization", (String) PrefsUtil.get("Authorization", ""));
                feedbackMap.put("name", BridgeWebActivity.this.getString(R.string.app_name));
                feedbackMap.put("phone", (String) PrefsUtil.get("loginId", ""));
                // A brand A and model B give "A__B", and systemVersion below has no space, for
                // example "Android10".
                feedbackMap.put("system", DeviceInfoUtil.getDeviceBrand() + "__" + DeviceInfoUtil.getDeviceModel());
                feedbackMap.put("systemVersion", "Android" + DeviceInfoUtil.getSystemVersion());
                feedbackMap.put("type", "1");
                feedbackMap.put("version", AppInfo.getVersionName());
                // Every value is a String, so the page gets a flat JSON object; HashMap gives no
                // fixed key order.
                function.onCallBack(new Gson().toJson(feedbackMap));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // WebViewHelper.destroy runs after super.onDestroy on the view found in initViews.
        WebViewHelper.destroy(this.webView);
    }

    /**
     * Null-safe, so key events that arrive before initViews has set webView fall through to the
     * default handling.
     */
    public boolean canGoBack() {
        if (this.webView == null || !this.webView.canGoBack()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Any key code, not only back, steps back in history while there is one; the key counts as
        // consumed only then.
        if (canGoBack()) {
            this.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
