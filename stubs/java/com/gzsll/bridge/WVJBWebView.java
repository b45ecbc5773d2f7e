/*
 * Stand-in for the gzsll JS bridge (com.gzsll.bridge): a system WebView with a JavaScript bridge.
 * It adds the "WVJBInterface" JavaScript object and installs its own WVJBWebViewClient, which
 * puts window.WebViewJavascriptBridge into each loaded page (see BridgeScript). A page's
 * callHandler reaches the handler registered under that name, on the main thread; callHandler
 * here sends a message to the page and keeps the callback until the page answers.
 */
package com.gzsll.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

public class WVJBWebView extends WebView {

    public interface WVJBHandler {
        void request(Object data, WVJBResponseCallback callback);
    }

    public interface WVJBResponseCallback {
        void callback(Object data);
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, WVJBHandler> mHandlers = new HashMap<>();
    private final Map<String, WVJBResponseCallback> mResponseCallbacks = new HashMap<>();
    private int mLastCallbackId;

    public WVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addJavascriptInterface(new WVJBInterface(), BridgeScript.INTERFACE_NAME);
        setWebViewClient(new WVJBWebViewClient(this));
    }

    public void registerHandler(String handlerName, WVJBHandler handler) {
        mHandlers.put(handlerName, handler);
    }

    public void callHandler(String handlerName, Object data, WVJBResponseCallback callback) {
        String callbackId = null;
        if (callback != null) {
            callbackId = "native_cb_" + (++mLastCallbackId);
            mResponseCallbacks.put(callbackId, callback);
        }
        evaluateJavascript(BridgeScript.message(handlerName, data, callbackId), null);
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

    private void deliverResponse(String callbackId, String data) {
        WVJBResponseCallback callback = mResponseCallbacks.remove(callbackId);
        if (callback != null) {
            callback.callback(BridgeScript.parse(data));
        }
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

        @JavascriptInterface
        public void respond(final String callbackId, final String data) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliverResponse(callbackId, data);
                }
            });
        }
    }
}
