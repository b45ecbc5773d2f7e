/*
 * Shows a paged list of XiuchangListItem entries fetched with Retrofit, inside a pull-to-refresh
 * list that is built shortly after the view is first created. A pull-down refresh calls
 * getXiuchangData(false), which resets the cursor and replaces the list; reaching the last row
 * calls it with true to append the next page of 10. mXiuchangListItems is shared with ListAdapter
 * by reference, and mTotalCount from each response decides whether more pages exist.
 * setListFooterShowLoading shows the footer child for the current state, and tapping a row opens
 * the detail activity for that item.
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
import android.widget.ListView;
import android.widget.TextView;

import cc.garsatec.www.R;
import cc.garsatec.www.activity.GoodSttufDetailWithBottomBarActivity;
import cc.garsatec.www.network.ApiController;
import cc.garsatec.www.network.model.XiuchangList;
import cc.garsatec.www.network.model.XiuchangListItem;
import cc.garsatec.www.view.SquareImageView;

import com.taltara.component.utility.ImageUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoodSttufShowFragment extends Fragment implements PullToRefreshBase.OnRefreshListener,
        PullToRefreshBase.OnLastItemVisibleListener, AdapterView.OnItemClickListener {

    /**
     * Each state value is also the index of the footer child shown for it, so these numbers must
     * match the footer layout's child order.
     */
    private static final int STATE_PULL_UP_TO_LOAD = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_NO_MORE = 2;

    private LayoutInflater mInflater;
    private ViewGroup mContentView;
    private PullToRefreshListView mPullToRefreshListView;
    private ListAdapter mAdapter;
    private FrameLayout mListFooter;
    /**
     * Set by getXiuchangData to the kind of request started, and cleared when the latest call
     * answers or fails.
     */
    private boolean mIsLoadingMore;
    /**
     * Cursor sent to the API: "0" asks for the first page, otherwise it holds the id of the last
     * item loaded.
     */
    private String mLastId = "0";
    /**
     * Until a response sets it, size() < -1 is false for any list, so no next page is requested.
     */
    private int mTotalCount = -1;
    /** The latest request: an answer to one it replaced comes too late and is dropped. */
    private Call<XiuchangList> mCall;

    /**
     * Both parameters are ignored and no arguments bundle is set.
     */
    public static GoodSttufShowFragment newInstance(String param1, String param2) {
        GoodSttufShowFragment fragment = new GoodSttufShowFragment();
        return fragment;
    }

    public GoodSttufShowFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mInflater = inflater;
        // The view is kept in a field, so the list is built only once; a later onCreateView
        // returns the same view.
        if (mContentView == null) {
            mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_good_sttuf_show, container, false);
            // The list is built 50 ms later; the list, footer and adapter fields stay null until
            // then, but no listener is attached before this runnable runs either.
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView = (PullToRefreshListView) inflater
                            .inflate(R.layout.pull_to_refresh_listview,
                                    null);
                    mContentView.addView(mPullToRefreshListView);
                    mListFooter = (FrameLayout) inflater.inflate(R.layout.list_footer_view, null);
                    // The footer is added as non-selectable, so it is not passed to onItemClick.
                    mPullToRefreshListView.getRefreshableView().addFooterView(mListFooter,
                            null, false);
                    mPullToRefreshListView.getRefreshableView()
                            .setSelector(R.drawable.list_selector);
                    mPullToRefreshListView.getRefreshableView().setDrawSelectorOnTop(true);
                    mAdapter = new ListAdapter();
                    mPullToRefreshListView.setAdapter(mAdapter);
                    mPullToRefreshListView.setOnRefreshListener(GoodSttufShowFragment.this);
                    mPullToRefreshListView
                            .setOnLastItemVisibleListener(GoodSttufShowFragment.this);
                    mPullToRefreshListView.setOnItemClickListener(GoodSttufShowFragment.this);
                    
                    // Puts the list into its refreshing state; onRefresh is the only path here
                    // that can request the first page.
                    mPullToRefreshListView.setRefreshing(true);
                }
            }, 50);

        }
        return mContentView;
    }

    private ArrayList<XiuchangListItem> mXiuchangListItems = new ArrayList<>();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // ListView positions include header views, so the header count is subtracted: with one
        // header, position 1 maps to item 0.
        XiuchangListItem xiuchangListItem = mXiuchangListItems.get(position - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount());
        
        GoodSttufDetailWithBottomBarActivity.actionGoodSttufDetailWithBottomBar(getContext(), xiuchangListItem, "良品 | 秀场");

    }

    @Override
    public void onLastItemVisible() {
        // mTotalCount is -1 until the first response arrives, so no load-more can start before
        // then; nor can one during a refresh, which restarts from the first page.
        if (!this.mIsLoadingMore && !mPullToRefreshListView.isRefreshing() && mXiuchangListItems.size() < mTotalCount) {
            setListFooterShowLoading(STATE_LOADING);
            getXiuchangData(true);
        } else if(mXiuchangListItems.size() >= mTotalCount) {
            setListFooterShowLoading(STATE_NO_MORE);
        }
    }


    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        getXiuchangData(false);
    }

    private void getXiuchangData(final boolean loadMore) {
        mIsLoadingMore = loadMore;
        // A refresh restarts from the first page; a load-more keeps the cursor set by the previous
        // response.
        if(!loadMore) {
            mLastId = "0";
        }
        // The call is stored before it is enqueued so both callbacks can compare against the
        // latest one; an earlier request is not cancelled, only its answer ignored.
        Call<XiuchangList> call = mCall = ApiController.getApi().getXiuchangData(mLastId, 10);
        call.enqueue(new Callback<XiuchangList>() {
            @Override
            public void onResponse(Call<XiuchangList> call, Response<XiuchangList> response) {
                if (call != mCall) {
                    return;
                }
                // Ends the refresh indicator whether this was a refresh or a load-more.
                mPullToRefreshListView.onRefreshComplete();
                XiuchangList xiuchangList = response.body();
                // An error status gives no body: the list, cursor and total stay as they were.
                if (xiuchangList == null) {
                    mIsLoadingMore = false;
                    if (loadMore) {
                        setListFooterShowLoading(STATE_PULL_UP_TO_LOAD);
                    }
                    return;
                }
                ArrayList<XiuchangListItem> xiuchangListItems = xiuchangList.getGoodsArrNew();
                // The total is taken from every page, so the end of the list follows the server's
                // latest count.
                mTotalCount = xiuchangList.getGoodsNum();


                // The cleared list is the same object the adapter holds, so update only has to
                // notify.
                if(!loadMore) {
                    mXiuchangListItems.clear();
                }
                mXiuchangListItems.addAll(xiuchangListItems);
                mAdapter.update(mXiuchangListItems);

                mIsLoadingMore = false;

                if (!mXiuchangListItems.isEmpty()) {
                    // After a first page of 10 items, the cursor becomes the id of the tenth item
                    // and is sent with the next request.
                    mLastId = mXiuchangListItems.get(mXiuchangListItems.size() - 1).getId();
                }
                // With 10 of 25 loaded, the footer invites another pull-up; at 25 of 25 it shows
                // the no-more state.
                if(mXiuchangListItems.size() < mTotalCount) {
                    setListFooterShowLoading(STATE_PULL_UP_TO_LOAD);
                } else {
                    setListFooterShowLoading(STATE_NO_MORE);
                }
            }

            @Override
            public void onFailure(Call<XiuchangList> call, Throwable t) {
                if (call != mCall) {
                    return;
                }
                // A failed refresh leaves the footer unchanged; only a failed load-more resets it
                // to pull-up.
                mPullToRefreshListView.onRefreshComplete();
                mIsLoadingMore = false;
                if (loadMore) {
                    setListFooterShowLoading(STATE_PULL_UP_TO_LOAD);
                }
                t.printStackTrace();
            }
        });
    }

    // The footer's children match the STATE_* constants by index; only the one for the given state is shown.
    private void setListFooterShowLoading(int state) {
        // Any other value falls back to the pull-up state.
        if (state < STATE_PULL_UP_TO_LOAD || state > STATE_NO_MORE) {
            state = STATE_PULL_UP_TO_LOAD;
        }
        // The loop expects the footer to have at least three children, one for each state.
        for (int i = 0; i < 3; i++) {
            if (i != state) {
                mListFooter.getChildAt(i).setVisibility(View.GONE);
            } else {
                mListFooter.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    class ListAdapter extends BaseAdapter {

        /**
         * Shadows the fragment's field; after update it refers to the same ArrayList object.
         */
        ArrayList<XiuchangListItem> mXiuchangListItems;

        public void update(ArrayList<XiuchangListItem> xiuchangListItems) {
            mXiuchangListItems = xiuchangListItems;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mXiuchangListItems != null ? mXiuchangListItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // For any position below getCount() the modulo leaves it unchanged, e.g. 7 % 10 = 7.
            return mXiuchangListItems.get(position % getCount());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // New rows get a ViewHolder stored in their tag; recycled rows reuse it and skip
            // findViewById.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.xiuchang_list_item, parent, false);
                holder = new ViewHolder();
                holder.pictureView = (SquareImageView) convertView
                        .findViewById(R.id.picture);
                holder.titleView = (TextView) convertView
                        .findViewById(R.id.title);
                holder.priceView = (TextView) convertView
                        .findViewById(R.id.price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            XiuchangListItem xiuchangListItem = mXiuchangListItems.get(position % getCount());

            holder.titleView.setText(xiuchangListItem.getTitle());
            holder.priceView.setText(xiuchangListItem.getPrice());

            // The picture is loaded again on each bind, so a recycled row shows its new item's
            // image.
            ImageUtil.loadImage(getContext(), xiuchangListItem.getPicture(), 0, 0, holder.pictureView);

            return convertView;
        }

    }

    static class ViewHolder {
        SquareImageView pictureView;
        TextView titleView;
        TextView priceView;
    }


}
