/*
 * Stand-in for the gzsll JS bridge (com.gzsll.bridge): the JavaScript bridge on the X5 WebView
 * (here the com.tencent.smtt stand-in, which runs on the system WebView). It adds the
 * "WVJBInterface" JavaScript object and installs its own WVJBX5WebViewClient, which puts
 * window.WebViewJavascriptBridge into each loaded page (see BridgeScript). A page's callHandler
 * reaches the handler registered under that name, on the main thread; callHandler here sends a
 * message to the page.
 */
package com.gzsll.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import java.util.HashMap;
import java.util.Map;

public class WVJBX5WebView extends WebView {

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WVJBHandler> mHandlers = new HashMap<>();

    public WVJBX5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new WVJBInterface(), BridgeScript.INTERFACE_NAME);
        setWebViewClient(new WVJBX5WebViewClient(this));
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        mHandlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, Object data) {
        evaluateJavascript(BridgeScript.message(handlerName, data, null), null);
    }

    void injectBridge() {
        evaluateJavascript(BridgeScript.SCRIPT, null);
    }

    private void deliverRequest(String handlerName, String data, final String callbackId) {
        WVJBHandler handler = mHandlers.get(handlerName);
        if (handler == null) {
            return;
        }
        handler.request(BridgeScript.parse(data), new WVJBResponseCallback() {
            @Override
            public void callback(Object response) {
                if (callbackId != null) {
                    evaluateJavascript(BridgeScript.response(callbackId, response), null);
                }
            }
        });
    }

    /** The page's way in; its calls arrive on a WebView thread and are run on the main thread. */
    public class WVJBInterface {

        @JavascriptInterface
        public void handle(final String handlerName, final String data, final String callbackId) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliverRequest(handlerName, data, callbackId);
                }
            });
        }
    }
}
