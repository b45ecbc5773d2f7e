/*
 * Shows one category's channels as swipeable tabs, with one article list page per channel. The
 * category id and initial channel id come in through the arguments and are read in onCreate.
 * onBindView builds and styles the views once, and on every bind it requests the channel list. The
 * Retrofit callback then builds the pager adapter, links the tab strip and selects the initial
 * channel's page. All colors (status bar, toolbar, tab text, indicator) come from per-category
 * lookup maps in Commons, keyed by the category id.
 */
package cc.garsatec.www.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.garsatec.www.R;
import cc.garsatec.www.common.Commons;
import cc.garsatec.www.network.ApiController;
import cc.garsatec.www.network.model.Channel;
import cc.garsatec.www.view.CustomTabProvider;

import com.taltara.component.utility.StatusBarColorManager;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Title, toolbar color and the back button are set through setters inherited from
 * NavigationBarFragment.
 */
public class ArticlePagersFragment extends NavigationBarFragment {
    private static final String ARG_CATEGORY_ID = "arg_category_id";
    private static final String ARG_INIT_CHANNEL_ID = "arg_init_channel_id";

    private View mContentView;

    private SmartTabLayout mViewPagerTab;
    private ViewPager mViewPager;

    private FragmentPagerItemAdapter mPagerAdapter;

    private String mCategoryId;
    /**
     * Page selected once channels load. It is not reset between loads, so when no channel matches
     * the initial id it keeps its previous value (0 on the first load).
     */
    private int mCurrentPageItem;
    private String mInitChannelId;

    /**
     * Both ids go into the arguments Bundle, so the framework can restore them when it recreates
     * the fragment.
     */
    public static ArticlePagersFragment newInstance(String cateoryId, String initChannelId) {
        ArticlePagersFragment fragment = new ArticlePagersFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, cateoryId);
        args.putString(ARG_INIT_CHANNEL_ID, initChannelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mCategoryId = getArguments().getString(ARG_CATEGORY_ID);
            mInitChannelId = getArguments().getString(ARG_INIT_CHANNEL_ID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A hidden fragment leaves the status bar alone here; onHiddenChanged recolors it when the
        // fragment is shown again.
        if (isVisible()) {
            StatusBarColorManager statusBarColorManager = new StatusBarColorManager(getActivity());
            statusBarColorManager.setStatusBarColor(
                    ContextCompat.getColor(getActivity(), Commons.LABEL_COLOR_MAP.get(mCategoryId)));
        }
        // 设置 ActionBar
        setTitle(Commons.CATEGORY_ID_MAP.get(mCategoryId));
        // Uses the same category color as the status bar so the toolbar and status bar match.
        setNavigationBarBackgroundColor(
                ContextCompat.getColor(getContext(), Commons.LABEL_COLOR_MAP.get(mCategoryId)));
        setTitleColor(ContextCompat.getColor(getContext(), R.color.white));
        setShowToolbarDividerHorizontal(false);
        setLeftButton1(R.mipmap.back_button_light, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // onHiddenChanged can arrive while the fragment has no activity, and the color manager
            // needs one.
            if (getActivity() != null) {
                StatusBarColorManager statusBarColorManager = new StatusBarColorManager(getActivity());
                statusBarColorManager.setStatusBarColor(
                        ContextCompat.getColor(getActivity(), Commons.LABEL_COLOR_MAP.get(mCategoryId)));
            }
        }
    }

    @Override
    public View onBindView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept and reused when the view is created again, so styling runs
        // only once, while getChannels below runs on every bind and rebuilds the adapter.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_article_pagers, container, false);
            mViewPagerTab = (SmartTabLayout) mContentView.findViewById(R.id.view_pager_tab);
            mViewPager = (ViewPager) mContentView.findViewById(R.id.viewPager);
            // Keeps up to six pages on each side of the current one alive, so switching between
            // nearby channels does not recreate their lists.
            mViewPager.setOffscreenPageLimit(6);
            mViewPagerTab.setDefaultTabTextColor(ContextCompat.getColorStateList(getContext(),
                    Commons.VIEWPAGER_TAB_TEXT_COLOR_MAP.get(mCategoryId)));
            mViewPagerTab.setSelectedIndicatorColors(
                    ContextCompat.getColor(getContext(), Commons.LABEL_COLOR_MAP.get(mCategoryId)));
            // Custom tabs get the same color state list, so tab titles change color with
            // selection.
            mViewPagerTab.setCustomTabView(new CustomTabProvider(getContext(), R.layout.custom_tab_view,
                    R.id.custom_tab_view_title,
                    ContextCompat.getColorStateList(getContext(), Commons.VIEWPAGER_TAB_TEXT_COLOR_MAP.get(mCategoryId))));
        }
        getChannels();
        return mContentView;
    }

    private void getChannels() {
        Call<Channel[]> call = ApiController.getApi().getChannels(mCategoryId);
        call.enqueue(mChannelsCallback);
    }

    /**
     * A null body, or an answer that comes after the fragment left its activity, leaves the current
     * pager and tabs unchanged.
     */
    private Callback<Channel[]> mChannelsCallback = new Callback<Channel[]>() {
        @Override
        public void onResponse(Call<Channel[]> call, Response<Channel[]> response) {
            Channel[] channels = response.body();
            if (channels != null && isAdded()) {
                FragmentPagerItems.Creator creator = FragmentPagerItems.with(getContext());
                // Each channel adds exactly one page, so n is also that channel's page index.
                int n = 0;
                for (Channel channel : channels) {
                    Bundle bundle = new Bundle();
                    bundle.putString(ArticleListFragment.ARG_CATEGORY_ID, mCategoryId);
                    // Each page's arguments carry the category and channel ids, which
                    // ArticleListFragment reads.
                    bundle.putString(ArticleListFragment.ARG_CHANNEL_ID, channel.getId());
                    // 分类 "6" 的第一个频道展示最新视频
                    bundle.putBoolean(ArticleListFragment.ARG_LATEST_VIDEO, "6".equals(mCategoryId) && n == 0);
                    creator.add(channel.getChannelName(), ArticleListFragment.class, bundle);
                    // If several channels match, the last one wins. Example: channels a, b, c with
                    // initial id b selects page 1.
                    if (mInitChannelId.equals(channel.getId())) {
                        mCurrentPageItem = n;
                    }
                    n++;
                }
                // Child fragment manager, because the pages are fragments nested inside this one.
                mPagerAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(), creator.create());
                mViewPager.setAdapter(mPagerAdapter);
                // Linked after setAdapter so the tab strip can take its titles from the new
                // adapter.
                mViewPagerTab.setViewPager(mViewPager);
                // Selected after linking so the tab strip follows the chosen page.
                mViewPager.setCurrentItem(mCurrentPageItem);
            }
        }

        @Override
        public void onFailure(Call<Channel[]> call, Throwable t) {
            // A failure is only logged; any pager from an earlier load stays as it was.
            t.printStackTrace();
        }
    };
}
