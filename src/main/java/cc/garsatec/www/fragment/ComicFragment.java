/*
 * Shows a pull-to-refresh list of articles for one fixed category, loaded ten at a time with a
 * timestamp cursor. Each row renders the article's HTML in a WebView and has like, comment and
 * share buttons. Both pulling to refresh and reaching the last item go through getComicList, which
 * replaces or extends mArticleList and switches a three-state list footer. When an account is
 * loaded, every article's like state is then asked for separately. A login-state broadcast reloads
 * the default Realm account and refreshes the list; all three row buttons open the login screen
 * while there is no account.
 */
package cc.garsatec.www.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.garsatec.www.R;
import cc.garsatec.www.activity.BaseActivity;
import cc.garsatec.www.activity.CommentActivity;
import cc.garsatec.www.activity.LoginActivity;
import cc.garsatec.www.common.IntentActions;
import cc.garsatec.www.database.model.Account;
import cc.garsatec.www.dialog.ShareDialog;
import cc.garsatec.www.network.ApiController;
import cc.garsatec.www.network.model.ArticleList;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.taltara.component.utility.ImageUtil;
import com.taltara.component.utility.IntentUtil;
import com.taltara.component.utility.SysUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.realm.Realm;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Share buttons open a ShareDialog, which calls back onShare with the chosen platform name.
 */
public class ComicFragment extends Fragment
        implements PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener, ShareDialog.OnShareListener {
    /**
     * The state values double as child indexes in the footer layout; setListFooterShowLoading
     * shows the child whose index equals the state.
     */
    private static final int STATE_PULL_UP_TO_LOAD = 0; // 上拉加载
    private static final int STATE_LOADING = 1; // 加载中
    private static final int STATE_NO_MORE = 2; // 加载已全部

    private LayoutInflater mInflater;
    private View mContentView;
    private PullToRefreshListView mPullToRefreshListView;
    private FrameLayout mListFooter;

    private ListAdapter mAdapter;
    /**
     * Null while no default account is stored; every like, comment and share path checks it or
     * runs only when it is set.
     */
    private Account mAccount;

    /**
     * "0" until a page has come. After a load it holds the cursor taken from the last loaded
     * article, which a load-more sends.
     */
    private String mLastTimestamp = "0";
    /**
     * Set from the loadMore flag when each request starts, and cleared when its answer or failure
     * arrives.
     */
    private boolean mIsLoadingMore;

    private ArrayList<ArticleList.Article> mArticleList = new ArrayList<>();
    /**
     * Server-reported article total. Before the first answer it is -1, so onLastItemVisible sees 0
     * >= -1, shows the no-more footer and starts no load-more.
     */
    private int mTotalCount = -1;

    public static ComicFragment newInstance() {
        return new ComicFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and removed in onDestroy, so login changes are heard for the
        // fragment's whole life, not just while its view exists.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mLoginStateChangedReceiver,
                new IntentFilter(IntentActions.ACTION_LOGIN_STATE_CHANGED));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The view, footer and adapter are built once and reused when the view is created again;
        // the account is first read here too.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_comic, container, false);
            mPullToRefreshListView = (PullToRefreshListView) mContentView.findViewById(R.id.pull_refresh_list);
            mPullToRefreshListView.setOnRefreshListener(this);
            mPullToRefreshListView.setOnLastItemVisibleListener(this);
            mListFooter = (FrameLayout) inflater.inflate(R.layout.list_footer_view, null, false);
            // The footer is added as non-selectable, so tapping it does nothing.
            mPullToRefreshListView.getRefreshableView().addFooterView(mListFooter, null, false);
            mAdapter = new ListAdapter();
            mPullToRefreshListView.setAdapter(mAdapter);
            loadAccount();
        }
        // Starts a refresh each time the view is created, which reaches onRefresh and reloads the
        // first page.
        mPullToRefreshListView.setRefreshing(true);
        return mContentView;
    }

    @Override
    public void onDestroy() {
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mLoginStateChangedReceiver);
        super.onDestroy();
    }

    @Override
    public void onLastItemVisible() {
        // Loads more only when no load-more is running and fewer articles are held than the total.
        // Example: 10 held with total 25 starts a load; 25 held shows the no-more footer.
        if (!mIsLoadingMore && mArticleList.size() < mTotalCount) {
            setListFooterShowLoading(STATE_LOADING);
            getComicList(true);
        } else if (mArticleList.size() >= mTotalCount) {
            setListFooterShowLoading(STATE_NO_MORE);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A pull to refresh always asks for the first page.
        getComicList(false);
    }

    private void getComicList(final boolean loadMore) {
        mIsLoadingMore = loadMore;
        // A refresh asks for the first page and leaves the cursor to its answer, so a failed
        // refresh does not send the next load-more back to the first page.
        Call<ArticleList> articlesCall = ApiController.getApi().getArticleList("37",
                loadMore ? mLastTimestamp : "0", 10);
        // Each request asks for 10 articles, starting from the cursor chosen above.
        articlesCall.enqueue(new Callback<ArticleList>() {
            @Override
            public void onResponse(Call<ArticleList> call, Response<ArticleList> response) {
                // Called for both kinds of load, so the refresh header is hidden either way.
                mPullToRefreshListView.onRefreshComplete();
                ArticleList articleList = response.body();
                if (articleList == null) {
                    // Cleared so a later load-more is not blocked after an empty answer.
                    mIsLoadingMore = false;
                    return;
                }
                mTotalCount = articleList.getArticlesNum();
                ArrayList<ArticleList.Article> articles = articleList.getArticles();
                // A refresh replaces the list, while a load-more appends to it.
                if (!loadMore) {
                    mArticleList.clear();
                }
                mArticleList.addAll(articles);
                // The adapter holds this same list, so later like-state changes on its articles
                // show up after the next notify.
                mAdapter.updateArticles(mArticleList);

                if (!mArticleList.isEmpty()) {
                    // The cursor is the text before the first space of the last article's publish
                    // time; a time with no space is sent whole.
                    String publishTime = mArticleList.get(mArticleList.size() - 1).getPublishTime();
                    mLastTimestamp = publishTime.split(" ")[0];
                }
                mIsLoadingMore = false;
                // The footer offers more only while the held count is below the total.
                if (mArticleList.size() < mTotalCount) {
                    setListFooterShowLoading(STATE_PULL_UP_TO_LOAD);
                } else {
                    setListFooterShowLoading(STATE_NO_MORE);
                }

                // 判断点赞状态
                if (mAccount != null) {
                    // One like-state request per held article, including articles from earlier
                    // pages, each redrawing the list when it answers.
                    for (ArticleList.Article article : mArticleList) {
                        isLiked(article);
                    }
                }
            }

            @Override
            public void onFailure(Call<ArticleList> call, Throwable t) {
                // On failure the list, total and cursor stay as they were; only the header and the
                // loading flag are reset.
                mPullToRefreshListView.onRefreshComplete();
                mIsLoadingMore = false;
                t.printStackTrace();
            }
        });
    }

    /**
     * 显示当前列表尾
     *
     * @param state 状态
     */
    private void setListFooterShowLoading(int state) {
        // Any out-of-range state falls back to the pull-up-to-load footer.
        if (state < STATE_PULL_UP_TO_LOAD || state > STATE_NO_MORE) {
            state = STATE_PULL_UP_TO_LOAD;
        }
        // Relies on the footer's first three children being ordered like the state constants.
        for (int i = 0; i < 3; i++) {
            if (i != state) {
                mListFooter.getChildAt(i).setVisibility(View.GONE);
            } else {
                mListFooter.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onShare(String name, Platform.ShareParams sp, String url) {
        // A null platform skips the sharing block below, so only the copy-link branch has an
        // effect for that name.
        Platform platform = ShareSDK.getPlatform(name);
        // Each of the five named platforms shares the article as a webpage.
        if (Wechat.NAME.equals(name)) {
            sp.setShareType(Platform.SHARE_WEBPAGE);
        } else if (WechatMoments.NAME.equals(name)) {
            sp.setShareType(Platform.SHARE_WEBPAGE);
        } else if (SinaWeibo.NAME.equals(name)) {
            sp.setShareType(Platform.SHARE_WEBPAGE);
        } else if (QQ.NAME.equals(name)) {
            sp.setShareType(Platform.SHARE_WEBPAGE);
        } else if (QZone.NAME.equals(name)) {
            sp.setShareType(Platform.SHARE_WEBPAGE);
        } else if ("Link".equals(name)) {// custom share to, copy link of article.
            // The "Link" choice copies the article URL to the clipboard and shows a success toast.
            SysUtil.copyToClipboard(getContext(), url);
            ((BaseActivity) getActivity()).showSuccessToast("成功复制到剪切板");
        }
        if (platform != null) {
            platform.setPlatformActionListener(mPlatformActionListener);
            platform.share(sp);
            // A progress dialog is shown for every platform except QQ; the listener below
            // dismisses it.
            if (!QQ.NAME.equals(name)) {
                ((BaseActivity) getActivity()).showProgressDialog();
            }
        }
    }

    /**
     * Each outcome (complete, error or cancel) dismisses the progress dialog opened in onShare.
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

    /**
     * After a login change the account is reloaded and the first page is fetched again, so the
     * like states are asked for under the new account.
     */
    private BroadcastReceiver mLoginStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 更新本地缓存的 Account
            loadAccount();
            getComicList(false);
        }
    };

    private void loadAccount() {
        // Takes the first stored account flagged isDefault; mAccount becomes null when there is
        // none.
        Realm realm = Realm.getDefaultInstance();
        mAccount = realm.where(Account.class).equalTo("isDefault", true).findFirst();
    }

    /**
     * Marks the article liked only when the response body equals the success string exactly; any
     * other body or a failure leaves it unchanged.
     */
    private void doLike(int position) {
        final ArticleList.Article article = mArticleList.get(position);
        Call<ResponseBody> likeCall = ApiController.getApi().doLikeArticle(mAccount.getId(), article.getId());
        likeCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    return;
                }
                try {
                    // The body can be read as a string only once, and reading it can throw
                    // IOException.
                    String res = response.body().string();
                    if ("000000".equals(res)) {
                        // 成功
                        article.setLiked(true);
                        mAdapter.updateArticles(mArticleList);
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
     * Clears the liked flag only when the response body equals the success string exactly;
     * otherwise the flag is unchanged.
     */
    private void dontLike(int position) {
        final ArticleList.Article article = mArticleList.get(position);
        Call<ResponseBody> dontLikeCall = ApiController.getApi().dontLikeArticle(mAccount.getId(), article.getId());
        dontLikeCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    return;
                }
                try {
                    String res = response.body().string();
                    if ("000000".equals(res)) {
                        // 成功
                        article.setLiked(false);
                        mAdapter.updateArticles(mArticleList);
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
     * Chooses the request from the locally held flag, which was last set by isLiked or by an
     * earlier toggle.
     */
    private void toggleLiked(int position) {
        ArticleList.Article article = mArticleList.get(position);
        if (article.isLiked()) {
            dontLike(position);
        } else {
            doLike(position);
        }
    }

    /**
     * Sets liked exactly when the body equals the success string, so any other body clears a flag
     * that was set before.
     */
    private void isLiked(final ArticleList.Article article) {
        Call<ResponseBody> isLikedCall = ApiController.getApi().isLikedArticle(mAccount.getId(), article.getId());
        isLikedCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    return;
                }
                try {
                    String res = response.body().string();
                    article.setLiked("000000".equals(res));
                    // Notifies once per answer, so the list redraws once for each article checked.
                    mAdapter.updateArticles(mArticleList);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    private void doComment() {

    }

    private void doShare() {

    }

    /**
     * Cached in each row view's tag, so recycled rows skip the findViewById lookups.
     */
    static class ComicViewHolder {
        ImageView avatarView;
        TextView nicknameView;
        TextView timestampView;
        WebView contentWebView;
        View btnGood;
        View btnComment;
        View btnShare;
        ImageView btnGoodIcon;
        TextView btnGoodText;
        OnButtonClickListener onButtonClickListener;
    }

    /**
     * One listener per row view. Row views are recycled, so getView updates the position on every
     * bind.
     */
    class OnButtonClickListener implements View.OnClickListener {
        private int mPosition;

        public void setPosition(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // The article is looked up by the stored position at click time, not when the row was
            // bound.
            ArticleList.Article article = mArticleList.get(mPosition);
            switch (v.getId()) {
                case R.id.btn_good:
                    if (mAccount != null) {
                        toggleLiked(mPosition);
                    } else {
                        IntentUtil.startActivity(getContext(), LoginActivity.class);
                    }
                    break;
                case R.id.btn_comment:
                    if (mAccount != null) {
                        CommentActivity.actionComment(getContext(), mAccount.getId(), null, article.getId());
                    } else {
                        IntentUtil.startActivity(getContext(), LoginActivity.class);
                    }
                    break;
                case R.id.btn_share:
                    if (mAccount != null) {
                        String channelArticleId = article.getId();
                        // The share URL is the article-detail address with the article id filled
                        // in.
                        String postURL = String.format("http://app.mediahub.example/ios/article_detail?id=%s", channelArticleId);
                        String title = article.getTitle();
                        String image = article.getLogo();
                        String description = article.getDescription();

                        // The same URL fills the title, page and site fields, and the description
                        // is used as both text and comment.
                        Platform.ShareParams sp = new Platform.ShareParams();
                        sp.setImageUrl(image);
                        sp.setTitle(title); // 标题
                        sp.setTitleUrl(postURL);
                        sp.setUrl(postURL);
                        sp.setSite(postURL);
                        sp.setSiteUrl(postURL);
                        sp.setText(description);
                        sp.setComment(description);

                        // The dialog reports the chosen platform back to this fragment's onShare.
                        ShareDialog shareDialog = new ShareDialog(getContext(), sp, postURL, ComicFragment.this);
                        shareDialog.show();
                    } else {
                        IntentUtil.startActivity(getContext(), LoginActivity.class);
                    }
                    break;
            }
        }
    }

    class ListAdapter extends BaseAdapter {

        /**
         * After updateArticles this is the fragment's own list object; before the first update it
         * is null, so getCount returns 0.
         */
        private ArrayList<ArticleList.Article> mArticleList;

        public void updateArticles(ArrayList<ArticleList.Article> articles) {
            this.mArticleList = articles;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mArticleList != null ? mArticleList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mArticleList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they do not stay with an article when the list is
            // replaced.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ComicViewHolder holder;
            // New rows are inflated and wired once; recycled rows reuse the holder stored in their
            // tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.comic_list_item, parent, false);
                holder = new ComicViewHolder();
                holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
                holder.nicknameView = (TextView) convertView.findViewById(R.id.nickname);
                holder.timestampView = (TextView) convertView.findViewById(R.id.timestamp);
                holder.contentWebView = (WebView) convertView.findViewById(R.id.webView);
                holder.btnGood = convertView.findViewById(R.id.btn_good);
                holder.btnComment = convertView.findViewById(R.id.btn_comment);
                holder.btnShare = convertView.findViewById(R.id.btn_share);
                holder.btnGoodIcon = (ImageView) convertView.findViewById(R.id.btn_good_icon);
                holder.btnGoodText = (TextView) convertView.findViewById(R.id.btn_good_text);
                holder.onButtonClickListener = new OnButtonClickListener();
                holder.btnGood.setOnClickListener(holder.onButtonClickListener);
                holder.btnComment.setOnClickListener(holder.onButtonClickListener);
                holder.btnShare.setOnClickListener(holder.onButtonClickListener);
                // JavaScript is on, and the page is fitted to the row width through the wide
                // viewport and overview mode.
                holder.contentWebView.getSettings().setJavaScriptEnabled(true);
                holder.contentWebView.getSettings().setUseWideViewPort(true);
                holder.contentWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                holder.contentWebView.getSettings().setLoadWithOverviewMode(true);
                convertView.setTag(holder);
            } else {
                holder = (ComicViewHolder) convertView.getTag();
            }
            // 按钮点击需对应当前行的文章
            holder.onButtonClickListener.setPosition(position);
            ArticleList.Article article = mArticleList.get(position);
            holder.nicknameView.setText(article.getName());
            holder.timestampView.setText(article.getPublishTime());
            // The article HTML is reloaded on every bind, with relative references resolved
            // against the base URL.
            holder.contentWebView.loadDataWithBaseURL("http://app.mediahub.example", article.getContent(), "text/html", "utf-8", null);
            // The icon and label follow the liked flag, so each notify redraws them to match.
            holder.btnGoodIcon.setImageResource(article.isLiked() ? R.mipmap.btn_good_on_purple : R.mipmap.btn_good_purple);
            holder.btnGoodText.setText(article.isLiked() ? "取赞" : "点赞");
            ImageUtil.loadImage(getContext(), article.getLogo(), 0, 0, holder.avatarView);
            return convertView;
        }
    }
}
