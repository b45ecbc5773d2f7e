/*
 * Shows one community web page in a pull-to-refresh WebView and connects it to native code through
 * a WVJB JavaScript bridge. The page sends JSON requests to a registered native handler with a
 * like, comment or share action; each needs a default Account loaded from Realm, and opens
 * LoginActivity otherwise. Likes go through toggleLiked, which checks the current state over
 * Retrofit and then calls doLike or dontLike, whose result is pushed back into the page's callLike
 * handler. Shares open a ShareDialog that calls back into onShare. A local login-state broadcast
 * reloads the account and the page.
 */
package cc.garsatec.www.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.http.SslError;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import cc.garsatec.www.App;
import cc.garsatec.www.R;
import cc.garsatec.www.activity.BaseActivity;
import cc.garsatec.www.activity.CommentActivity;
import cc.garsatec.www.activity.LoginActivity;
import cc.garsatec.www.common.IntentActions;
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
import com.taltara.component.utility.SysUtil;
import com.gzsll.bridge.WVJBWebView;
import com.gzsll.bridge.WVJBWebViewClient;
import com.handmark.pulltorefresh.library.PullToRefreshWVJBWebView;

import io.realm.Realm;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CommunityWebViewFragment extends Fragment implements ShareDialog.OnShareListener {
    /**
     * Name of the handler on the page side, called after a like or unlike succeeds with {"flag":1}
     * or {"flag":0}.
     */
    private static final String JAVASCRIPT_HANDLER_LIKE = "callLike";

    /**
     * Name the page uses to call native code; registered on the WebView once it is created.
     */
    private static final String NATIVE_HANDLER_NAME = "AppNativeHandler";

    public static final String ARG_URL = "arg_url";

    private ViewGroup mContentView;
    private PullToRefreshWVJBWebView mPullToRefreshWebView;
    private WVJBWebView mWebView;

    private String mUrl;
    /**
     * Null when Realm has no default account; every bridge action checks it before doing anything
     * but opening the login screen.
     */
    private Account mAccount;

    /**
     * Expects a payload like {"action":"like","data":{...}}; unknown actions are ignored, bad JSON
     * is only printed, and jsCallback is never called, so the page gets no direct reply.
     */
    private WVJBWebView.WVJBHandler mJSHanlder = new WVJBWebView.WVJBHandler() {
        @Override
        public void request(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
            if (data == null) {
                Log.i(App.LOG_TAG, "JS request data is null");
            } else {
                String request = data.toString();

                Log.i(App.LOG_TAG, "JS request data is: " + request);

                try {
                    JSONObject rootObj = new JSONObject(request);

                    String action = rootObj.optString("action");
                    JSONObject dataObj = rootObj.optJSONObject("data");

                    if ("like".equals(action)) {
                        String articleId = dataObj.optString("articleID");

                        if (mAccount != null) {
                            toggleLiked(articleId);
                        } else {
                            IntentUtil.startActivity(getContext(), LoginActivity.class);
                        }

                    } else if ("comment".equals(action)) {
                        // Keys are read exactly as the page sends them; the share branch reads its
                        // id from a differently named key, channel_articalID.
                        String channelAritcleId = dataObj.optString("channelArticleID");

                        if (mAccount != null) {
                            CommentActivity.actionComment(getContext(), mAccount.getId(), null, channelAritcleId);
                        } else {
                            IntentUtil.startActivity(getContext(), LoginActivity.class);
                        }

                    } else if ("share".equals(action)) {
                        if (mAccount != null) {
                            dataObj.optInt("optionType");
                            String shareType = dataObj.optString("shareType");
                            String channelArticleId = dataObj.optString("channel_articalID");
                            // The same link is used for the title, site and page URLs, and is also
                            // passed to ShareDialog separately so onShare can copy it to the
                            // clipboard.
                            String link = "http://app.community-site.example/ios/article_detail?id=" + channelArticleId;

                            JSONObject articleJSON = dataObj.optJSONObject("articleJSON");

                            String title = articleJSON.optString("title");
                            String imageUrl = articleJSON.optString("thumb_path");
                            String text = articleJSON.optString("description");

                            Platform.ShareParams shareParams = new Platform.ShareParams();

                            // Only "page" calls setUrl, and onShare checks getUrl to choose a
                            // webpage share over a text share, so this value decides the share
                            // format; any other shareType leaves the params empty.
                            if ("page".equals(shareType)) {
                                shareParams.setImageUrl(imageUrl);
                                shareParams.setTitle(title);
                                shareParams.setText(text);
                                shareParams.setTitleUrl(link);
                                shareParams.setUrl(link);
                                shareParams.setSite(link);
                                shareParams.setSiteUrl(link);
                            } else if ("text".equals(shareType)) {
                                shareParams.setImageUrl(imageUrl);
                                shareParams.setTitle(title);
                                shareParams.setTitleUrl(link);
                                shareParams.setText(text);
                                shareParams.setSite(link);
                                shareParams.setSiteUrl(link);
                            }

                            ShareDialog shareDialog = new ShareDialog(getContext(), shareParams, link,
                                    CommunityWebViewFragment.this);
                            shareDialog.show();
                        } else {
                            IntentUtil.startActivity(getContext(), LoginActivity.class);
                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
    };

    /**
     * Only logs what the page's callLike handler returns.
     */
    private WVJBWebView.WVJBResponseCallback mJavascriptResponseHandler = new WVJBWebView.WVJBResponseCallback() {
        @Override
        public void callback(Object data) {
            if (data != null) {
                Log.i(App.LOG_TAG, "JS response data is: " + data);
            }
        }
    };

    /**
     * On login or logout, reloads the account and the page, with the id appended only when logged
     * in; mWebView is checked because it is created 50 ms after the view and may not exist yet.
     */
    private BroadcastReceiver mLoginStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadAccount();

            if (mWebView != null) {
                if (mAccount != null) {
                    mWebView.loadUrl(mUrl + mAccount.getId());
                } else {
                    mWebView.loadUrl(mUrl);
                }
            }
        }
    };

    /**
     * Builds the same ARG_URL argument bundle that CommunityFragment passes through its page
     * creator.
     */
    public static CommunityWebViewFragment newInstance(String url) {
        CommunityWebViewFragment fragment = new CommunityWebViewFragment();

        Bundle args = new Bundle();
        args.putString(ARG_URL, url);

        fragment.setArguments(args);

        return fragment;
    }

    public CommunityWebViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate and removed in onDestroy, so login changes are heard for the
        // fragment's whole life, even while it has no view.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mLoginStateChangedReceiver,
                new IntentFilter(IntentActions.ACTION_LOGIN_STATE_CHANGED));

        if (getArguments() != null) {
            // Expected to end with an empty userID value so an account id can be appended.
            mUrl = getArguments().getString(ARG_URL);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content view is created once per instance; later calls return it with its WebView
        // and the page already loaded.
        if (mContentView == null) {
            mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_community_web_view, container, false);

            // The WebView is inflated and added 50 ms later on the view's message queue rather
            // than during onCreateView, so mPullToRefreshWebView and mWebView stay null until
            // then.
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshWebView = (PullToRefreshWVJBWebView) inflater.inflate(R.layout.pull_to_refresh_wvjbwebview, null);
                    mContentView.addView(mPullToRefreshWebView);

                    mWebView = mPullToRefreshWebView.getRefreshableView();
                    mWebView.getSettings().setJavaScriptEnabled(true);
                    mWebView.setWebViewClient(new MyWebViewClient(mWebView));
                    mWebView.setWebChromeClient(new MyWebChromeClient());
                    mWebView.registerHandler(NATIVE_HANDLER_NAME, mJSHanlder);

                    // The account is loaded before choosing the URL so a logged-in user's id is
                    // included on the first load.
                    loadAccount();

                    ((BaseActivity) getActivity()).showProgressDialog();

                    if (mAccount != null) {
                        // With mUrl "...&userID=" and an account id of 123, the page loads
                        // "...&userID=123".
                        mWebView.loadUrl(mUrl + mAccount.getId());
                    } else {
                        mWebView.loadUrl(mUrl);
                    }
                }
            }, 50);

        }

        return mContentView;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mLoginStateChangedReceiver);

        super.onDestroy();
    }

    /**
     * Picks the first Account whose isDefault is true from the default Realm, or null if there is
     * none.
     */
    private void loadAccount() {
        Realm realm = Realm.getDefaultInstance();

        mAccount = realm.where(Account.class)
                .equalTo("isDefault",true)
                .findFirst();
    }

    /**
     * Needs a non-null mAccount. Only a body of exactly "000000" sends {"flag":1} to the page; any
     * other body, a missing body or a network failure changes nothing on the page.
     */
    private void doLike(String articleId) {
        Call<ResponseBody> call = ApiController.getApi().doLikeArticle(mAccount.getId(), articleId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    return;
                }
                try {
                    // string reads the whole response body, and a body can only be read once.
                    String result = response.body().string();
                    if ("000000".equals(result)) {

                        JSONObject params = new JSONObject();
                        try {
                            params.put("flag", 1);

                            mWebView.callHandler(JAVASCRIPT_HANDLER_LIKE, params, mJavascriptResponseHandler);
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
     * Mirror of doLike for removing a like: the same "000000" check, but the page receives
     * {"flag":0}.
     */
    private void dontLike(String articleId) {
        Call<ResponseBody> call = ApiController.getApi().dontLikeArticle(mAccount.getId(), articleId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    return;
                }
                try {
                    String result = response.body().string();
                    if ("000000".equals(result)) {
                        JSONObject params = new JSONObject();
                        try {
                            params.put("flag", 0);

                            mWebView.callHandler(JAVASCRIPT_HANDLER_LIKE, params, mJavascriptResponseHandler);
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
     * Runs in two network steps: the state check here, then doLike or dontLike from this callback,
     * so the page is only updated after the second call returns. Any body other than "000000"
     * leads to doLike.
     */
    private void toggleLiked(final String articleId) {
        Call<ResponseBody> call = ApiController.getApi().isLikedArticle(mAccount.getId(), articleId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    return;
                }
                try {
                    String result = response.body().string();
                    // Already liked: remove the like, otherwise add it
                    if ("000000".equals(result)) {
                        dontLike(articleId);
                    } else {
                        doLike(articleId);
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
     * Every end-of-load callback here does the same two things: it dismisses the progress dialog
     * if the fragment is still attached, and it ends the pull-to-refresh spinner. getActivity is
     * checked because these callbacks can arrive after the fragment is detached.
     */
    private class MyWebViewClient extends WVJBWebViewClient {

        public MyWebViewClient(WVJBWebView wvjbWebView) {
            super(wvjbWebView);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (getActivity() != null) {
                ((BaseActivity) getActivity()).dismissProgressDialog();
            }

            mPullToRefreshWebView.onRefreshComplete();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);

            if (getActivity() != null) {
                ((BaseActivity) getActivity()).dismissProgressDialog();
            }

            mPullToRefreshWebView.onRefreshComplete();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            if (getActivity() != null) {
                ((BaseActivity) getActivity()).dismissProgressDialog();
            }

            mPullToRefreshWebView.onRefreshComplete();
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

            if (getActivity() != null) {
                ((BaseActivity) getActivity()).dismissProgressDialog();
            }

            mPullToRefreshWebView.onRefreshComplete();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            super.onReceivedSslError(view, handler, error);

            if (getActivity() != null) {
                ((BaseActivity) getActivity()).dismissProgressDialog();
            }

            mPullToRefreshWebView.onRefreshComplete();
        }
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);

            // Reaching 100 is a second path to end the loading state, in case it comes before
            // onPageFinished.
            if (100 == newProgress) {
                if (getActivity() != null) {
                    ((BaseActivity) getActivity()).dismissProgressDialog();
                }

                mPullToRefreshWebView.onRefreshComplete();
            }
        }
    }

    /**
     * Ends the progress dialog that onShare shows, whether the platform share completes, fails or
     * is cancelled.
     */
    private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            ((BaseActivity) getActivity()).dismissProgressDialog();
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            ((BaseActivity) getActivity()).dismissProgressDialog();
        }

        @Override
        public void onCancel(Platform platform, int i) {
            ((BaseActivity) getActivity()).dismissProgressDialog();
        }
    };

    @Override
    public void onShare(String platformName, Platform.ShareParams shareParams, String link) {
        // getUrl is non-null only for "page" shares, so these become SHARE_WEBPAGE and "text"
        // shares become SHARE_TEXT.
        final int shareType = shareParams.getUrl() != null ? Platform.SHARE_WEBPAGE : Platform.SHARE_TEXT;

        Log.i(App.LOG_TAG, "Share Type : " + String.valueOf(shareType));

        Platform p = ShareSDK.getPlatform(platformName);

        // For WeChat the image URL is cleared before sharing; the other named platforms keep it
        // and only get the share type.
        if (Wechat.NAME.equals(platformName)) {
            shareParams.setImageUrl(null);
            shareParams.setShareType(shareType);
        } else if (WechatMoments.NAME.equals(platformName)) {
            shareParams.setShareType(shareType);
        } else if (SinaWeibo.NAME.equals(platformName)) {
            shareParams.setShareType(shareType);
        } else if (QQ.NAME.equals(platformName)) {
            shareParams.setShareType(shareType);
        } else if (QZone.NAME.equals(platformName)) {
            shareParams.setShareType(shareType);
        } else if ("Link".equals(platformName)) {
            SysUtil.copyToClipboard(getContext(), link);
            ((BaseActivity) getActivity()).showSuccessToast("成功复制到剪切板");
        }

        if (p != null) {
            p.setPlatformActionListener(mPlatformActionListener);
            p.share(shareParams);

            // No progress dialog is shown for QQ; for the other platforms it is dismissed by
            // mPlatformActionListener.
            if (!QQ.NAME.equals(platformName)) {
                ((BaseActivity) getActivity()).showProgressDialog();
            }
        }
    }
}
