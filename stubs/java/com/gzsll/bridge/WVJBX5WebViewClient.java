/*
 * Stand-in for the gzsll JS bridge (com.gzsll.bridge): the X5 WebViewClient of a WVJBX5WebView.
 * When a page has finished loading it puts the bridge script into it; every other callback is the
 * X5 client's.
 */
package com.gzsll.bridge;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class WVJBX5WebViewClient extends WebViewClient {
    private final WVJBX5WebView mWebView;

    public WVJBX5WebViewClient(WVJBX5WebView webView) {
        mWebView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        mWebView.injectBridge();
    }
}
