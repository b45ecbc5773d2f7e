package cc.garsatec.www.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;

import cc.garsatec.www.R;

import com.taltara.component.utility.StatusBarColorManager;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * Shows a web page in the X5 WebView, under a white bar with a back button.
 */
public class WebViewActivity extends NavigationBarActivity {
    private static final String EXTRA_URL = "extra_url";

    private WebView mWebView;

    public static void actionWebView(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_web_view);

        setNavigationBarBackgroundResource(R.color.white);
        new StatusBarColorManager(this).setStatusBarColor(ContextCompat.getColor(this, R.color.white));
        setLeftButton1(R.mipmap.back_button_dark, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mWebView = (WebView) findViewById(R.id.webView);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a client set, links open in this view (and join its history) instead of a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history first, and leaves only from the first page.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
