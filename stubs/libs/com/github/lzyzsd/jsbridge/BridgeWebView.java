/*
 * Stand-in for JsBridge (com.github.lzyzsd:jsbridge, not served by the registries here): only the members
 * this app calls, under the library's real names. The page calls
 * WebViewJavascriptBridge.callHandler(name, data, callbackName); the named handler runs and its answer is
 * handed to the page's function callbackName.
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> handlers = new HashMap<>();

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "WebViewJavascriptBridge");
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Runs the handler registered under handlerName; false when there is none. */
    @JavascriptInterface
    public boolean callHandler(String handlerName, String data, final String callbackName) {
        // Exposed to the page directly. The real library instead passes messages through an
        // injected script and a URL scheme, and answers a callback id rather than a named
        // function.
        BridgeHandler handler = handlers.get(handlerName);
        if (handler == null) {
            return false;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(final String answer) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        evaluateJavascript(callbackName + "(" + org.json.JSONObject.quote(answer) + ")", null);
                    }
                });
            }
        });
        return true;
    }
}
