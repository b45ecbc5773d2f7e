/*
 * Shows nearby albums in a three-column grid with pull-to-refresh and loading of further pages
 * when the last item scrolls into view. Pages of 20 come from ApiController, keyed by the
 * timestamp of the last item held; the cursor "0" starts from the top. The grid, footer, adapter
 * and listeners are built in a runnable posted 50 ms after the view is created, and the first
 * request starts only there. Only the answer to the latest request (mCall) changes state, and each
 * answer sets the footer to "pull to load", "loading" or "no more". Tapping an item opens a detail
 * page for its id.
 */
package cc.garsatec.www.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.garsatec.www.R;
import cc.garsatec.www.activity.GoodSttufDetailActivity;
import cc.garsatec.www.network.ApiController;
import cc.garsatec.www.network.model.NearByList;
import cc.garsatec.www.network.model.NearByListItem;

import com.taltara.component.utility.ImageUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;


import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoodSttufNearbyFragment extends Fragment implements
        PullToRefreshBase.OnLastItemVisibleListener, PullToRefreshBase.OnRefreshListener,
        AdapterView.OnItemClickListener {
    /**
     * The adapter is given this same list object, so changes here are what the grid shows after
     * notifyDataSetChanged.
     */
    private ArrayList<NearByListItem> mNearByAlbumList = new ArrayList<>();
    private GridAdapter mAdapter;
    private PullToRefreshGridView mPullToRefreshGridView;

    /**
     * The three states are also the child indexes in the footer layout that
     * setListFooterShowLoading shows.
     */
    private static final int STATE_PULL_UP_TO_LOAD = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_NO_MORE = 2;
    private FrameLayout mListFooter;

    private ViewGroup mContentView;
    private LayoutInflater mInflater;

    private boolean mIsLoadingMore;
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Paging cursor: "0" for a first page or refresh, otherwise the timestamp of the last item
     * held.
     */
    private String mLastTimestamp = "0";
    /**
     * Stays -1 until the first answer; meanwhile the size 0 is not below it, so reaching the last
     * item shows "no more" instead of loading.
     */
    private int mTotalCount = -1;
    /** The latest request: an answer to one it replaced comes too late and is dropped. */
    private Call<NearByList> mCall;

    public static GoodSttufNearbyFragment newInstance() {
        GoodSttufNearbyFragment fragment = new GoodSttufNearbyFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;
        // The view is built once per instance; later calls return the same tree without posting
        // another build.
        if (mContentView == null) {
            mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_good_sttuf_nearby, container, false);
            // Every use of the grid and adapter is reached from this runnable or from listeners it
            // sets, so none runs before they exist.
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshGridView = (PullToRefreshGridView) inflater.inflate(R.layout.pull_to_refresh_gridview, null);
                    mContentView.addView(mPullToRefreshGridView);
                    // addView runs before these calls, so the grid is in the tree when its
                    // columns, selector and footer are set.
                    mPullToRefreshGridView.getRefreshableView().setNumColumns(3);
                    mPullToRefreshGridView.getRefreshableView().setSelector(R.drawable.list_selector);
                    mPullToRefreshGridView.getRefreshableView().setDrawSelectorOnTop(true);

                    mListFooter = (FrameLayout) inflater.inflate(R.layout.list_footer_view, null, false);
                    // The footer is added before the adapter is set, and the final false keeps it
                    // from being selectable.
                    mPullToRefreshGridView.getRefreshableView().addFooterView(mListFooter, null, false);

                    mAdapter = new GridAdapter();
                    mPullToRefreshGridView.setAdapter(mAdapter);
                    mPullToRefreshGridView.setOnLastItemVisibleListener(GoodSttufNearbyFragment.this);
                    mPullToRefreshGridView.setOnRefreshListener(GoodSttufNearbyFragment.this);
                    mPullToRefreshGridView.setOnItemClickListener(GoodSttufNearbyFragment.this);

                    getNearByAlbumList(false);
                }
            }, 50);
        }
        return mContentView;
    }

    @Override
    public void onLastItemVisible() {
        // Blocks a second load-more while one is pending, and any during a refresh. Loading only
        // happens while fewer items are held than the server total.
        if (!mIsLoadingMore && !mPullToRefreshGridView.isRefreshing() && mNearByAlbumList.size() < mTotalCount) {
            setListFooterShowLoading(STATE_LOADING);
            getNearByAlbumList(true);
        } else if (mNearByAlbumList.size() >= mTotalCount) {
            setListFooterShowLoading(STATE_NO_MORE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Grid positions match list indexes, since the footer comes after every item.
        NearByListItem nearByListItem = mNearByAlbumList.get(position);
        GoodSttufDetailActivity.actionGoodSttufDetail(getContext(), "http://app.goods.example/ios/album_detail?id=" + nearByListItem.getId(), "良品 | 周边");
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A pull-down refresh resets the cursor and replaces the list once its answer arrives.
        getNearByAlbumList(false);
    }

    // The footer holds one child per state; only the child at the state's index is shown.
    private void setListFooterShowLoading(int state) {
        // Any state outside 0 to 2 falls back to "pull to load"; for example 5 becomes 0.
        if (state < STATE_PULL_UP_TO_LOAD || state > STATE_NO_MORE) {
            state = STATE_PULL_UP_TO_LOAD;
        }
        // Exactly one of the first three footer children is visible after this loop.
        for (int i = 0; i < 3; i++) {
            if (i != state) {
                mListFooter.getChildAt(i).setVisibility(View.GONE);
            } else {
                mListFooter.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    private void getNearByAlbumList(final boolean loadMore) {
        if (!loadMore) {
            mLastTimestamp = "0";
        }
        // A refresh leaves this flag false; onLastItemVisible checks the refresh itself.
        mIsLoadingMore = loadMore;
        // mCall is set before enqueue, so a newer request replaces it and any answer to an older
        // one returns early in the callbacks.
        Call<NearByList> call = mCall = ApiController.getApi().getNearByAlbumList(mLastTimestamp, 20);
        call.enqueue(new Callback<NearByList>() {
            @Override
            public void onResponse(Call<NearByList> call, Response<NearByList> response) {
                if (call != mCall) {
                    return;
                }
                // Both a refresh and a load-more end the pull-to-refresh indicator here.
                mPullToRefreshGridView.onRefreshComplete();
                NearByList nearByList = response.body();
                // An error status gives no body: the list, cursor and total stay as they were.
                if (nearByList == null) {
                    mIsLoadingMore = false;
                    if (loadMore) {
                        setListFooterShowLoading(STATE_PULL_UP_TO_LOAD);
                    }
                    return;
                }
                // The server total arrives as a string and is reparsed from every page, so the
                // latest answer decides when paging stops.
                mTotalCount = Integer.parseInt(nearByList.getAlbumTotalNum());
                ArrayList<NearByListItem> nearByListItems = nearByList.getAlbumArr();
                // A first page or refresh clears the old items so its page replaces them instead
                // of being appended.
                if (!loadMore) {
                    mNearByAlbumList.clear();
                }
                mNearByAlbumList.addAll(nearByListItems);
                mAdapter.update(mNearByAlbumList);
                if (!mNearByAlbumList.isEmpty()) {
                    // The next page starts after the last item held; with 20 items, item 19's
                    // timestamp is sent as the cursor.
                    mLastTimestamp = mNearByAlbumList.get(mNearByAlbumList.size() - 1).getTimestamp();
                }
                mIsLoadingMore = false;
                // With a total of 45, two pages give 40 items and leave "pull to load"; a third
                // page brings 45 and shows "no more".
                if (mNearByAlbumList.size() < mTotalCount) {
                    setListFooterShowLoading(STATE_PULL_UP_TO_LOAD);
                } else {
                    setListFooterShowLoading(STATE_NO_MORE);
                }
            }

            @Override
            public void onFailure(Call<NearByList> call, Throwable t) {
                if (call != mCall) {
                    return;
                }
                mPullToRefreshGridView.onRefreshComplete();
                mIsLoadingMore = false;
                // A refresh never set the footer to loading, so only a failed load-more needs it
                // put back.
                if (loadMore) {
                    setListFooterShowLoading(STATE_PULL_UP_TO_LOAD);
                }
                t.printStackTrace();
            }
        });
    }

    static class ViewHolder {
        ImageView pictureView;
        TextView albumNameView;
        TextView timestampView;
    }

    private class GridAdapter extends BaseAdapter {
        /**
         * Holds the fragment's own list, passed in through update, not a copy.
         */
        private ArrayList<NearByListItem> mNearByAlbumList;

        public void update(ArrayList<NearByListItem> nearByAlbumList) {
            mNearByAlbumList = nearByAlbumList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before the first update the reference is null, so the grid shows no items.
            return mNearByAlbumList != null ? mNearByAlbumList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // For any position below the count the modulo returns the position itself, e.g. 7 % 20
            // is 7.
            return mNearByAlbumList.get(position % getCount());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Recycled item views keep their ViewHolder as a tag, so findViewById runs only for
            // newly inflated views.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.nearby_album_item, parent, false);
                holder = new ViewHolder();
                holder.pictureView = (ImageView) convertView.findViewById(R.id.picture);
                holder.albumNameView = (TextView) convertView.findViewById(R.id.albumName);
                holder.timestampView = (TextView) convertView.findViewById(R.id.timestamp);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            NearByListItem nearByListItem = mNearByAlbumList.get(position % getCount());
            ImageUtil.loadImage(getContext(), nearByListItem.getAlbumThumbPath(), 0, 0, holder.pictureView);
            holder.albumNameView.setText(nearByListItem.getAlbumTitle());
            String timestamp = nearByListItem.getTimestamp();
            try {
                Date date = SDF.parse(timestamp);
                long timestampMilli = date.getTime();
                long currentTime = System.currentTimeMillis();
                long interval = currentTime - timestampMilli;
                // Integer division: an item 90 s old gives 90000/1000/60 = 1 minute, one 5.5 h old
                // gives 5 hours, one 30 h old shows the fixed "yesterday" text, and 48 h or more
                // shows the publish time.
                if (interval < 60 * 60 * 1000) {
                    holder.timestampView.setText(interval / 1000 / 60 + "分钟前");
                } else if ((interval >= 60 * 60 * 1000) && (interval < 24 * 60 * 60 * 1000)) {
                    holder.timestampView.setText(interval / 1000 / 3600 + "小时前");
                } else if ((interval >= 24 * 60 * 60 * 1000) && (interval < 48 * 60 * 60 * 1000)) {
                    holder.timestampView.setText("昨天");
                } else {
                    holder.timestampView.setText(nearByListItem.getAlbumPublishTime());
                }
            } catch (ParseException e) {
                e.printStackTrace();
                holder.timestampView.setText(nearByListItem.getAlbumPublishTime());
            }
            return convertView;
        }
    }
}
