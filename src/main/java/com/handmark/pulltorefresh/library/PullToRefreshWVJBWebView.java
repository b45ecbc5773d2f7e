package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.gzsll.bridge.WVJBWebView;

/**
 * Pull-to-refresh around the JS-bridge web view, made the way the library's PullToRefreshWebView
 * is: by default a pull reloads the page, and the refresh ends once the page has loaded
 * (progress 100). A caller that sets its own WebChromeClient replaces that, and then has to call
 * {@link #onRefreshComplete()} itself.
 */
public class PullToRefreshWVJBWebView extends PullToRefreshBase<WVJBWebView> {

    private static final OnRefreshListener<WVJBWebView> DEFAULT_ON_REFRESH_LISTENER = new OnRefreshListener<WVJBWebView>() {
        @Override
        public void onRefresh(PullToRefreshBase<WVJBWebView> refreshView) {
            refreshView.getRefreshableView().reload();
        }
    };

    private final WebChromeClient mDefaultWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                onRefreshComplete();
            }
        }
    };

    public PullToRefreshWVJBWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(DEFAULT_ON_REFRESH_LISTENER);
        mRefreshableView.setWebChromeClient(mDefaultWebChromeClient);
    }

    @Override
    public final Orientation getPullToRefreshScrollDirection() {
        return Orientation.VERTICAL;
    }

    @Override
    protected WVJBWebView createRefreshableView(Context context, AttributeSet attrs) {
        WVJBWebView webView = new WVJBWebView(context, attrs);
        // The library's own id for its web view (res/values/ids.xml).
        webView.setId(R.id.webview);
        return webView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        return mRefreshableView.getScrollY() == 0;
    }

    @Override
    protected boolean isReadyForPullEnd() {
        float exactContentHeight = (float) Math.floor(mRefreshableView.getContentHeight() * mRefreshableView.getScale());
        return mRefreshableView.getScrollY() >= (exactContentHeight - mRefreshableView.getHeight());
    }
}
