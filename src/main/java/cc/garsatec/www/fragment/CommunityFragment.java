/*
 * Builds the community screen: a tab strip over a ViewPager with four pages, where the first three
 * show channel web pages and the last shows a comic list. onBindView inflates the layout and wires
 * the pager and tabs only on its first call, then returns the cached view. onResume styles the
 * status bar, navigation bar and title in purple and white. onHiddenChanged repaints the status
 * bar when the fragment is shown again.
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
import cc.garsatec.www.view.CustomTabProvider;

import com.taltara.component.utility.StatusBarColorManager;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class CommunityFragment extends NavigationBarFragment {
    private SmartTabLayout mViewPagerTab;
    private ViewPager mViewPager;
    private FragmentPagerItemAdapter mPagerAdapter;

    /**
     * Cached on the first onBindView call, so later calls return the same view and initViews runs
     * at most once per fragment instance.
     */
    private View mContentView;

    public static CommunityFragment newInstance() {
        return new CommunityFragment();
    }

    @Override
    public View onBindView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_community, container, false);

            mViewPagerTab = (SmartTabLayout) mContentView.findViewById(R.id.view_pager_tab);
            mViewPager = (ViewPager) mContentView.findViewById(R.id.viewPager);
            // With four pages, a limit of four keeps every page alive while swiping, so none of
            // the web pages is torn down and rebuilt.
            mViewPager.setOffscreenPageLimit(4);

            initViews();
        }

        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // isVisible is false while the fragment is hidden, so the status bar is only recoloured
        // here when showing; the hidden-to-shown case is handled in onHiddenChanged.
        if (isVisible()) {
            new StatusBarColorManager(getActivity()).setStatusBarColor(
                    ContextCompat.getColor(getActivity(), R.color.purple));
        }

        setTitle(R.string.community);
        setNavigationBarBackgroundColor(ContextCompat.getColor(getActivity(), R.color.purple));
        setTitleColor(ContextCompat.getColor(getActivity(), R.color.white));
        setShowToolbarDividerHorizontal(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden && getActivity() != null) {
            new StatusBarColorManager(getActivity()).setStatusBarColor(
                    ContextCompat.getColor(getActivity(), R.color.purple));
        }
    }

    private void initViews() {
        // The loop index, not the channel id, picks the page type: indices 0 to 2 get web pages
        // for ids "34" to "36", and index 3 gets ComicFragment, so "37" is never used in a URL.
        final String[] channelIds = new String[]{"34", "35", "36", "37"};

        FragmentPagerItems.Creator creator = FragmentPagerItems.with(getContext());

        int i=0;
        for (String channelId : channelIds) {
            Bundle bundle;
            switch (i) {
                case 3:
                    creator.add("原创漫画", ComicFragment.class);
                    break;
                default:
                    bundle = new Bundle();
                    // The URL ends with an empty userID value; CommunityWebViewFragment appends
                    // the account id to it, e.g. "...channel_ID=35&userID=" becomes "...&userID="
                    // plus the id.
                    bundle.putString(CommunityWebViewFragment.ARG_URL,
                            "http://app.community-site.example/ios/shequ_list?channel_ID=" + channelId + "&userID=");

                    // The tab title is looked up in Commons.CHANNEL_ID_MAP by the channel id.
                    creator.add(Commons.CHANNEL_ID_MAP.get(channelId),
                            CommunityWebViewFragment.class, bundle);
                    break;
            }

            i++;
        }

        // Uses the child fragment manager because the pages are fragments nested inside this one.
        mPagerAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(), creator.create());

        mViewPagerTab.setSelectedIndicatorColors(ContextCompat.getColor(getContext(), R.color.purple));
        mViewPagerTab.setCustomTabView(new CustomTabProvider(getContext(), R.layout.custom_tab_view, R.id.custom_tab_view_title,
                ContextCompat.getColorStateList(getContext(), R.color.view_pager_tab_title_purple)));

        mViewPager.setAdapter(mPagerAdapter);
        // The tab strip builds its tabs from the pager's adapter when attached, so the adapter
        // must be set first.
        mViewPagerTab.setViewPager(mViewPager);
    }
}
