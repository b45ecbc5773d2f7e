/*
 * Shows a tabbed pager of six goods pages under a blue navigation bar, with a search button that
 * opens the goods search screen. The content view is inflated and wired once, then reused on later
 * binds. onResume sets the bar's title, colours and search button on each resume. The status bar
 * is turned blue in onResume only while the fragment is visible, and again whenever
 * onHiddenChanged reports it shown. initViews builds the tabs from a fixed list of child fragment
 * classes and binds the tab strip to the pager.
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
import cc.garsatec.www.activity.SearchGoodsActivity;
import cc.garsatec.www.view.CustomTabProvider;

import com.taltara.component.utility.IntentUtil;
import com.taltara.component.utility.StatusBarColorManager;
import com.ogaclejapan.smarttablayout.SmartTabLayout;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItemAdapter;
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItems;

public class GoodSttufFragment extends NavigationBarFragment {
    private View mContentView;
    private SmartTabLayout mViewPagerTab;
    private ViewPager mViewPager;
    private FragmentPagerItemAdapter mPagerAdapter;

    public static GoodSttufFragment newInstance() {
        GoodSttufFragment fragment = new GoodSttufFragment();
        return fragment;
    }

    @Override
    public View onBindView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated tree is kept in a field, so a repeated bind returns the same view and
        // initViews runs only once per fragment instance.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_good_sttuf, container, false);
            initViews();
        }
        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fragment resumed while hidden leaves the status bar alone; onHiddenChanged colours it
        // once the fragment is shown.
        if (isVisible()) {
            new StatusBarColorManager(getActivity()).setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.blue));
        }
        setTitle(R.string.good_sttuf);
        setNavigationBarBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
        setTitleColor(ContextCompat.getColor(getActivity(), R.color.white));
        setShowToolbarDividerHorizontal(false);
        setRightButton1(R.mipmap.search_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.startActivity(getContext(), SearchGoodsActivity.class);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Without an attached activity there is nothing to colour, so the update is skipped.
        if (!hidden && getActivity() != null) {
            new StatusBarColorManager(getActivity()).setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.blue));
        }
    }

    private void initViews() {
        mViewPagerTab = (SmartTabLayout) mContentView.findViewById(R.id.view_pager_tab);
        mViewPager = (ViewPager) mContentView.findViewById(R.id.viewPager);
        // With six pages, at most five lie beside the current one, so a limit of 6 keeps every
        // page once created.
        mViewPager.setOffscreenPageLimit(6);
        FragmentPagerItems items = FragmentPagerItems.with(getContext())
                .add("最新", GoodSttufNewFragment.class)
                .add("分类", GoodSttufCategoryFragment.class)
                .add("秀场", GoodSttufShowFragment.class)
                .add("专辑", GoodSttufAlbumFragment.class)
                .add("周边", GoodSttufNearbyFragment.class)
                .add("店铺", GoodSttufShopFragment.class)
                .create();
        // The child fragment manager makes the six pages belong to this fragment rather than to
        // the hosting activity.
        mPagerAdapter = new FragmentPagerItemAdapter(getChildFragmentManager(), items);
        mViewPagerTab.setCustomTabView(
                new CustomTabProvider(getContext(), R.layout.custom_tab_view, R.id.custom_tab_view_title,
                        ContextCompat.getColorStateList(getContext(), R.color.view_pager_tab_title_blue)));
        mViewPagerTab.setSelectedIndicatorColors(ContextCompat.getColor(getContext(), R.color.blue));
        // The pager gets its adapter before the tab strip is bound to it, so the strip has the six
        // titles to build its tabs from.
        mViewPager.setAdapter(mPagerAdapter);
        mViewPagerTab.setViewPager(mViewPager);
    }
}
