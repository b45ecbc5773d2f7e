/*
 * Shows a paged, pull-to-refresh list of dated articles and opens a detail screen when a row is
 * tapped. A pull-down refresh asks the API for the first page, and reaching the last row asks for
 * the next page. Each page request carries a timestamp cursor that the previous response set.
 * TatabaoListCallback writes every response into the shared mTatabaoItemList, then hands that same
 * list to the adapter. It also decides which of three footer children is visible. mIsLoadingMore
 * and mTotalCount decide whether another page may be requested.
 */
package cc.garsatec.www.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.garsatec.www.R;
import cc.garsatec.www.activity.MainActivity;
import cc.garsatec.www.network.ApiController;
import cc.garsatec.www.network.model.TatabaoItem;
import cc.garsatec.www.network.model.TatabaoList;
import cc.garsatec.www.view.ThreeToTwoImageView;

import com.taltara.component.utility.ImageUtil;
import com.taltara.component.utility.StatusBarColorManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for row taps, pull-to-refresh and last-row-visible events, so all
 * paging state stays in this fragment.
 */
public class TatabaoListFragment extends NavigationBarFragment
    implements
        AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener,
        PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Parses the full publish-time string of an item; the three formats below take that parsed
     * Date apart into the separate day, weekday and year.month labels of a row.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat WEEKDAY_SDF = new SimpleDateFormat("EEEE");
    private static final SimpleDateFormat DAY_OF_MONTH_SDF = new SimpleDateFormat("dd");
    private static final SimpleDateFormat YEAR_MONTH_SDF = new SimpleDateFormat("yyyy.MM");

    private View mContentView;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private FrameLayout mListFooter;

    private LayoutInflater mInflater;

    private ListAdapter mAdapter;

    /**
     * Cursor sent with load-more requests; "0" is also what a refresh sends, so the first page is
     * asked for the same way in both cases.
     */
    private String mLastTimestamp = "0";
    /**
     * True from the moment a page request is sent until its callback ends, so onLastItemVisible
     * does not start a second load-more while one is running.
     */
    private boolean mIsLoadingMore;

    private List<TatabaoItem> mTatabaoItemList = new ArrayList<TatabaoItem>();
    /**
     * Total item count reported by the server; stays -1 until the first response with a body
     * arrives.
     */
    private int mTotalCount = -1;

    /**
     * These three values are also the child indexes inside mListFooter that
     * setListFooterShowLoading makes visible.
     */
    private static final int STATE_PULL_UP_TO_LOAD = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_NO_MORE = 2;

    public static TatabaoListFragment newInstance() {
        return new TatabaoListFragment();
    }

    @Override
    public View onBindView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable
            Bundle bundle) {

        // Kept so the inner adapter can inflate row layouts.
        mInflater = layoutInflater;
        // The content view, list, footer and adapter are built once and reused when the view is
        // bound again, so the loaded items survive re-binding.
        if (mContentView == null) {
            mContentView = layoutInflater.inflate(R.layout.fragment_tatabao_list, viewGroup, false);

            mPullToRefreshListView = (PullToRefreshListView) mContentView.findViewById(R.id.pull_refresh_list);
            mListView = mPullToRefreshListView.getRefreshableView();

            // Inflated with a null parent because ListView takes ownership of it as a footer;
            // adding it as not selectable keeps it from acting like a data row.
            mListFooter = (FrameLayout) layoutInflater.inflate(R.layout.list_footer_view, null, false);
            mListView.addFooterView(mListFooter, null, false);

            mAdapter = new ListAdapter();
            mPullToRefreshListView.setAdapter(mAdapter);
            mPullToRefreshListView.setOnItemClickListener(this);
            mPullToRefreshListView.setOnRefreshListener(this);
            mPullToRefreshListView.setOnLastItemVisibleListener(this);
        }

        // Runs on every bind, including re-binds that reuse the existing view, and puts the list
        // into its refreshing state.
        mPullToRefreshListView.setRefreshing(true);

        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The status bar colour is only changed while this fragment is visible; the navigation bar
        // settings below are applied in every case.
        if (isVisible()) {
            new StatusBarColorManager(getActivity())
                    .setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.orange));
        }
        setTitle(R.string.tatabao);

        setNavigationBarBackgroundColor(ContextCompat.getColor(getActivity(), R.color.orange));
        setTitleColor(ContextCompat.getColor(getActivity(), R.color.white));

        setShowToolbarDividerHorizontal(false);
        setLeftButton1(R.mipmap.back_button_light, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    class ListAdapter extends BaseAdapter {

        private List<TatabaoItem> mTatabaoItems;

        /**
         * The caller passes the fragment's own list, so later changes to that list reach the
         * adapter only after another update or notify call.
         */
        public void update(List<TatabaoItem> tatabaoItems) {
            mTatabaoItems = tatabaoItems;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mTatabaoItems != null ? mTatabaoItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // For positions below getCount(), the modulo returns the position itself: with 10
            // items, position 3 gives index 3.
            return mTatabaoItems.get(position % getCount());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.tatabao_list_item, parent, false);

                holder = new ViewHolder();
                holder.dayView = (TextView) convertView.findViewById(R.id.day);
                holder.weekDayView = (TextView) convertView.findViewById(R.id.weekday);
                holder.yearMonthView = (TextView) convertView.findViewById(R.id.year_month);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.pictureView = (ThreeToTwoImageView) convertView.findViewById(R.id.picture);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.desc);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
            }

            // Same position-to-index mapping as getItem.
            TatabaoItem tatabaoItem = mTatabaoItems.get(position % getCount());

            // If the publish time does not match SDF, the exception is printed and the three date
            // labels keep the text they already had from a recycled row.
            try {
                Date date = SDF.parse(tatabaoItem.getPublishTime());

                holder.dayView.setText(DAY_OF_MONTH_SDF.format(date));
                holder.weekDayView.setText(WEEKDAY_SDF.format(date));
                holder.yearMonthView.setText(YEAR_MONTH_SDF.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.titleView.setText(tatabaoItem.getTitle());
            holder.descriptionView.setText(tatabaoItem.getDescription());

            ImageUtil.loadImage(getContext(), tatabaoItem.getPicture(), 0, 0, holder.pictureView);

            return convertView;
        }
    }

    static class ViewHolder {
        TextView dayView;
        TextView weekDayView;
        TextView yearMonthView;
        TextView titleView;
        ThreeToTwoImageView pictureView;
        TextView descriptionView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (!hidden) {
            if (getActivity() != null) {
                new StatusBarColorManager(getActivity())
                        .setStatusBarColor(ContextCompat.getColor(getActivity(),
                                R.color.orange));
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView positions count header rows first, so they are subtracted to get an index into
        // mTatabaoItemList; a tap on a header gives a negative index and is ignored.
        int index = position - mListView.getHeaderViewsCount();
        if (index >= 0) {
            TatabaoItem tatabaoItem = mTatabaoItemList.get(index);
            TatabaoDetailFragment fragment = TatabaoDetailFragment.newInstance(tatabaoItem.getPublishTime(), tatabaoItem.getTitle());

            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.add(R.id.fragment_root, fragment);
            ft.hide(this);
            ft.commit();
            ((MainActivity)getActivity()).addFragmentStack(0, this, fragment);
        }
    }

    @Override
    public void onLastItemVisible() {
        // More is requested only when no load is running and fewer items are held than the server
        // reported. Before the first response mTotalCount is -1, so a size of 0 is not below it
        // and the no-more footer is chosen.
        if (!mIsLoadingMore && mTatabaoItemList.size() < mTotalCount) {
            setListFooterShowLoading(STATE_LOADING);
            getTatabaoList(true);
        } else if (mTatabaoItemList.size() >= mTotalCount) {
            setListFooterShowLoading(STATE_NO_MORE);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase pullToRefreshBase) {
        getTatabaoList(false);
    }

    private void getTatabaoList(boolean loadMore) {
        // A refresh asks for the first page and leaves the cursor to its answer.
        mIsLoadingMore = loadMore;
        // Asks for 10 items per page; load-more sends the stored cursor and a refresh sends "0".
        Call<TatabaoList> call = ApiController.getApi().getTatabaoList(10, loadMore ? mLastTimestamp : "0");
        call.enqueue(new TatabaoListCallback(loadMore));
    }

    private class TatabaoListCallback implements Callback<TatabaoList> {
        private boolean mLoadMore;

        public TatabaoListCallback(boolean loadMore) {
            mLoadMore = loadMore;
        }

        @Override
        public void onResponse(Call<TatabaoList> call, Response<TatabaoList> response) {
            // Called first so the pull-to-refresh indicator stops even when the body turns out to
            // be null.
            mPullToRefreshListView.onRefreshComplete();
            TatabaoList tatabaoList = response.body();
            // A null body leaves the list, total and cursor unchanged and only releases the
            // load-more guard.
            if (tatabaoList == null) {
                mIsLoadingMore = false;
                return;
            }
            mTotalCount = tatabaoList.getTotalNum();

            List<TatabaoItem> tatabaoItems = tatabaoList.getTatabaoItems();
            // A refresh replaces the whole list, and a load-more appends to it. For example, 10
            // items plus a page of 10 gives 20 rows.
            if (!mLoadMore) {
                mTatabaoItemList.clear();
            }
            mTatabaoItemList.addAll(tatabaoItems);
            mAdapter.update(mTatabaoItemList);

            // Next page starts from the date part of the last item's publish time
            if (!mTatabaoItemList.isEmpty()) {
                mLastTimestamp = mTatabaoItemList.get(mTatabaoItemList.size() - 1).getPublishTime().split(" ")[0];
            }
            mIsLoadingMore = false;

            // With a total of 25, holding 20 shows the pull-up hint and holding 25 shows the
            // no-more footer.
            if (mTatabaoItemList.size() < mTotalCount) {
                setListFooterShowLoading(STATE_PULL_UP_TO_LOAD);
            } else {
                setListFooterShowLoading(STATE_NO_MORE);
            }
        }

        @Override
        public void onFailure(Call<TatabaoList> call, Throwable t) {
            // On failure the list, cursor and footer stay as they were, so the same page can be
            // asked for again.
            mPullToRefreshListView.onRefreshComplete();
            t.printStackTrace();
            mIsLoadingMore = false;
        }
    }

    private void setListFooterShowLoading(int state) {

        // Out-of-range states fall back to the pull-up hint, so the loop below always shows
        // exactly one footer child.
        if (state < STATE_PULL_UP_TO_LOAD || state > STATE_NO_MORE) {
            state = STATE_PULL_UP_TO_LOAD;
        }

        // Assumes the footer layout has at least three children in the order of the STATE
        // constants.
        for (int i = 0;i < 3; i++) {
            if (i != state) {
                mListFooter.getChildAt(i).setVisibility(View.GONE);
            } else {
                mListFooter.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

}
