/*
 * Stand-in for the X5 web SDK (com.tencent.smtt): the browser-chrome client of the X5 WebView.
 * The X5 WebView stand-in calls it from the system WebView's chrome callbacks.
 */
package com.tencent.smtt.sdk;

public class WebChromeClient {

    public void onProgressChanged(WebView view, int newProgress) {
    }
}
