/*
 * Displays a goods detail web page and answers three calls from its JavaScript through a bridge
 * web view. The buy handler opens a link supplied by the page in a browser. The share handler
 * builds share parameters and opens ShareDialog, which calls back into onShare. The collect
 * handler starts toggleCollect, which asks the server for the item's collect status and then calls
 * delCollect or addCollect; each of these reports a flag of 0 or 1 back to the page through the
 * callCollect JavaScript handler. The default account, read from Realm before the views are built,
 * adds the user id to the page URL and is required for collecting; without it the login screen
 * opens instead.
 */
package cc.garsatec.www.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import cc.garsatec.www.App;
import cc.garsatec.www.R;
import cc.garsatec.www.database.model.Account;
import cc.garsatec.www.dialog.ShareDialog;
import cc.garsatec.www.network.ApiController;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.taltara.component.utility.IntentUtil;
import com.taltara.component.utility.StatusBarColorManager;
import com.taltara.component.utility.SysUtil;
import com.gzsll.bridge.WVJBX5WebView;
import com.gzsll.bridge.WVJBX5WebViewClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.realm.Realm;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ShareDialog's listener, so the dialog hands the chosen platform name back to onShare.
 */
public class GoodSttufDetailActivity extends NavigationBarActivity implements ShareDialog.OnShareListener {

    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_ID = "extra_id";
    public static final String EXTRA_TITLE = "extra_title";

    /**
     * Names the page's JavaScript must use to call into native code; renaming any of them breaks
     * that call from the page.
     */
    private static final String NATIVE_HANDLER_BUY = "goodsBuyCallBack";
    private static final String NATIVE_HANDLER_COLLECT = "goodsCollectCallBack";
    private static final String NATIVE_HANDLER_SHARE = "goodsShareCallBack";

    /**
     * Name of the page-side handler that native code calls after a collect change succeeds.
     */
    private static final String JAVASCRIPT_HANDLER_COLLECT = "callCollect";

    private WVJBX5WebView mWebView;
    /**
     * Default account loaded once in onCreate; it is null when no account is marked default, which
     * changes both the URL and how collecting behaves.
     */
    private Account mAccount;

    /**
     * Static launcher. The URL must be non-null, because initViews calls lastIndexOf on it
     * whenever an account exists.
     */
    public static void actionGoodSttufDetail(Context context, String url, String title) {
        Intent intent = new Intent(context, GoodSttufDetailActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_sttuf_detail);

        // loadAccount must run before initViews, which reads mAccount to decide whether the user
        // id is added to the URL.
        loadAccount();
        initViews();
    }

    private void initViews() {
        String url = getIntent().getStringExtra(EXTRA_URL);
        String title = getIntent().getStringExtra(EXTRA_TITLE);

        new StatusBarColorManager(this).setStatusBarColor(ContextCompat.getColor(this, R.color.blue));
        setNavigationBarBackgroundResource(R.color.blue);
        setTitleColor(ContextCompat.getColor(this, R.color.white));
        setTitle(title);
        setLeftButton1(R.mipmap.back_button_light, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mWebView = (WVJBX5WebView) findViewById(R.id.webView);
        // JavaScript is enabled because the page and the bridge handlers registered below depend
        // on it.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new MyWebViewClient(mWebView));
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // The handlers are registered before loadUrl, so the page can call them as soon as it
        // runs.
        mWebView.registerHandler(NATIVE_HANDLER_BUY, mGoodsBuyHanlder);
        mWebView.registerHandler(NATIVE_HANDLER_COLLECT, mGoodsCollectHandler);
        mWebView.registerHandler(NATIVE_HANDLER_SHARE, mGoodsShareHandler);

        // Inserts the user id as a query parameter before any fragment, splitting at the first
        // '#'. For example, 'p?a=1#top' with id 42 becomes 'p?a=1&userID=42#top'. With no '#', or
        // a '#' only at index 0, the parameter is appended at the end, so 'p?a=1' becomes
        // 'p?a=1&userID=42'. The '&' expects the URL to already have a query part.
        if (mAccount != null) {
            int index = url.lastIndexOf("#");
            if (index > 0) {
                String[] parts = url.split("#", 2);
                url = parts[0] + "&userID=" + mAccount.getId() + "#" + parts[1];
            } else {
                url = url + "&userID=" + mAccount.getId();
            }
        }

        Log.i(App.LOG_TAG, GoodSttufDetailActivity.class.getSimpleName() + ", url = " + url);
        mWebView.loadUrl(url);
    }

    /**
     * Each override calls super first to keep the bridge's own handling, then closes the progress
     * dialog when loading ends, either normally or with a network, HTTP or SSL error.
     */
    private class MyWebViewClient extends WVJBX5WebViewClient {

        public MyWebViewClient(WVJBX5WebView webView) {
            super(webView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            dismissProgressDialog();
        }

        @Override
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebViewClient.a error) {
            super.onReceivedError(webView, webResourceRequest, error);
            dismissProgressDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            dismissProgressDialog();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            dismissProgressDialog();
        }

        /**
         * super decides how the SSL error itself is handled; this override only closes the dialog.
         */
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            dismissProgressDialog();
        }
    }

    /**
     * Expects JSON with a buy_link field; a missing field is passed on as optString's default
     * value. Malformed JSON is only printed, and callback is not used, so the page gets no reply.
     */
    private WVJBX5WebView.WVJBHandler mGoodsBuyHanlder = new WVJBX5WebView.WVJBHandler() {
        @Override
        public void request(Object data, WVJBX5WebView.WVJBResponseCallback callback) {
            if (data == null) {
                Log.i(App.LOG_TAG, "JS request data is null");
            } else {
                String request = data.toString();
                Log.i(App.LOG_TAG, "JS request data is: " + request);

                try {
                    JSONObject jsonObject = new JSONObject(request);
                    String buyLink = jsonObject.optString("buy_link");
                    IntentUtil.openBrowser(GoodSttufDetailActivity.this, buyLink);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Reads the item id from the ID field and starts the server-side toggle. The page learns the
     * outcome later through callCollect, not through callback.
     */
    private WVJBX5WebView.WVJBHandler mGoodsCollectHandler = new WVJBX5WebView.WVJBHandler() {
        @Override
        public void request(Object data, WVJBX5WebView.WVJBResponseCallback callback) {
            if (data == null) {
                Log.i(App.LOG_TAG, "JS request data is null");
            } else {
                String request = data.toString();
                Log.i(App.LOG_TAG, "JS request data is: " + request);

                try {
                    JSONObject jsonObject = new JSONObject(request);
                    String goodsId = jsonObject.optString("ID");
                    toggleCollect(goodsId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Builds share parameters from the page's title, thumb_path and description fields and uses
     * the web view's current URL for every link field. That URL is also passed separately as the
     * link argument, which onShare copies for the Link option.
     */
    private WVJBX5WebView.WVJBHandler mGoodsShareHandler = new WVJBX5WebView.WVJBHandler() {
        @Override
        public void request(Object data, WVJBX5WebView.WVJBResponseCallback callback) {
            if (data == null) {
                Log.i(App.LOG_TAG, "JS request data is null");
            } else {
                String request = data.toString();
                Log.i(App.LOG_TAG, "JS request data is: " + request);

                try {
                    JSONObject jsonObject = new JSONObject(request);
                    String title = jsonObject.optString("title");
                    String pictureUrl = jsonObject.optString("thumb_path");
                    String text = jsonObject.optString("description");

                    Platform.ShareParams shareParams = new Platform.ShareParams();
                    shareParams.setImageUrl(pictureUrl);
                    shareParams.setTitle(title);
                    shareParams.setTitleUrl(mWebView.getUrl());// 标题的超链接
                    shareParams.setUrl(mWebView.getUrl());
                    shareParams.setSite(mWebView.getUrl());
                    shareParams.setSiteUrl(mWebView.getUrl());
                    shareParams.setText(text);

                    ShareDialog shareDialog = new ShareDialog(GoodSttufDetailActivity.this, shareParams, mWebView.getUrl(), GoodSttufDetailActivity.this);
                    shareDialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Used for every platform share; all three outcomes only close the progress dialog that
     * onShare shows.
     */
    private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            dismissProgressDialog();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            dismissProgressDialog();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            dismissProgressDialog();
        }
    };

    @Override
    public void onShare(String platformName, Platform.ShareParams shareParams, String link) {
        Platform platform = ShareSDK.getPlatform(platformName);
        if (Wechat.NAME.equals(platformName)) {
            shareParams.setShareType(Platform.SHARE_WEBPAGE);
        } else if (WechatMoments.NAME.equals(platformName)) {
            shareParams.setShareType(Platform.SHARE_WEBPAGE);
        } else if (SinaWeibo.NAME.equals(platformName)) {
            shareParams.setShareType(Platform.SHARE_WEBPAGE);
        } else if (QQ.NAME.equals(platformName)) {
            shareParams.setShareType(Platform.SHARE_WEBPAGE);
        } else if (QZone.NAME.equals(platformName)) {
            shareParams.setShareType(Platform.SHARE_WEBPAGE);
        } else if ("Link".equals(platformName)) {
            SysUtil.copyToClipboard(GoodSttufDetailActivity.this, link);
            showSuccessToast("成功复制到剪切板");
        }
        // The progress dialog is not shown for QQ. For the other platforms it stays open until the
        // listener reports complete, error or cancel.
        if (platform != null) {
            platform.setPlatformActionListener(mPlatformActionListener);
            platform.share(shareParams);
            if (!QQ.NAME.equals(platformName)) {
                showProgressDialog();
            }
        }
    }

    /**
     * Reads the first Account flagged isDefault from the default Realm; the result is null when no
     * account is flagged.
     */
    private void loadAccount() {
        Realm realm = Realm.getDefaultInstance();
        // 取默认用户账号
        mAccount = realm.where(Account.class).equalTo("isDefault", true).findFirst();
    }

    /**
     * A two-step toggle in which the status check decides the next call: a body of exactly 000000
     * leads to delCollect, and any other body leads to addCollect. A null body or a failed call
     * ends with no further request.
     */
    private void toggleCollect(final String goodsId) {
        if (mAccount != null) {
            final String userId = mAccount.getId();
            Call<ResponseBody> call = ApiController.getApi().isCollectGoods(userId, goodsId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.body() == null) {
                            return;
                        }
                        String result = response.body().string();
                        if ("000000".equals(result)) {
                            delCollect(goodsId);
                        } else {
                            addCollect(goodsId);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        } else {
            // Without a default account the login screen opens and no request is made.
            IntentUtil.startActivity(this, LoginActivity.class);
        }
    }

    /**
     * Relies on mAccount being non-null, which holds because it is called only from toggleCollect
     * after that check. On a 000000 reply it sends flag 1 and goodsID to the page's callCollect
     * handler; other replies and failures leave the page unchanged.
     */
    private void addCollect(final String goodsId) {
        Call<ResponseBody> call = ApiController.getApi().addCollectGoods(mAccount.getId(), goodsId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() == null) {
                        return;
                    }
                    String result = response.body().string();
                    if ("000000".equals(result)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("flag", 1);
                            jsonObject.put("goodsID", goodsId);
                            mWebView.callHandler(JAVASCRIPT_HANDLER_COLLECT, jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    /**
     * Mirrors addCollect using the delete call and flag 0, with the same precondition that
     * mAccount is non-null.
     */
    private void delCollect(final String goodsId) {
        Call<ResponseBody> call = ApiController.getApi().delCollectGoods(mAccount.getId(), goodsId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() == null) {
                        return;
                    }
                    String result = response.body().string();
                    if ("000000".equals(result)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("flag", 0);
                            jsonObject.put("goodsID", goodsId);
                            mWebView.callHandler(JAVASCRIPT_HANDLER_COLLECT, jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the web view when the activity is destroyed.
        mWebView.destroy();
    }

    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Closes the progress dialog once loading reaches 100 percent, a second point besides
     * onPageFinished where the dialog is closed.
     */
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (100 == newProgress) {
                dismissProgressDialog();
            }
        }
    }
}
