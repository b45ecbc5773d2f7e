/*
 * Shows a list of shops from the API in pages of 10; each row shows the shop's avatar, name,
 * description and up to five item pictures. onCreateView inflates the container once and, 50 ms
 * later, builds the list, footer and adapter, then calls setRefreshing(true), so the first load
 * comes through onRefresh. getShopData serves both refresh and load-more, sharing mShopDataList,
 * mLastTimestamp, mTotalCount and mIsLoadingMore with the listeners; an answer to a request that a
 * newer one replaced is dropped. Each row has a single click listener, which holds the row's
 * position and opens the detail screen for the link of the tapped item picture.
 */
package cc.garsatec.www.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cc.garsatec.www.App;
import cc.garsatec.www.R;
import cc.garsatec.www.activity.GoodSttufDetailActivity;
import cc.garsatec.www.network.ApiController;
import cc.garsatec.www.network.model.ShopData;
import cc.garsatec.www.network.model.ShopList;

import com.taltara.component.utility.ImageUtil;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoodSttufShopFragment extends Fragment implements PullToRefreshBase.OnRefreshListener, PullToRefreshBase
        .OnLastItemVisibleListener, AdapterView.OnItemClickListener {
    /**
     * Each state value is also the index of the footer child that shows it.
     */
    private static final int STATE_PULL_UP_TO_LOAD = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_NO_MORE = 2;

    /**
     * Paging cursor. "0" requests the first page; after each answer it becomes the text before the
     * first space of the last shop's timestamp.
     */
    private String mLastTimestamp = "0";
    /**
     * Total from the server, -1 until the first answer arrives, so before that reaching the last
     * row shows the end state.
     */
    private int mTotalCount = -1;
    private LayoutInflater mInflater;
    private ListAdapter mAdapter;
    private ViewGroup mContentView;
    private PullToRefreshListView mPullToRefreshListView;
    private ArrayList<ShopData> mShopDataList = new ArrayList<>();
    private FrameLayout mListFooter;
    /**
     * True while a load-more request is the latest one, which blocks another load-more from
     * starting.
     */
    private boolean mIsLoadingMore;
    /** The latest request: an answer to one it replaced comes too late and is dropped. */
    private Call<ShopList> mCall;

    public static GoodSttufShopFragment newInstance() {
        GoodSttufShopFragment fragment = new GoodSttufShopFragment();
        return fragment;
    }

    public GoodSttufShopFragment() {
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
        // On a later call, the view built the first time is returned as it is, with no new
        // request.
        if (mContentView == null) {
            mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_good_sttuf_shop, container, false);
            // The list, footer and adapter are created 50 ms after the view is returned, and only
            // then are the listeners that use them registered.
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView = (PullToRefreshListView) inflater.inflate(R.layout
                            .pull_to_refresh_listview, null);
                    mContentView.addView(mPullToRefreshListView);
                    // The footer must hold three children, one per STATE_ constant. It is added as
                    // not selectable.
                    mListFooter = (FrameLayout) inflater.inflate(R.layout.list_footer_view, null);
                    mPullToRefreshListView.getRefreshableView().addFooterView(mListFooter,
                            null, false);

                    mAdapter = new ListAdapter();
                    mPullToRefreshListView.setAdapter(mAdapter);
                    mPullToRefreshListView.setOnRefreshListener(GoodSttufShopFragment.this);
                    mPullToRefreshListView.setOnLastItemVisibleListener(GoodSttufShopFragment.this);
                    mPullToRefreshListView.setOnItemClickListener(GoodSttufShopFragment.this);
                    // Shows the refresh indicator; through the registered refresh listener, this
                    // starts getShopData(false).
                    mPullToRefreshListView.setRefreshing(true);
                }
            }, 50);
        }
        return mContentView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onLastItemVisible() {
        // None starts during a refresh, which restarts from the first page.
        if (!mIsLoadingMore && !mPullToRefreshListView.isRefreshing() && mShopDataList.size() < mTotalCount) {
            setListFooterShowLoading(STATE_LOADING);
            getShopData(true);
        } else if (mShopDataList.size() >= mTotalCount) {
            setListFooterShowLoading(STATE_NO_MORE);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        getShopData(false);
    }

    private void getShopData(final boolean loadMore) {
        // A refresh clears the flag and replaces mCall, so the answer to a pending load-more is
        // ignored.
        mIsLoadingMore = loadMore;
        if (!loadMore)
            mLastTimestamp = "0";
        // Asks for 10 shops after the cursor and keeps the call so that the callbacks can check it
        // is still the latest.
        Call<ShopList> call = mCall = ApiController.getApi().getShopData(mLastTimestamp, 10);
        call.enqueue(new Callback<ShopList>() {
            @Override
            public void onResponse(Call<ShopList> call, Response<ShopList> response) {
                // Any answer other than the latest is dropped before it touches the indicator, the
                // list or the footer.
                if (call != mCall)
                    return;
                mPullToRefreshListView.onRefreshComplete();
                ShopList shopList = response.body();
                // An unsuccessful response has a null body. The items and cursor are kept, and a
                // load-more footer goes back to the pull-up hint so that the user can retry.
                if (shopList == null) {
                    mIsLoadingMore = false;
                    if (loadMore)
                        setListFooterShowLoading(STATE_PULL_UP_TO_LOAD);
                    return;
                }
                mTotalCount = Integer.parseInt(shopList.getTotalNum());
                ArrayList<ShopData> shopDatas = shopList.getShopDataList();
                // A refresh clears the old shops only now that the new page has arrived.
                if (!loadMore)
                    mShopDataList.clear();
                mShopDataList.addAll(shopDatas);
                // The adapter reads this same list object and redraws.
                mAdapter.update(mShopDataList);
                mIsLoadingMore = false;
                if (!mShopDataList.isEmpty()) {
                    mLastTimestamp = mShopDataList.get(mShopDataList.size() - 1).getTimestamp()
                            .split(" ")[0];
                }
                // For example, with a total of 25, the pages of 10, 10 and 5 leave the pull-up
                // hint after the first two and show the end state after the third.
                if (mShopDataList.size() < mTotalCount) {
                    setListFooterShowLoading(STATE_PULL_UP_TO_LOAD);
                } else {
                    setListFooterShowLoading(STATE_NO_MORE);
                }
            }

            @Override
            public void onFailure(Call<ShopList> call, Throwable t) {
                if (call != mCall)
                    return;
                // A failure keeps the loaded shops and the cursor, and only resets the indicator,
                // the flag and a load-more footer.
                mPullToRefreshListView.onRefreshComplete();
                mIsLoadingMore = false;
                if (loadMore)
                    setListFooterShowLoading(STATE_PULL_UP_TO_LOAD);
                t.printStackTrace();
            }
        });
    }

    // Shows only the footer child that matches the given state
    private void setListFooterShowLoading(int state) {
        // A value outside 0 to 2 falls back to the pull-up hint.
        if (!(state >= STATE_PULL_UP_TO_LOAD && state <= STATE_NO_MORE))
            state = STATE_PULL_UP_TO_LOAD;

        for (int i = 0; i < 3; i++) {
            if (i != state) {
                mListFooter.getChildAt(i).setVisibility(View.GONE);
            } else {
                mListFooter.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the list given by update, which is the fragment's own mShopDataList, and reports 0
     * rows before the first update.
     */
    class ListAdapter extends BaseAdapter {
        private ArrayList<ShopData> mShopDataList;

        public void update(ArrayList<ShopData> shopDataList) {
            mShopDataList = shopDataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mShopDataList != null ? mShopDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mShopDataList.get(position % getCount());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.shop_list_item, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.shopAvatarView = (ImageView) convertView.findViewById(R.id.shopAvatar);
                viewHolder.shopNameView = (TextView) convertView.findViewById(R.id.shopName);
                viewHolder.descriptionView = (TextView) convertView.findViewById(R.id.description);

                // grids and imageViews share indices 0 to 4, so cell i shows the picture of item
                // i.
                viewHolder.grids[0] = convertView.findViewById(R.id.grid0);
                viewHolder.grids[1] = convertView.findViewById(R.id.grid1);
                viewHolder.grids[2] = convertView.findViewById(R.id.grid2);
                viewHolder.grids[3] = convertView.findViewById(R.id.grid3);
                viewHolder.grids[4] = convertView.findViewById(R.id.grid4);

                viewHolder.imageViews[0] = (ImageView) convertView.findViewById(R.id.picture0);
                viewHolder.imageViews[1] = (ImageView) convertView.findViewById(R.id.picture1);
                viewHolder.imageViews[2] = (ImageView) convertView.findViewById(R.id.picture2);
                viewHolder.imageViews[3] = (ImageView) convertView.findViewById(R.id.picture3);
                viewHolder.imageViews[4] = (ImageView) convertView.findViewById(R.id.picture4);

                // One click listener is made per row view and reused when the view is recycled;
                // getView resets its position on every bind.
                viewHolder.onGridItemClickListener = new OnGridItemClickListener();
                for (int i = 0; i < 5; i++) {
                    viewHolder.grids[i].setOnClickListener(viewHolder.onGridItemClickListener);
                }

                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Here position is below getCount, so the modulo leaves it unchanged.
            ShopData shopData = mShopDataList.get(position % getCount());
            ImageUtil.loadImage(getContext(), shopData.getPicture(), 0, 0, viewHolder.shopAvatarView);
            viewHolder.shopNameView.setText(shopData.getTitle());
            viewHolder.descriptionView.setText(shopData.getDescription());
            List<ShopData.ItemData> items = shopData.getItemData();
            // A shop with more than five items shows only the first five; with fewer, the other
            // cells of a recycled row drop the pictures of the shop it showed before.
            for (int i = 0; i < 5; i++) {
                if (i < items.size()) {
                    ImageUtil.loadImage(getContext(), items.get(i).getPicture(), 0, 0, viewHolder.imageViews[i]);
                } else {
                    Glide.clear(viewHolder.imageViews[i]);
                }
            }

            // A recycled row's listener must point at the shop it now shows, otherwise taps would
            // open the previous shop's items.
            viewHolder.onGridItemClickListener.setPosition(position);

            return convertView;
        }
    }

    /**
     * Holds the views of one row and its click listener, so they are looked up only when the row
     * is inflated.
     */
    static class ViewHolder {
        ImageView shopAvatarView;
        TextView shopNameView;
        TextView descriptionView;
        View[] grids = new View[5];
        ImageView[] imageViews = new ImageView[5];
        OnGridItemClickListener onGridItemClickListener;
    }

    /**
     * Maps a tap on one of a row's five picture cells to that shop's item with the same index.
     */
    class OnGridItemClickListener implements View.OnClickListener {
        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // position indexes the fragment's mShopDataList, which is the list the adapter reads.
            ShopData shopData = mShopDataList.get(position);
            int idx = -1;
            // Each grid id gives its cell index; any other id leaves -1, and nothing is opened.
            switch (v.getId()) {
                case R.id.grid0:
                    idx = 0;
                    break;
                case R.id.grid1:
                    idx = 1;
                    break;
                case R.id.grid2:
                    idx = 2;
                    break;
                case R.id.grid3:
                    idx = 3;
                    break;
                case R.id.grid4:
                    idx = 4;
                    break;
            }
            List<ShopData.ItemData> itemDatas = shopData.getItemData();
            // A cell with no item behind it does nothing; for example, with a shop of 3 items,
            // tapping grid4 gives 4 ≥ 3 and is ignored.
            if (idx > -1 && idx < 5 && idx < itemDatas.size()) {
                ShopData.ItemData itemData = itemDatas.get(idx);
                String url = itemData.getLink();
                Log.i(App.LOG_TAG, "item " + idx + " clicked, and link is: " + url);
                // Opens the detail screen with the item's link and a fixed title.
                GoodSttufDetailActivity.actionGoodSttufDetail(getContext(), url, "良品 | 店铺");
            }
        }
    }
}
