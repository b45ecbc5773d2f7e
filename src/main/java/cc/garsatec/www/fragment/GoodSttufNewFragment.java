/*
 * Shows the latest goods from the API as a two-column grid, loaded in pages of 30. Pulling down
 * reloads from the first page, and reaching the last cell appends the next page. onCreateView
 * inflates the container once and, 50 ms later, builds the grid, footer and adapter and starts the
 * first load. getLatestGoods serves both the refresh and load-more paths, sharing
 * mLatestGoodsList, mLastTimestamp, mTotalCount and mIsLoadingMore with the listeners; each answer
 * it accepts updates the adapter, the paging cursor and the footer state. Tapping a cell opens the
 * detail screen with a title built from the item's channel name.
 */
package cc.garsatec.www.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import cc.garsatec.www.R;
import cc.garsatec.www.activity.GoodSttufDetailWithBottomBarActivity;
import cc.garsatec.www.network.ApiController;
import cc.garsatec.www.network.model.LatestGoods;
import cc.garsatec.www.network.model.LatestGoodsItem;
import cc.garsatec.www.view.SquareImageView;

import com.taltara.component.utility.DensityUtil;
import com.taltara.component.utility.ImageUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;


import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoodSttufNewFragment extends Fragment implements AdapterView.OnItemClickListener, PullToRefreshBase
        .OnRefreshListener, PullToRefreshBase.OnLastItemVisibleListener {
    /**
     * Each state value is also the index of the footer child that shows it, so the values must
     * stay 0 to 2 in the footer layout's child order.
     */
    private static final int STATE_PULL_UP_TO_LOAD = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_NO_MORE = 2;

    private ArrayList<LatestGoodsItem> mLatestGoodsList = new ArrayList<LatestGoodsItem>();
    private LayoutInflater mInflater;
    private GridAdapter mAdapter;
    private ViewGroup mContentView;
    private PullToRefreshGridView mPullToRefreshGridView;
    private FrameLayout mListFooter;
    /**
     * Paging cursor sent as the first request argument. "0" asks for the first page; after each
     * answer it becomes the text before the first space of the last loaded item's timestamp.
     */
    private String mLastTimestamp = "0";
    /**
     * Total from the server, -1 until the first answer arrives. Until then size() is at least the
     * total, so reaching the last cell shows the end state instead of loading more.
     */
    private int mTotalCount = -1;
    /**
     * True while a load-more request is the latest one; set when a request starts and cleared on
     * every answer to the latest request.
     */
    private boolean mIsLoadingMore;
    /** The latest request: an answer to one it replaced comes too late and is dropped. */
    private Call<LatestGoods> mCall;

    /**
     * Both maps are keyed by channel id as a string and must hold the same keys. getView leaves a
     * channel missing there without name and colour.
     */
    public static final HashMap<String, String> CHANNEL_NAME_MAP;
    public static final HashMap<String, Integer> COLOR_MAP;

    static {
        // Keys are channel ids as strings, compared with getChannelId(). The ids run from 20 to 32
        // with no entry for 26.
        CHANNEL_NAME_MAP = new HashMap<>();
        CHANNEL_NAME_MAP.put("20", "推荐");
        CHANNEL_NAME_MAP.put("21", "电子");
        CHANNEL_NAME_MAP.put("22", "文具");
        CHANNEL_NAME_MAP.put("23", "日用");
        CHANNEL_NAME_MAP.put("24", "母婴");
        CHANNEL_NAME_MAP.put("25", "鞋包");
        CHANNEL_NAME_MAP.put("27", "厨房");
        CHANNEL_NAME_MAP.put("28", "家居");
        CHANNEL_NAME_MAP.put("29", "女装");
        CHANNEL_NAME_MAP.put("30", "男装");
        CHANNEL_NAME_MAP.put("31", "配饰");
        CHANNEL_NAME_MAP.put("32", "美食");

        COLOR_MAP = new HashMap<>();
        COLOR_MAP.put("20", R.color.goods_recommend);
        COLOR_MAP.put("21", R.color.goods_digital);
        COLOR_MAP.put("22", R.color.goods_stationery);
        COLOR_MAP.put("23", R.color.goods_commodity);
        COLOR_MAP.put("24", R.color.goods_infant);
        COLOR_MAP.put("25", R.color.goods_bag);
        COLOR_MAP.put("27", R.color.goods_kitchen);
        COLOR_MAP.put("28", R.color.goods_house);
        COLOR_MAP.put("29", R.color.goods_lady_dress);
        COLOR_MAP.put("30", R.color.goods_gentlemen_closing);
        COLOR_MAP.put("31", R.color.goods_accessory);
        COLOR_MAP.put("32", R.color.goods_food);

    }

    /**
     * Takes no arguments and sets no argument bundle; all state starts from the field
     * initialisers.
     */
    public static GoodSttufNewFragment newInstance() {
        GoodSttufNewFragment fragment = new GoodSttufNewFragment();
        return fragment;
    }

    public GoodSttufNewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mInflater = inflater;
        // On a later call, the view built the first time is returned again with its grid and
        // loaded items, and no new request is made.
        if (mContentView == null) {
            mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_good_sttuf_new, container, false);
            // The grid is built 50 ms after the view is returned. Until this runs, the grid,
            // footer and adapter fields are null, but no listener that uses them is registered
            // yet.
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshGridView = (PullToRefreshGridView) inflater.inflate(R.layout
                            .pull_to_refresh_gridview, null);
                    mContentView.addView(mPullToRefreshGridView);
                    // Two columns with 10 dp gaps and 10 dp padding on every side;
                    // DensityUtil.dpToPx converts dp to pixels.
                    mPullToRefreshGridView.getRefreshableView().setNumColumns(2);
                    mPullToRefreshGridView.getRefreshableView().setHorizontalSpacing
                            (DensityUtil.dpToPx(10));
                    mPullToRefreshGridView.getRefreshableView().setVerticalSpacing
                            (DensityUtil.dpToPx(10));
                    mPullToRefreshGridView.getRefreshableView().setPadding
                            (DensityUtil.dpToPx(10), DensityUtil.dpToPx(10),
                                    DensityUtil.dpToPx(10), DensityUtil.dpToPx(10));
                    mPullToRefreshGridView.getRefreshableView()
                            .setVerticalScrollBarEnabled(false);
                    mPullToRefreshGridView.getRefreshableView()
                            .setSelector(R.drawable.list_selector);
                    mPullToRefreshGridView.getRefreshableView()
                            .setDrawSelectorOnTop(true);

                    // The footer must hold one child per STATE_ constant. It is added with
                    // isSelectable false, so it cannot be selected.
                    mListFooter = (FrameLayout) inflater.inflate(R.layout.list_footer_view, null, false);
                    mPullToRefreshGridView.getRefreshableView().addFooterView
                            (mListFooter, null, false);

                    mAdapter = new GridAdapter();
                    mPullToRefreshGridView.setAdapter(mAdapter);
                    mPullToRefreshGridView.setOnLastItemVisibleListener(GoodSttufNewFragment.this);
                    mPullToRefreshGridView.setOnRefreshListener(GoodSttufNewFragment.this);
                    mPullToRefreshGridView.setOnItemClickListener(GoodSttufNewFragment.this);
                    // The first load runs as a refresh without setting the indicator refreshing;
                    // onRefreshComplete in the callback is called either way.
                    getLatestGoods(false);
                }
            }, 50);
        }
        return mContentView;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mLatestGoodsList directly, which is the same list object the adapter
        // reads.
        LatestGoodsItem latestGoodsItem = mLatestGoodsList.get(position);

        // The title starts with this fixed text. When the channel id is in CHANNEL_NAME_MAP, " | "
        // and the channel name are appended; for any other id the fixed text stands alone.
        String title = "良品";
        String channelName = CHANNEL_NAME_MAP.get(latestGoodsItem.getChannelId());
        if(channelName != null) {
            title += " | " + channelName;
        }
        GoodSttufDetailWithBottomBarActivity.actionGoodSttufDetailWithBottomBar(getContext(), latestGoodsItem, title);
    }

    @Override
    public void onLastItemVisible() {
        // Only one load-more runs at a time, none during a refresh, and none once the list holds
        // the server's total.
        if (!mIsLoadingMore && !mPullToRefreshGridView.isRefreshing() && mLatestGoodsList.size() < mTotalCount) {
            setListFooterShowLoading(STATE_LOADING);
            getLatestGoods(true);
        } else if (mLatestGoodsList.size() >= mTotalCount) {
            setListFooterShowLoading(STATE_NO_MORE);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        getLatestGoods(false);
    }

    /**
     * Caches the four views of one cell, so findViewById runs only when a cell is inflated.
     */
    static class ViewHolder {
        SquareImageView pictureView;
        TextView titleView;
        TextView channelNameView;
        TextView priceView;
    }

    // Shows only the footer child that matches the given state
    private void setListFooterShowLoading(int state) {
        // Any value outside 0 to 2 falls back to the pull-up hint.
        if (!(state >= STATE_PULL_UP_TO_LOAD && state <= STATE_NO_MORE))
            state = STATE_PULL_UP_TO_LOAD;

        // The first three footer children are walked, and only the one whose index equals state is
        // made visible.
        for (int i = 0; i < 3; i++) {
            if (i != state) {
                mListFooter.getChildAt(i).setVisibility(View.GONE);
            } else {
                mListFooter.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    private void getLatestGoods(final boolean loadMore) {
        // A refresh resets the cursor to request the first page. The list itself is cleared only
        // when the answer arrives, so the old items stay visible until then.
        if (!loadMore)
            mLastTimestamp = "0";
        // A refresh clears the flag, and because it replaces mCall, the answer to any pending
        // load-more is dropped and its page is never appended.
        mIsLoadingMore = loadMore;
        // Asks for 30 items after the cursor. The call is stored in mCall so that the callbacks
        // can tell whether it is still the latest request.
        Call<LatestGoods> call = mCall = ApiController.getApi().getLatestGoods(mLastTimestamp, 30);
        call.enqueue(new Callback<LatestGoods>() {
            @Override
            public void onResponse(Call<LatestGoods> call, Response<LatestGoods> response) {
                // Answers to a request that a newer one has replaced are ignored completely,
                // including the indicator and the footer.
                if (call != mCall)
                    return;
                // The refresh indicator is stopped on every answer to the latest request, even one
                // without a body.
                mPullToRefreshGridView.onRefreshComplete();
                // Retrofit returns a null body for an unsuccessful response. In that case the list
                // and cursor are kept, and a load-more footer returns to the pull-up hint so that
                // scrolling to the end again retries.
                LatestGoods latestGoods = response.body();
                if (latestGoods == null) {
                    mIsLoadingMore = false;
                    if (loadMore)
                        setListFooterShowLoading(STATE_PULL_UP_TO_LOAD);
                    return;
                }
                // Each accepted answer replaces the total, so a count that changes between pages
                // is picked up.
                mTotalCount = Integer.parseInt(latestGoods.getGoodsNum());
                ArrayList<LatestGoodsItem> latestGoodsItems = latestGoods.getGoodsArr();
                if (!loadMore)
                    mLatestGoodsList.clear();
                mLatestGoodsList.addAll(latestGoodsItems);
                // The adapter keeps a reference to this same list rather than a copy, then
                // redraws.
                mAdapter.update(mLatestGoodsList);
                if (!mLatestGoodsList.isEmpty()) {
                    // Only the part before the first space is kept; for example, a timestamp "123
                    // 456" becomes the cursor "123".
                    mLastTimestamp = mLatestGoodsList.get(mLatestGoodsList.size() - 1)
                            .getTimestamp().split(" ")[0];
                }
                mIsLoadingMore = false;

                // For example, with a total of 45, the first page gives 30 < 45 and shows the
                // pull-up hint; the next page of 15 gives 45 ≥ 45 and shows the end state.
                if (mLatestGoodsList.size() < mTotalCount) {
                    setListFooterShowLoading(STATE_PULL_UP_TO_LOAD);
                } else {
                    setListFooterShowLoading(STATE_NO_MORE);
                }
            }

            @Override
            public void onFailure(Call<LatestGoods> call, Throwable t) {
                if (call != mCall)
                    return;
                // A failed latest request resets the indicator and the flag but keeps the loaded
                // items and the cursor.
                mPullToRefreshGridView.onRefreshComplete();
                mIsLoadingMore = false;
                if (loadMore)
                    setListFooterShowLoading(STATE_PULL_UP_TO_LOAD);
                t.printStackTrace();
            }
        });
    }


    /**
     * Reads whatever list update last gave it, and reports 0 items before the first update.
     */
    private class GridAdapter extends BaseAdapter {
        private ArrayList<LatestGoodsItem> mLatestGoodsItems;

        public void update(ArrayList<LatestGoodsItem> latestGoodsItems) {
            mLatestGoodsItems = latestGoodsItems;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mLatestGoodsItems != null ? mLatestGoodsItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mLatestGoodsItems.get(position % getCount());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                // Inflated against the parent for layout parameters but not attached; the holder
                // is stored as the view's tag for reuse.
                convertView = mInflater.inflate(R.layout.latest_goods_item, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.pictureView = (SquareImageView) convertView.findViewById(R.id.picture);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                viewHolder.channelNameView = (TextView) convertView.findViewById(R.id.channelName);
                viewHolder.priceView = (TextView) convertView.findViewById(R.id.price);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            LatestGoodsItem item = mLatestGoodsItems.get(position);

            viewHolder.priceView.setText(item.getPrice());
            viewHolder.titleView.setText(item.getTitle());
            // An unknown channel id yields null from the map, so the text is set to null.
            viewHolder.channelNameView.setText(CHANNEL_NAME_MAP.get(item.getChannelId()));
            // COLOR_MAP.get returns null for a channel id it does not know; its name is empty then.
            Integer color = COLOR_MAP.get(item.getChannelId());
            if (color != null) {
                viewHolder.channelNameView.setTextColor(ContextCompat.getColor(getContext(), color));
            }
            ImageUtil.loadImage(getContext(), item.getPicture(), 0, 0, viewHolder.pictureView);

            return convertView;
        }
    }
}
