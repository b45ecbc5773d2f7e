/*
 * Shows one article in the SDK WebView, with like, comment and share actions below it. A static
 * launcher packs the category, channel, article id and share fields into the Intent. onCreate
 * reads them back, looks up the default Account in Realm, builds the page URL and, when an account
 * exists, asks the server whether the article is liked. mIsLiked and the good button's icon and
 * label change together, and only in server callbacks. A progress dialog opened before loading or
 * sharing is closed by the page-finish, progress-100, error or share-result callbacks.
 */
package cc.garsatec.www.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.TextView;

import cc.garsatec.www.App;
import cc.garsatec.www.R;
import cc.garsatec.www.common.Commons;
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
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import io.realm.Realm;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ShareDialog.OnShareListener so the share dialog hands the chosen platform back to
 * onShare, and View.OnClickListener for the three bottom buttons.
 */
public class ArticleDetailActivity extends NavigationBarActivity implements ShareDialog.OnShareListener, View.OnClickListener {
    /**
     * Intent extra keys: actionActicleDetail writes them and onCreate reads them, so both sides
     * must use these same constants.
     */
    private static final String EXTRA_CATEGORY_ID = "extra_category_id";
    private static final String EXTRA_CHANNEL_ID = "extra_channel_id";
    private static final String EXTRA_ID = "extra_id";
    private static final String EXTRA_SHARE_PICTURE = "extra_share_picture";
    private static final String EXTRA_SHARE_TITLE = "extra_share_title";
    private static final String EXTRA_SHARE_DESC = "extra_share_desc";

    private WebView mWebView;

    private ImageView mBtnGoodIcon;
    private TextView mBtnGoodText;

    /**
     * mCategoryId selects the bar colour through Commons.LABEL_COLOR_MAP and decides video mode;
     * mChannelId picks the title through Commons.CHANNEL_ID_MAP.
     */
    private String mCategoryId;
    private String mChannelId;
    private String mId;
    /**
     * Share fields passed in by the launching screen and used only by doShare.
     */
    private String mSharePicture;
    private String mShareTitle;
    private String mShareDesc;

    /**
     * Default Account found in onCreate; null means no signed-in user, in which case like and
     * comment open LoginActivity and the liked check is skipped.
     */
    private Account mAccount;
    /**
     * Last liked state reported by the server; it starts false and decides whether the good button
     * sends like or unlike.
     */
    private boolean mIsLiked;

    private Realm mRealm = Realm.getDefaultInstance();

    /**
     * Starts this screen with every argument carried as a String extra; a null argument arrives as
     * null in onCreate.
     */
    public static void actionActicleDetail(Context context, String categoryId, String channelId, String id, String picture, String title, String desc) {
        Intent intent = new Intent(context, ArticleDetailActivity.class);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        intent.putExtra(EXTRA_CHANNEL_ID, channelId);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_SHARE_PICTURE, picture);
        intent.putExtra(EXTRA_SHARE_TITLE, title);
        intent.putExtra(EXTRA_SHARE_DESC, desc);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //加下面这句可使WebView显示透明背景
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        setContentView(R.layout.activity_article_detail);

        mCategoryId = getIntent().getStringExtra(EXTRA_CATEGORY_ID);
        mChannelId = getIntent().getStringExtra(EXTRA_CHANNEL_ID);
        mId = getIntent().getStringExtra(EXTRA_ID);
        mSharePicture = getIntent().getStringExtra(EXTRA_SHARE_PICTURE);
        mShareTitle = getIntent().getStringExtra(EXTRA_SHARE_TITLE);
        mShareDesc = getIntent().getStringExtra(EXTRA_SHARE_DESC);

        // Takes the first Account flagged isDefault; CollectionActivity uses the same query to
        // find the signed-in user.
        mAccount = mRealm.where(Account.class).equalTo("isDefault", true).findFirst();

        // initViews runs before isLiked so that mBtnGoodIcon and mBtnGoodText exist when the liked
        // callback updates them.
        initViews();

        if (mAccount != null) {
            isLiked();
        }
    }

    private void initViews() {
        if (isVideo()) {
            setTitle("视频");
        } else {
            // For non-video categories the title comes from the channel map, so an unknown channel
            // id gives a null title.
            setTitle(Commons.CHANNEL_ID_MAP.get(mChannelId));
        }
        setTitleColor(ContextCompat.getColor(this, R.color.white));

        // The status bar and the navigation bar use the same colour resource, looked up by
        // category id.
        new StatusBarColorManager(this).setStatusBarColor(ContextCompat.getColor(this, Commons.LABEL_COLOR_MAP.get(mCategoryId)));
        setNavigationBarBackgroundColor(ContextCompat.getColor(this, Commons.LABEL_COLOR_MAP.get(mCategoryId)));
        setShowToolbarDividerHorizontal(false);
        setLeftButton1(R.mipmap.back_button_light, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mWebView = (WebView) findViewById(R.id.webView);

        // JavaScript is enabled so the page's scripts and the local_obj bridge below can run.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // LOAD_CACHE_ELSE_NETWORK serves any cached copy, even a stale one, and goes to the
        // network only when there is no cached copy.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        mWebView.getSettings().setAppCacheEnabled(true);

        mWebView.setWebViewClient(new MyWebViewClient());

        mWebView.setWebChromeClient(new MyWebChromeClient());

        // Exposes an object named local_obj to page JavaScript; its playing() method only writes a
        // log line when the page calls it.
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void playing() {
                Log.i("video", "=======================");
            }
        }, "local_obj");

        // The URL always carries the article id, and userID is added only when signed in; for
        // example, id 42 and account 7 give article_detail?id=42&userID=7.
        String url;
        if (mAccount != null) {
            url = "https://app.news-site.example/ios/article_detail?id=" + mId + "&userID=" + mAccount.getId();
        } else {
            url = "https://app.news-site.example/ios/article_detail?id=" + mId;
        }
        // The progress dialog opens before loading and is closed by a MyWebViewClient or
        // MyWebChromeClient callback.
        showProgressDialog();
        mWebView.loadUrl(url);
        Log.i(App.LOG_TAG, "Web page url = " + url);

        mBtnGoodIcon = (ImageView) findViewById(R.id.btn_good_icon);
        mBtnGoodText = (TextView) findViewById(R.id.btn_good_text);

        findViewById(R.id.btn_good).setOnClickListener(this);
        findViewById(R.id.btn_comment).setOnClickListener(this);
        findViewById(R.id.btn_share).setOnClickListener(this);
    }

    /**
     * Category id "6" counts as video, which only changes the title set in initViews.
     */
    private boolean isVideo() {
        return "6".equals(mCategoryId);
    }

    /**
     * Builds the share parameters from the extras and the WebView's current URL, so after in-page
     * navigation the link shared is the page now shown, not the first article URL. The dialog
     * returns the chosen platform through onShare.
     */
    private void doShare() {
        Platform.ShareParams shareParams = new Platform.ShareParams();

        shareParams.setImageUrl(mSharePicture);
        shareParams.setTitle(mShareTitle);
        shareParams.setTitleUrl(mWebView.getUrl());//  标题的超链接
        shareParams.setUrl(mWebView.getUrl());
        shareParams.setSite(mWebView.getUrl());
        shareParams.setSiteUrl(mWebView.getUrl());
        shareParams.setText(mShareDesc);

        ShareDialog shareDialog = new ShareDialog(this, shareParams, mWebView.getUrl(), this);
        shareDialog.show();
    }

    /**
     * Sends a like request. Only a response body that is exactly 000000 sets mIsLiked and switches
     * the button to its on icon and label; a null body, any other text, an IO error or a network
     * failure leaves the state unchanged.
     */
    private void doLike() {
        Call<ResponseBody> call = ApiController.getApi().doLikeArticle(mAccount.getId(), mId);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() == null) {
                        return;
                    }
                    // string() consumes the body, so it is read only once here; it can throw
                    // IOException, which the catch handles.
                    String result = response.body().string();
                    if ("000000".equals(result)) {
                        mIsLiked = true;
                        mBtnGoodIcon.setImageResource(R.mipmap.btn_good_on);
                        mBtnGoodText.setText("取赞");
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
     * Works like doLike in reverse: a body of exactly 000000 clears mIsLiked and restores the off
     * icon and label, and any other outcome changes nothing.
     */
    private void dontLike() {
        Call<ResponseBody> call = ApiController.getApi().dontLikeArticle(mAccount.getId(), mId);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() == null) {
                        return;
                    }
                    String result = response.body().string();
                    if ("000000".equals(result)) {
                        mIsLiked = false;
                        mBtnGoodIcon.setImageResource(R.mipmap.btn_good);
                        mBtnGoodText.setText("点赞");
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
     * Sends unlike when mIsLiked is true and like otherwise; the flag changes only when a server
     * reply confirms the change.
     */
    private void toggleLiked() {
        if (mIsLiked) {
            dontLike();
        } else {
            doLike();
        }
    }

    /**
     * Asks the server for the current state. Unlike doLike and dontLike, it sets mIsLiked for any
     * readable body: true for exactly 000000 and false for anything else, with the icon and label
     * updated to match.
     */
    private void isLiked() {
        Call<ResponseBody> call = ApiController.getApi().isLikedArticle(mAccount.getId(), mId);
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.body() == null) {
                        return;
                    }
                    String result = response.body().string();
                    mIsLiked = "000000".equals(result);
                    mBtnGoodIcon.setImageResource(mIsLiked ? R.mipmap.btn_good_on : R.mipmap.btn_good);
                    mBtnGoodText.setText(mIsLiked ? "取赞" : "点赞");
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
            SysUtil.copyToClipboard(this, link);
            showSuccessToast("成功复制到剪切板");
        }

        // The null check limits sharing to names for which ShareSDK returned a platform.
        if (platform != null) {
            platform.setPlatformActionListener(mPlatformActionListener);
            platform.share(shareParams);

            // The progress dialog is shown for every platform except QQ, and
            // mPlatformActionListener closes it on complete, error or cancel.
            if (!QQ.NAME.equals(platformName)) {
                showProgressDialog();
            }
        }
    }

    /**
     * Each share outcome only closes the progress dialog; results and errors are otherwise
     * ignored.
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

    /**
     * Closes the progress dialog when loading reaches 100 percent, in addition to onPageFinished;
     * dismissProgressDialog does nothing if the dialog is already hidden, so repeated calls have
     * no further effect.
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

    /**
     * Each override keeps the default behaviour through super and then closes the progress dialog,
     * so a network, HTTP or SSL error does not leave the spinner showing.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView webView, String s) {
            super.onPageFinished(webView, s);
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
        public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
            super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            dismissProgressDialog();
        }

        @Override
        public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
            super.onReceivedSslError(webView, sslErrorHandler, sslError);
            dismissProgressDialog();
        }
    }


    /**
     * Like and comment need a signed-in account and otherwise open LoginActivity; share works
     * without one.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_good:
                if (mAccount != null) {
                    toggleLiked();
                } else {
                    IntentUtil.startActivity(this, LoginActivity.class);
                }
                break;

            case R.id.btn_comment:
                if (mAccount != null) {
                    CommentActivity.actionComment(this, mAccount.getId(), null, mId);
                } else {
                    IntentUtil.startActivity(this, LoginActivity.class);
                }
                break;

            case R.id.btn_share:
                doShare();
                break;
        }
    }

    /**
     * Back first steps through the WebView's own history, and the activity closes only when there
     * is no earlier page. The null check covers a back press before initViews has set mWebView.
     */
    @Override
    public void onBackPressed() {
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack(); // goBack()表示返回WebView的上一页面
        } else {
            super.onBackPressed();
        }
    }
}
