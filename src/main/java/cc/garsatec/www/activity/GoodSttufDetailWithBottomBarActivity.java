/*
 * Shows a goods detail page in a bridged X5 WebView under a blue navigation bar, with native buy,
 * collect and share buttons along the bottom. onCreate loads the default Realm account before
 * building the views, because both the page address and the collect calls depend on whether an
 * account exists. The collect state is kept in step across the server, the bottom button and the
 * page. toggleCollect asks the server for the current state and then calls addCollect or
 * delCollect, which on success update the button and push a flag to the page's script handler.
 * Sharing starts from the bottom button or from the page's share handler; both open a ShareDialog
 * whose choice comes back through onShare, and several page-load, error and share callbacks
 * dismiss the progress dialog.
 */
package cc.garsatec.www.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cc.garsatec.www.App;
import cc.garsatec.www.R;
import cc.garsatec.www.database.model.Account;
import cc.garsatec.www.dialog.ShareDialog;
import cc.garsatec.www.network.ApiController;
import cc.garsatec.www.network.model.BaseGoodsItem;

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
 * Serves as its own ShareDialog listener, so the chosen platform comes back to onShare, and as the
 * click listener for all three bottom-bar buttons.
 */
public class GoodSttufDetailWithBottomBarActivity extends NavigationBarActivity implements
        ShareDialog.OnShareListener, View.OnClickListener {

    /**
     * Names under which native handlers are registered with the bridge; the page's script calls
     * them by these exact strings, so renaming either side breaks the call.
     */
    private static final String NATIVE_HANDLER_BUY = "goodsBuyCallBack";
    private static final String NATIVE_HANDLER_COLLECT = "goodsCollectCallBack";
    private static final String NATIVE_HANDLER_SHARE = "goodsShareCallBack";
    /**
     * Name of a handler on the page side, called after the server confirms a collect change so the
     * page can show the new state.
     */
    private static final String JAVASCRIPT_HANDLER_COLLECT = "callCollect";
    /**
     * Keys shared by actionGoodSttufDetailWithBottomBar, which writes the extras, and initViews,
     * which reads them.
     */
    public static final String EXTRA_BASE_GOODS_ITEM = "extra_base_goods_item";
    public static final String EXTRA_TITLE = "extra_title";
    /**
     * Default account, or null when none exists; null leaves the user id out of the page address
     * and sends collect actions to the login screen.
     */
    private Account mAccount;
    private WVJBX5WebView mWebView;
    private BaseGoodsItem mBaseGoodsItem;
    private ImageView mBtnCollectIcon;
    private TextView mBtnCollectText;

    /**
     * The goods item must be non-null, because initViews reads its id without a check; it travels
     * as a Serializable extra and is read back with getSerializableExtra.
     */
    public static void actionGoodSttufDetailWithBottomBar(Context context, BaseGoodsItem goodsItem, String title) {
        Intent intent = new Intent(context, GoodSttufDetailWithBottomBarActivity.class);
        intent.putExtra(EXTRA_BASE_GOODS_ITEM, goodsItem);
        intent.putExtra(EXTRA_TITLE, title);
        context.startActivity(intent);
    }

    /**
     * Each share outcome (complete, error or cancel) closes the progress dialog that onShare opens
     * after starting a share.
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
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_good_sttuf_detail_with_bottom_bar);
        // The account must be loaded before initViews, which builds the page address and the
        // initial collect query from mAccount.
        loadAccount();
        initViews();
    }

    private void initViews() {
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // The cast matches the Serializable extra written by the starter; a missing extra gives
        // null here and fails at the first getId call below.
        mBaseGoodsItem = (BaseGoodsItem) getIntent().getSerializableExtra(EXTRA_BASE_GOODS_ITEM);

        new StatusBarColorManager(this).setStatusBarColor(ContextCompat.getColor(this, R.color.blue));
        setNavigationBarBackgroundResource(R.color.blue);
        setTitleColor(ContextCompat.getColor(this, R.color.white));
        setTitle(title);
        // The back button goes through onBackPressed, so it steps back through web history before
        // it leaves the activity.
        setLeftButton1(R.mipmap.back_button_light, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mWebView = (WVJBX5WebView) findViewById(R.id.webView);
        // The bridge handlers and the page's own script need JavaScript enabled.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // The bridge client base is given the same web view it is attached to.
        mWebView.setWebViewClient(new MyWebViewClient(mWebView));
        mWebView.setWebChromeClient(new MyWebChromeClient());


        // The handlers are registered before loadUrl, so they are in place by the time the page's
        // script can call them.
        mWebView.registerHandler(NATIVE_HANDLER_BUY, mGoodsBuyHanlder);
        mWebView.registerHandler(NATIVE_HANDLER_COLLECT, mGoodsCollectHandler);
        mWebView.registerHandler(NATIVE_HANDLER_SHARE, mGoodsShareHandler);

        // The item id fills the query; for example, id 42 with account id 7 gives the query
        // id=42&userID=7, and without an account only id=42.
        String url = String.format("http://app.example/ios/goods_detail?id=%s", mBaseGoodsItem.getId());
        if (mAccount != null) {
            url = String.format("%s&userID=%s", url, mAccount.getId());
        }

        Log.i(App.LOG_TAG, GoodSttufDetailWithBottomBarActivity.class.getSimpleName() + ", url = " + url);
        mWebView.loadUrl(url);

        // All three buttons go to the same onClick, which switches on the view id.
        findViewById(R.id.btn_buy).setOnClickListener(this);
        findViewById(R.id.btn_collect).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);

        // Kept in fields because the asynchronous collect callbacks update them after initViews
        // has returned.
        mBtnCollectIcon = (ImageView) findViewById(R.id.btn_collect_icon);
        mBtnCollectText = (TextView) findViewById(R.id.btn_collect_text);

        // Fetches the starting collect state; without an account nothing is asked and the button
        // keeps its layout default.
        isCollect(mBaseGoodsItem.getId());
    }

    /**
     * The payload may be null when the page sends no data; otherwise only its string form is
     * logged.
     */
    private WVJBX5WebView.WVJBHandler mGoodsBuyHanlder = new WVJBX5WebView.WVJBHandler() {
        @Override
        public void request(Object dataObject, WVJBX5WebView.WVJBResponseCallback jsCallback) {
            if (dataObject == null) {
                Log.i(App.LOG_TAG, "JS request data is null");
            } else {
                String data = dataObject.toString();
                Log.i(App.LOG_TAG, "JS request data is: " + data);
            }
        }
    };

    /**
     * Expects a JSON object with an "ID" key. optString returns an empty string when the key is
     * absent, and that value still goes to toggleCollect; malformed JSON is printed and ignored.
     */
    private WVJBX5WebView.WVJBHandler mGoodsCollectHandler = new WVJBX5WebView.WVJBHandler() {
        @Override
        public void request(Object dataObject, WVJBX5WebView.WVJBResponseCallback jsCallback) {
            if (dataObject == null) {
                Log.i(App.LOG_TAG, "JS request data is null");
            } else {
                String data = dataObject.toString();
                Log.i(App.LOG_TAG, "JS request data is: " + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    final String goodsId = jsonObject.optString("ID");
                    toggleCollect(goodsId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Builds share parameters from the page's payload, where missing keys become empty strings,
     * and points every link field at the web view's current URL.
     */
    private WVJBX5WebView.WVJBHandler mGoodsShareHandler = new WVJBX5WebView.WVJBHandler() {
        @Override
        public void request(Object dataObject, WVJBX5WebView.WVJBResponseCallback jsCallback) {
            if (dataObject == null) {
                Log.i(App.LOG_TAG, "JS request data is null");
            } else {
                String data = dataObject.toString();
                Log.i(App.LOG_TAG, "JS request data is: " + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    final String title = jsonObject.optString("title");
                    final String pictureUrl = jsonObject.optString("thumb_path");
                    final String description = jsonObject.optString("description");

                    Platform.ShareParams sp = new Platform.ShareParams();
                    sp.setImageUrl(pictureUrl);
                    sp.setTitle(title);
                    sp.setTitleUrl(mWebView.getUrl()); // 标题的超链接
                    sp.setUrl(mWebView.getUrl());
                    sp.setSite(mWebView.getUrl());
                    sp.setSiteUrl(mWebView.getUrl());
                    sp.setText(description);

                    // The dialog gets the parameters and the current URL; the user's choice
                    // returns to onShare with that URL as the link.
                    ShareDialog shareDialog = new ShareDialog(GoodSttufDetailWithBottomBarActivity.this, sp, mWebView.getUrl(), GoodSttufDetailWithBottomBarActivity.this);
                    shareDialog.show();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * The name is a share platform name or "Link". Each platform branch sets the webpage share
     * type. The "Link" branch copies the link to the clipboard and shows a toast.
     */
    @Override
    public void onShare(String name, Platform.ShareParams sp, String link) {
        Platform platform = ShareSDK.getPlatform(name);
        if (Wechat.NAME.equals(name)) {
            // 微信好友
            sp.setShareType(Platform.SHARE_WEBPAGE);
        } else if (WechatMoments.NAME.equals(name)) {
            // 微信朋友圈
            sp.setShareType(Platform.SHARE_WEBPAGE);
        } else if (SinaWeibo.NAME.equals(name)) {
            // 微博
            sp.setShareType(Platform.SHARE_WEBPAGE);
        } else if (QQ.NAME.equals(name)) {
            // QQ好友
            sp.setShareType(Platform.SHARE_WEBPAGE);
        } else if (QZone.NAME.equals(name)) {
            // QQ空间
            sp.setShareType(Platform.SHARE_WEBPAGE);
        } else if ("Link".equals(name)) {
            // 复制链接
            SysUtil.copyToClipboard(this, link);
            showSuccessToast("成功复制到剪切板");
        }

        // A share runs only when the platform lookup returned one; the listener is attached before
        // share() so every outcome can close the progress dialog.
        if (platform != null) {
            platform.setPlatformActionListener(mPlatformActionListener); // 设置分享事件回调
            // 执行图文分享
            platform.share(sp);
            // The progress dialog is shown for every platform except QQ and is closed by
            // mPlatformActionListener.
            if (!QQ.NAME.equals(name))
                showProgressDialog();
        }
    }

    /**
     * Share builds its parameters from the intent's goods item rather than from page data, and
     * also sets the comment. Buy opens the item's buy link in an external browser. Collect toggles
     * the item's id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_share:
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setImageUrl(mBaseGoodsItem.getPicture());
                sp.setTitle(mBaseGoodsItem.getTitle());
                sp.setTitleUrl(mWebView.getUrl()); // 标题的超链接
                sp.setUrl(mWebView.getUrl());
                sp.setSite(mWebView.getUrl());
                sp.setSiteUrl(mWebView.getUrl());
                sp.setText(mBaseGoodsItem.getDescription());
                sp.setComment(mBaseGoodsItem.getDescription());

                ShareDialog shareDialog = new ShareDialog(GoodSttufDetailWithBottomBarActivity.this, sp, mWebView.getUrl(), GoodSttufDetailWithBottomBarActivity.this);
                shareDialog.show();
                break;
            case R.id.btn_buy:
                IntentUtil.openBrowser(this, mBaseGoodsItem.getBuyLink());
                break;
            case R.id.btn_collect:
                toggleCollect(mBaseGoodsItem.getId());
                break;
        }

    }

    /**
     * 加载用户
     */
    private void loadAccount() {
        // Takes the first stored account whose isDefault flag is true; findFirst yields null when
        // there is none, which the rest of the class treats as signed out.
        Realm realm = Realm.getDefaultInstance();
        mAccount = realm.where(Account.class).equalTo("isDefault", true).findFirst();
    }

    /**
     * Sets the button from the server's answer. A body exactly equal to "000000" shows the
     * collected icon and text, and any other body shows the uncollected ones. A null body, a read
     * error or a network failure leaves the button unchanged.
     */
    private void isCollect(final String goodsId) {
        if (mAccount != null) {
            String userId = mAccount.getId();
            Call<ResponseBody> call = ApiController.getApi().isCollectGoods(userId, goodsId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.body() == null) {
                            return;
                        }
                        // string() reads the whole body, so the result is kept in a local variable
                        // for the comparison.
                        String responseString = response.body().string();
                        if ("000000".equals(responseString)) {
                            mBtnCollectIcon.setImageResource(R.mipmap.btn_collect_on_blue);
                            mBtnCollectText.setText("已收藏");
                        } else {
                            mBtnCollectIcon.setImageResource(R.mipmap.btn_collect_blue);
                            mBtnCollectText.setText("收藏");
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
    }

    /**
     * Asks the server for the current state instead of reading the button, so the decision follows
     * the server even if the button is stale. The same "000000" answer leads to delCollect, and
     * anything else leads to addCollect. Without an account it opens LoginActivity instead.
     */
    private void toggleCollect(final String goodsId) {
        if (mAccount != null) {
            String userId = mAccount.getId();
            Call<ResponseBody> call = ApiController.getApi().isCollectGoods(userId, goodsId);
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.body() == null) {
                            return;
                        }
                        String responseString = response.body().string();
                        if ("000000".equals(responseString)) {
                            // 移除收藏
                            delCollect(goodsId);
                        } else {
                            // 添加收藏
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
            IntentUtil.startActivity(this, LoginActivity.class);
        }
    }

    /**
     * Relies on mAccount being non-null, which holds because it is reached only from
     * toggleCollect's account branch.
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
                    String responseString = response.body().string();
                    // Only the exact "000000" body counts as success; any other body leaves both
                    // the page and the button unchanged.
                    if ("000000".equals(responseString)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("flag", 1);
                            jsonObject.put("goodsID", goodsId);
                            // Sends {"flag":1,"goodsID":id} to the page before the button changes;
                            // a JSONException from put skips both steps.
                            mWebView.callHandler(JAVASCRIPT_HANDLER_COLLECT, jsonObject);
                            mBtnCollectIcon.setImageResource(R.mipmap.btn_collect_on_blue);
                            mBtnCollectText.setText("已收藏");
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
     * Mirrors addCollect: it calls the delete endpoint, and on the same success body sends flag 0
     * to the page and restores the uncollected icon and text.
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
                    String responseString = response.body().string();
                    if ("000000".equals(responseString)) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("flag", 0);
                            jsonObject.put("goodsID", goodsId);
                            mWebView.callHandler(JAVASCRIPT_HANDLER_COLLECT, jsonObject);
                            mBtnCollectIcon.setImageResource(R.mipmap.btn_collect_blue);
                            mBtnCollectText.setText("收藏");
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
    public void onBackPressed() {
        // The null check covers a back press that arrives before initViews has set the web view.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Each end-of-load and error path calls super first, so the bridge base keeps its handling,
     * and then dismisses the progress dialog.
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
        public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebViewClient.a webResourceError) {
            super.onReceivedError(webView, webResourceRequest, webResourceError);
            dismissProgressDialog();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            dismissProgressDialog();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(view, webResourceRequest, webResourceResponse);
            dismissProgressDialog();
        }

        /**
         * Defers to the base class for the SSL decision and only dismisses the progress dialog
         * afterward.
         */
        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            dismissProgressDialog();
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Only a progress value of exactly 100 dismisses the dialog; values 0 to 99 leave it
            // showing.
            if (100 == newProgress) {
                dismissProgressDialog();
            }
        }
    }


}
