/*
 * Shows one day's list of articles fetched by timestamp, under a header showing the given title
 * and the date split into day, weekday and year-month. onCreate reads the arguments, looks up the
 * default Account in Realm and registers for login-state broadcasts. onBindView builds the list
 * once and requests the day's items; the callback fills ListAdapter and, when an account exists,
 * asks the server for each item's liked state. Row buttons go through OnSocialButtonClickListener
 * to like toggling, commenting or ShareDialog, whose choice comes back through onShare, and a
 * login change reloads the account and the list.
 */
package cc.garsatec.www.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.garsatec.www.R;
import cc.garsatec.www.activity.BaseActivity;
import cc.garsatec.www.activity.CommentActivity;
import cc.garsatec.www.activity.LoginActivity;
import cc.garsatec.www.common.IntentActions;
import cc.garsatec.www.database.model.Account;
import cc.garsatec.www.dialog.ShareDialog;
import cc.garsatec.www.network.ApiController;
import cc.garsatec.www.network.model.TatabaoItem;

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

import io.realm.Realm;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Also serves as the ShareDialog listener, so the platform chosen in the dialog returns to onShare
 * here.
 */
public class TatabaoDetailFragment extends NavigationBarFragment implements
        ShareDialog.OnShareListener {

    public static final String ARG_TIMESTAMP = "arg_timestamp";
    public static final String ARG_TITLE = "arg_title";
    /**
     * SDF parses the timestamp argument, which must match "yyyy-MM-dd HH:mm:ss"; the other three
     * format the parsed Date as two-digit day, full weekday name in the default locale, and
     * "yyyy.MM".
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat WEEKDAY_SDF = new SimpleDateFormat("EEEE");
    private static final SimpleDateFormat DAY_OF_MONTH_SDF = new SimpleDateFormat("dd");
    private static final SimpleDateFormat YEAR_MONTH_SDF = new SimpleDateFormat("yyyy.MM");
    /**
     * Opened when the fragment is constructed and closed in onDestroy; mAccount is read from this
     * instance.
     */
    private Realm mRealm = Realm.getDefaultInstance();

    private LayoutInflater mInflater;
    private View mContentView;
    private String mTimestamp;
    private String mTitle;
    private Account mAccount;
    private ListView mListView;
    private ListAdapter mAdapter;

    /**
     * Cached on each inflated row through setTag so recycled rows skip the findViewById lookups
     * and keep their own click listener.
     */
    static class ViewHolder {
        TextView numberView;
        TextView titleView;
        WebView webView;
        View btnGoodView;
        View btnCommentView;
        View btnShareView;
        TextView btnGoodTextView;
        ImageView btnGoodIconView;
        OnSocialButtonClickListener onSocialButtonClickListener;
    }

    public TatabaoDetailFragment() {

    }

    /**
     * Both strings go into the arguments Bundle, so they survive fragment recreation; onCreate
     * reads them back.
     */
    public static TatabaoDetailFragment newInstance(String timestamp, String title) {
        TatabaoDetailFragment fragment = new TatabaoDetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TIMESTAMP, timestamp);
        args.putString(ARG_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null unless the fragment was made through newInstance, so other
        // construction fails here.
        mTimestamp = getArguments().getString(ARG_TIMESTAMP);
        mTitle = getArguments().getString(ARG_TITLE);
        // findFirst gives null when no account is flagged default; a null mAccount is the
        // logged-out state that every later check relies on.
        mAccount= mRealm.where(Account.class).equalTo("isDefault", true).findFirst();
        // Paired with the unregister in onDestroy; both use the same receiver object.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(mLoginStateChangedReceiver,
                new IntentFilter(IntentActions.ACTION_LOGIN_STATE_CHANGED));
    }

    @Override
    public View onBindView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        // The view tree, header and adapter are built only on the first bind; later binds reuse
        // them but still refetch the list below.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_tatabao_detail, container, false);
            mListView = (ListView) mContentView.findViewById(R.id.listView);
            View headerView = inflater.inflate(R.layout.title_with_date_header, null);
            // The header is not selectable, and ListView passes positions without the header to
            // ListAdapter, so position 0 is the first article.
            mListView.addHeaderView(headerView, null, false);
            mAdapter = new ListAdapter();
            mListView.setAdapter(mAdapter);

            TextView dayView = (TextView) mContentView.findViewById(R.id.day);
            TextView weekdayView = (TextView) mContentView.findViewById(R.id.weekday);
            TextView yearMonthView = (TextView) mContentView.findViewById(R.id.year_month);

            TextView titleView = (TextView) mContentView.findViewById(R.id.title);
            titleView.setText(mTitle);

            // If the timestamp does not parse, the three date fields keep their layout text while
            // the title is already set.
            Date date = null;
            try {
                date = SDF.parse(mTimestamp);
                dayView.setText(DAY_OF_MONTH_SDF.format(date));
                weekdayView.setText(WEEKDAY_SDF.format(date));
                yearMonthView.setText(YEAR_MONTH_SDF.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // Runs on every bind; the response replaces the adapter's whole array.
        getTodayTatabao();
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The status bar is recoloured only when visible here; onHiddenChanged does it when a
        // hidden fragment is shown again.
        if (isVisible()) {
            new StatusBarColorManager(getActivity())
                    .setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.orange));
        }

        setTitle(R.string.tatabao);
        setNavigationBarBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange));
        setTitleColor(ContextCompat.getColor(getActivity(), R.color.white));
        setShowToolbarDividerHorizontal(false);

        // Back delegates to the activity, so the host decides whether this pops a back stack entry
        // or finishes.
        setLeftButton1(R.mipmap.back_button_light, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        setRightButton1(0, null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && getActivity() != null) {
            new StatusBarColorManager(getActivity())
                    .setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.orange));
        }
    }

    @Override
    public void onDestroy() {
        // The receiver is unregistered before super.onDestroy() and the Realm is closed last. This
        // keeps mRealm open for any broadcast handled up to that point. The account belongs to
        // mRealm and goes with it, so a list answer that comes later queries no liked states.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mLoginStateChangedReceiver);
        super.onDestroy();
        mAccount = null;
        mRealm.close();
    }

    /**
     * The timestamp is sent unchanged; the result is handled by mTodayTatabaoCallback on the main
     * thread, as Retrofit delivers callbacks on Android.
     */
    private void getTodayTatabao() {
        Call<TatabaoItem[]> call = ApiController.getApi().getTodayTatabao(mTimestamp);
        call.enqueue(mTodayTatabaoCallback);
    }

    /**
     * One instance per inflated row handles all three buttons of that row and picks the action
     * from the clicked view's id.
     */
    class OnSocialButtonClickListener implements View.OnClickListener {

        /**
         * Rewritten by getView on every bind, because a recycled row may now show a different
         * article.
         */
        private int mPosition;

        public void setPosition(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            TatabaoItem[] tatabaoItems = mAdapter.getData();
            // Clicks before any data has arrived do nothing.
            if (tatabaoItems != null) {
                TatabaoItem tatabaoItem = tatabaoItems[mPosition];
                switch (v.getId()) {
                    case R.id.btn_good:
                        // Liking and commenting need an account; without one the login screen
                        // opens instead, and the resulting broadcast later reloads the list.
                        if (mAccount != null) {
                            toggleLiked(tatabaoItem);
                        } else {
                            IntentUtil.startActivity(getContext(), LoginActivity.class);
                        }
                        break;
                    case R.id.btn_comment:
                        if (mAccount != null) {
                            CommentActivity.actionComment(getContext(), mAccount.getId(), null, String.valueOf(tatabaoItem.getId()));
                        } else {
                            IntentUtil.startActivity(getContext(), LoginActivity.class);
                        }
                        break;
                    case R.id.btn_share:
                        doShare(tatabaoItem);
                        break;
                }
            }
        }
    }

    @Override
    public void onShare(String platformName, Platform.ShareParams shareParams, String link) {
        // Looked up before the branches; it may be null, and that case skips the share call below.
        Platform platform = ShareSDK.getPlatform(platformName);
        // Each of the five named platforms gets the web-page share type; any other name keeps what
        // ShareDialog set.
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
            SysUtil.copyToClipboard(getContext(), link);
            ((BaseActivity) getActivity()).showSuccessToast("成功复制到剪切板");
        }

        if (platform != null) {
            platform.setPlatformActionListener(mPlatformActionListener);
            platform.share(shareParams);
            // No progress dialog is shown for QQ.NAME; for the others, mPlatformActionListener
            // closes it on completion, error or cancel.
            if (!QQ.NAME.equals(platformName)) {
                ((BaseActivity) getActivity()).showProgressDialog();
            }
        }
    }

    /**
     * All three outcomes only close the progress dialog; nothing else reacts to the share result.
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

    private void doShare(TatabaoItem tatabaoItem) {
        // The same article link fills the title URL, URL, site and site URL fields, and is also
        // handed to the dialog for copying.
        String link = "http://app.shop.example/ios/article_detail?id=" + tatabaoItem.getId();
        Platform.ShareParams shareParams = new Platform.ShareParams();
        shareParams.setImageUrl(tatabaoItem.getPicture());
        shareParams.setTitle(tatabaoItem.getTitle());
        shareParams.setTitleUrl(link);
        shareParams.setUrl(link);
        shareParams.setSite(link);
        shareParams.setSiteUrl(link);
        shareParams.setText(tatabaoItem.getDescription());
        // The dialog receives this fragment as listener, so the picked platform arrives in onShare
        // with these params.
        ShareDialog shareDialog = new ShareDialog(getContext(), shareParams, link, this);
        shareDialog.show();
    }

    /**
     * Needs a non-null mAccount; toggleLiked is reached only after the click listener has checked
     * it.
     */
    private void doLike(final TatabaoItem tatabaoItem) {
        Call<ResponseBody> call = ApiController.getApi().doLikeArticle(mAccount.getId(), String.valueOf(tatabaoItem.getId()));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A response without a body, such as an HTTP error, leaves the item's liked flag
                // as it is.
                if (response.body() == null) {
                    return;
                }
                try {
                    // string() reads the whole body and consumes it, so it is read once into
                    // result.
                    String result = response.body().string();
                    // The flag changes only when the body is exactly "000000"; any other text, or
                    // onFailure, keeps the old icon and label.
                    if ("000000".equals(result)) {
                        tatabaoItem.setLiked(true);
                        mAdapter.notifyDataSetChanged();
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

    private void dontLike(final TatabaoItem tatabaoItem) {
        // Same flow as doLike, but a matching body clears the flag.
        Call<ResponseBody> call = ApiController.getApi().dontLikeArticle(mAccount.getId(), String.valueOf(tatabaoItem.getId()));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    return;
                }
                try {
                    String result = response.body().string();
                    if ("000000".equals(result)) {
                        tatabaoItem.setLiked(false);
                        mAdapter.notifyDataSetChanged();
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
     * Picks the request from the item's local flag, which the list callback and earlier toggles
     * have set.
     */
    private void toggleLiked(TatabaoItem tatabaoItem) {
        if (tatabaoItem.isLiked()) {
            dontLike(tatabaoItem);
        } else {
            doLike(tatabaoItem);
        }
    }

    /**
     * Unlike doLike, any body other than "000000" sets the flag to false, so this both sets and
     * clears it.
     */
    private void isLiked(final TatabaoItem tatabaoItem) {
        Call<ResponseBody> call = ApiController.getApi().isLikedArticle(mAccount.getId(), String.valueOf(tatabaoItem.getId()));
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    return;
                }
                try {
                    String result = response.body().string();
                    tatabaoItem.setLiked("000000".equals(result));
                    // Called once per answered item, so a list of five articles refreshes the rows
                    // up to five times as the answers come in.
                    mAdapter.notifyDataSetChanged();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }

    class ListAdapter extends BaseAdapter {

        /**
         * May be null before the first response or after a null response body; getCount then
         * returns 0.
         */
        private TatabaoItem[] mTatabaoItems;

        public void update(TatabaoItem[] tatabaoItems) {
            mTatabaoItems = tatabaoItems;
            notifyDataSetChanged();
        }

        public TatabaoItem[] getData() {
            return mTatabaoItems;
        }

        @Override
        public int getCount() {
            return mTatabaoItems != null ? mTatabaoItems.length : 0;
        }

        @Override
        public Object getItem(int position) {
            // For positions below getCount the modulo leaves the index unchanged.
            return mTatabaoItems[position % getCount()];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.tatabao_detail_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.numberView = (TextView) convertView.findViewById(R.id.number);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                viewHolder.webView = (WebView) convertView.findViewById(R.id.webView);
                viewHolder.btnGoodView = convertView.findViewById(R.id.btn_good);
                viewHolder.btnCommentView = convertView.findViewById(R.id.btn_comment);
                viewHolder.btnShareView = convertView.findViewById(R.id.btn_share);
                viewHolder.btnGoodIconView = (ImageView) convertView.findViewById(R.id.btn_good_icon);
                viewHolder.btnGoodTextView = (TextView) convertView.findViewById(R.id.btn_good_text);
                // Made once per inflated row and reused as the row is recycled.
                viewHolder.onSocialButtonClickListener = new OnSocialButtonClickListener();
                viewHolder.btnGoodView.setOnClickListener(viewHolder.onSocialButtonClickListener);
                viewHolder.btnCommentView.setOnClickListener(viewHolder.onSocialButtonClickListener);
                viewHolder.btnShareView.setOnClickListener(viewHolder.onSocialButtonClickListener);
                // JavaScript, wide viewport and overview mode let the article HTML run its scripts
                // and scale to the row width.
                viewHolder.webView.getSettings().setJavaScriptEnabled(true);
                viewHolder.webView.getSettings().setUseWideViewPort(true);
                viewHolder.webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                viewHolder.webView.getSettings().setLoadWithOverviewMode(true);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Must run on every bind, not only at inflation, or clicks would act on the article
            // the row showed first.
            viewHolder.onSocialButtonClickListener.setPosition(position);
            // Numbers are 1-based: the first article shows "1".
            viewHolder.numberView.setText(String.valueOf(position + 1));
            TatabaoItem tatabaoItem = mTatabaoItems[position % getCount()];
            viewHolder.titleView.setText(tatabaoItem.getTitle());
            // The base URL lets relative links and images inside the article HTML resolve against
            // the site.
            viewHolder.webView.loadDataWithBaseURL(
                    "http://app.shop.example", tatabaoItem.getContent(), "text/html", "utf-8", null);
            // Icon and label both follow isLiked, so notifyDataSetChanged after a like request
            // updates them together.
            viewHolder.btnGoodIconView.setImageResource(tatabaoItem.isLiked() ? R.mipmap.btn_good_on_orange : R.mipmap.btn_good_orange);
            viewHolder.btnGoodTextView.setText(tatabaoItem.isLiked() ? "取赞" : "点赞");
            return convertView;
        }
    }

    private Callback<TatabaoItem[]> mTodayTatabaoCallback = new Callback<TatabaoItem[]>() {
        @Override
        public void onResponse(Call<TatabaoItem[]> call, Response<TatabaoItem[]> response) {
            // Null when the call returns an error status; update then empties the list.
            TatabaoItem[] tatabaoItems = response.body();
            // Liked checks run only when logged in; they are sent together and answered in any
            // order.
            if (mAccount != null && tatabaoItems != null) {
                for (TatabaoItem tatabaoItem : tatabaoItems) {
                    isLiked(tatabaoItem);
                }
            }
            // The list shows before the liked answers arrive, with each item's flag as parsed from
            // the response.
            mAdapter.update(tatabaoItems);
        }

        @Override
        public void onFailure(Call<TatabaoItem[]> call, Throwable t) {
            // A failed fetch is only logged; the adapter keeps whatever it showed before.
            t.printStackTrace();
        }
    };

    private BroadcastReceiver mLoginStateChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-reading the default account after login or logout, then refetching, refreshes the
            // liked states for the new account or skips them when none is left.
            mAccount= mRealm.where(Account.class).equalTo("isDefault", true).findFirst();
            getTodayTatabao();
        }
    };

}
