/*
 * Stand-in for the X5 web SDK (com.tencent.smtt): the X5 WebView's settings, passed on to the
 * system WebView's android.webkit.WebSettings that does the work here.
 */
package com.tencent.smtt.sdk;

public class WebSettings {

    /** Same value as the system constant, so it is passed on unchanged. */
    public static final int LOAD_CACHE_ELSE_NETWORK = android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK;

    public enum PluginState {
        ON
    }

    private final android.webkit.WebSettings mSettings;

    WebSettings(android.webkit.WebSettings settings) {
        mSettings = settings;
    }

    public void setJavaScriptEnabled(boolean enabled) {
        mSettings.setJavaScriptEnabled(enabled);
    }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean enabled) {
        mSettings.setJavaScriptCanOpenWindowsAutomatically(enabled);
    }

    public void setPluginState(PluginState state) {
        // The system WebView has no plugins any more (gone since API 18), so there is nothing to set.
    }

    public void setAllowFileAccess(boolean allow) {
        mSettings.setAllowFileAccess(allow);
    }

    public void setLoadWithOverviewMode(boolean overview) {
        mSettings.setLoadWithOverviewMode(overview);
    }

    public void setCacheMode(int mode) {
        mSettings.setCacheMode(mode);
    }

    public void setAppCacheEnabled(boolean enabled) {
        // The system WebView dropped the application cache (API 33); the HTTP cache set by
        // setCacheMode is what remains.
    }
}
