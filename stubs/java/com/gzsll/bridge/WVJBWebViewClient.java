/*
 * Stand-in for the gzsll JS bridge (com.gzsll.bridge): the system WebViewClient of a WVJBWebView.
 * When a page has finished loading it puts the bridge script into it; every other callback is the
 * system client's.
 */
package com.gzsll.bridge;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WVJBWebViewClient extends WebViewClient {
    private final WVJBWebView mWebView;

    public WVJBWebViewClient(WVJBWebView webView) {
        mWebView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mWebView.injectBridge();
    }
}
