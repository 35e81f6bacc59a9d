/*
 * Configures a WebView for in-app pages and tears it down once it is no longer used.
 */
package com.mp.sharedandroid.util;

import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sets up and frees the app's web views.
 */
public class WebViewHelper {

    /** Runs scripts and keeps links inside the view. */
    public static void setup(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A plain WebViewClient makes the view load clicked links itself instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    /** Takes the view off the screen and frees it. */
    public static void destroy(WebView webView) {
        if (webView == null) {
            return;
        }
        // WebView.destroy expects the view to be out of the view hierarchy, so it is detached from
        // its parent first.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.stopLoading();
        webView.clearHistory();
        webView.destroy();
    }
}
