/*
 * Shows a paged, pull-to-refresh list of albums, where each row has a cover picture, a title and a
 * horizontally scrolling strip of goods thumbnails. onCreateView builds the list once, 50 ms after
 * inflating the container, and starts a refresh. A refresh calls getAlbumListFresh(false), which
 * restarts from cursor "0" and replaces the rows; reaching the last row calls
 * getAlbumListFresh(true), which appends the next page of 10. Both paths fill the shared
 * mAlbumFreshList, which the adapter and the row listeners index by position, and the list footer
 * switches between three state children. Each item keeps its own strip scroll offset, so a
 * recycled row restores where that item was scrolled.
 */
package cc.garsatec.www.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.garsatec.www.App;
import cc.garsatec.www.R;
import cc.garsatec.www.activity.GoodSttufDetailActivity;
import cc.garsatec.www.network.ApiController;
import cc.garsatec.www.network.model.GoodSttufAlbumItem;
import cc.garsatec.www.network.model.GoodSttufAlbumList;
import cc.garsatec.www.view.ObservableHorizontalScrollView;
import cc.garsatec.www.view.ThreeToTwoImageView;

import com.taltara.component.utility.DensityUtil;
import com.taltara.component.utility.ImageUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoodSttufAlbumFragment extends Fragment implements PullToRefreshBase.OnRefreshListener,
        PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Each state is also the index of the footer child that setListFooterShowLoading makes
     * visible: 0 invites pulling up, 1 shows loading and 2 shows that nothing is left.
     */
    private static final int STATE_PULL_UP_TO_LOAD = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_NO_MORE = 2;

    private PullToRefreshListView mPullToRefreshListView;
    private ListAdapter mAdapter;
    private LayoutInflater mInflater;
    private ViewGroup mContentView;
    private FrameLayout mListFooter;

    /**
     * Paging cursor sent with each request. It is reset to "0" on refresh, and after each answer
     * it becomes the text before the first space of the last item's publish time, so "A B" becomes
     * "A".
     */
    private String mLastTimestamp = "0";
    /**
     * Server total, -1 until the first answer. Until then the size check in onLastItemVisible (0
     * >= -1) takes the "no more" branch.
     */
    private int mTotalCount = -1;
    /**
     * True only while an append request is in flight; it blocks a second load-more from starting.
     */
    private boolean mIsLoadingMore;
    /** The latest request: an answer to one it replaced comes too late and is dropped. */
    private Call<GoodSttufAlbumList> mCall;

    /**
     * The single backing list. The adapter receives this same reference through update, and the
     * click and scroll listeners read rows from it by position.
     */
    private List<GoodSttufAlbumItem> mAlbumFreshList = new ArrayList<GoodSttufAlbumItem>();

    public GoodSttufAlbumFragment() {

    }

    public static GoodSttufAlbumFragment newInstance() {
        GoodSttufAlbumFragment fragment = new GoodSttufAlbumFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept so the adapter's getView can inflate rows and thumbnails.
        mInflater = inflater;

        // The content view is built only once and returned again on later calls, so the list, its
        // adapter and its loaded rows survive when the fragment's view is recreated.
        if(mContentView == null) {
            mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_good_sttuf_album,
                    container, false);
            // The list does not exist until this runnable runs, so onCreateView first returns an
            // empty container.
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mPullToRefreshListView = (PullToRefreshListView) inflater.inflate(R.layout.pull_to_refresh_listview, null);
                    mContentView.addView(mPullToRefreshListView);

                    /** Add list footer state bar */
                    mListFooter = (FrameLayout) inflater.inflate(R.layout.list_footer_view,
                            null);
                    ListView lv = mPullToRefreshListView.getRefreshableView();
                    // The footer is not selectable and is added before the adapter is set, which
                    // older ListView versions require.
                    lv.addFooterView(mListFooter, null, false);

                    mAdapter = new ListAdapter();
                    mPullToRefreshListView.setAdapter(mAdapter);
                    mPullToRefreshListView.setOnLastItemVisibleListener(GoodSttufAlbumFragment.this);
                    mPullToRefreshListView.setOnRefreshListener(GoodSttufAlbumFragment.this);

                    // Shows the refresh header and fires onRefresh, which makes the first request.
                    mPullToRefreshListView.setRefreshing(true);
                }
            }, 50);
        }

        return mContentView;
    }

    @Override
    public void onLastItemVisible() {
        // Appends only when no append is running, no pull refresh is running and the server holds
        // more items. For example, 20 loaded out of 25 starts a load.
        if(!mIsLoadingMore && !mPullToRefreshListView.isRefreshing() && mAlbumFreshList.size() < mTotalCount) {
            setListFooterShowLoading(STATE_LOADING);
            getAlbumListFresh(true);
        } else if(mAlbumFreshList.size() >= mTotalCount) {
            setListFooterShowLoading(STATE_NO_MORE);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        getAlbumListFresh(false);
    }

    /**
     * With isLoadingMore false the list is replaced from cursor "0"; with true, the next 10 items
     * after mLastTimestamp are appended.
     */
    private void getAlbumListFresh(final boolean isLoadingMore) {
        mIsLoadingMore = isLoadingMore;
        if(!isLoadingMore) {
            mLastTimestamp = "0";
        }

        // The new call becomes mCall, so any answer to an earlier call is ignored by the identity
        // checks in both callbacks.
        Call<GoodSttufAlbumList> call = mCall = ApiController.getApi().getAlbumList(mLastTimestamp, 10);
        call.enqueue(new Callback<GoodSttufAlbumList>() {
            @Override
            public void onResponse(Call<GoodSttufAlbumList> call, Response<GoodSttufAlbumList> response) {
                if(call != mCall) {
                    return;
                }
                // Ends the refresh header for append answers too; the library call finishes
                // whatever refresh state is showing.
                mPullToRefreshListView.onRefreshComplete();
                GoodSttufAlbumList goodSttufAlbumList = response.body();
                // Retrofit gives a null body for an unsuccessful response. The rows then stay as
                // they were, and only an append restores the pull-up footer.
                if(goodSttufAlbumList == null) {
                    mIsLoadingMore = false;
                    if(isLoadingMore) {
                        setListFooterShowLoading(STATE_PULL_UP_TO_LOAD);
                    }
                    return;
                }

                mTotalCount = Integer.parseInt(goodSttufAlbumList.getAlbumTotalNum());
                final List<GoodSttufAlbumItem> albumFreshList = goodSttufAlbumList.getAlbumArr();

                // A refresh empties the list before adding, so the first page replaces old rows
                // instead of following them.
                if(!isLoadingMore) {
                    mAlbumFreshList.clear();
                }
                mAlbumFreshList.addAll(albumFreshList);
                // Passes the shared list itself, so the adapter and the listeners see the same
                // rows.
                mAdapter.update(mAlbumFreshList);
                mIsLoadingMore = false;

                // An empty answer leaves the cursor unchanged.
                if(!mAlbumFreshList.isEmpty()) {
                    mLastTimestamp = mAlbumFreshList.get(mAlbumFreshList.size() - 1).getAlbumPublishTime().split(" ")[0];
                }

                // The footer is chosen against the server total: 20 of 25 invites another pull,
                // while 25 of 25 shows "no more".
                if(mAlbumFreshList.size() < mTotalCount) {
                    setListFooterShowLoading(STATE_PULL_UP_TO_LOAD);
                } else {
                    setListFooterShowLoading(STATE_NO_MORE);
                }
            }

            @Override
            public void onFailure(Call<GoodSttufAlbumList> call, Throwable t) {
                if(call != mCall) {
                    return;
                }
                // On failure the rows are kept, the append flag is cleared and only an append
                // restores the pull-up footer. A refresh failure just closes the header.
                mPullToRefreshListView.onRefreshComplete();
                mIsLoadingMore = false;
                if(isLoadingMore) {
                    setListFooterShowLoading(STATE_PULL_UP_TO_LOAD);
                }
                t.printStackTrace();
            }
        });
    }

    private void setListFooterShowLoading(int state) {
        // Out-of-range states fall back to pull-up. The loop below expects the footer to have
        // exactly three children in state order, making the chosen child visible and hiding the
        // other two.
        if(state < STATE_PULL_UP_TO_LOAD || state > STATE_NO_MORE) {
            state = STATE_PULL_UP_TO_LOAD;
        }
        /** show state bar */
        for(int i = 0; i < 3; ++i) {
            if(i != state) {
                mListFooter.getChildAt(i).setVisibility(View.GONE);
            } else {
                mListFooter.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * One holder per recycled row. Its two listeners are created once per row and repointed at the
     * row's current position on every bind.
     */
    static class ViewHolder {

        ThreeToTwoImageView pictureView;
        TextView titleView;
        ObservableHorizontalScrollView srollView;
        LinearLayout childLayout;

        OnScrollListener onScrollListener;
        OnGridItemClickListener onGridItemClickListener;
    }

    /**
     * One instance serves the cover and every thumbnail of a row. It tells them apart by view id:
     * the cover keeps R.id.picture, and each thumbnail is given its index in getGoodsThumb as its
     * id in getView.
     */
    class OnGridItemClickListener implements View.OnClickListener {

        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            GoodSttufAlbumItem goodSttufAlbumItem = mAlbumFreshList.get(position);

            int itemIndex;
            switch(v.getId()) {
                case R.id.picture:
                    // -1 makes the cover skip the thumbnail branch below after it opens the album
                    // page built from the item id.
                    itemIndex = -1;

                    GoodSttufDetailActivity.actionGoodSttufDetail(getContext(),
                            "http://app.goods.example//ios/album_detail?id=" + goodSttufAlbumItem.getId(),
                            "良品 | 专辑");
                    break;
                default:
                    itemIndex = v.getId();
            }

            List<GoodSttufAlbumItem.GoodsThumbBean> itemDatas = goodSttufAlbumItem.getGoodsThumb();
            // The bounds check drops ids that do not index the item's thumbnail list.
            if(itemIndex > -1 && itemIndex < itemDatas.size()) {
                GoodSttufAlbumItem.GoodsThumbBean itemData = itemDatas.get(itemIndex);
                String link = itemData.getGoodsLink();
                Log.i(App.LOG_TAG, "item " + itemIndex + " clicked, and link is: " + link);

                GoodSttufDetailActivity.actionGoodSttufDetail(getContext(), link, "良品 | 专辑");
            }
        }
    }

    /**
     * Writes the strip's horizontal offset into the row's item, so getView can restore it when the
     * row is bound again.
     */
    class OnScrollListener implements ObservableHorizontalScrollView.ScrollViewListener {

        private int position;

        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onScrollChanged(ObservableHorizontalScrollView scrollView, int x, int y, int oldX, int oldY) {
            mAlbumFreshList.get(position).setSrollX(x);
        }
    }

    /**
     * Its own list field shadows the fragment's list, but after update both refer to the same
     * object.
     */
    class ListAdapter extends BaseAdapter {

        private List<GoodSttufAlbumItem> mAlbumFreshList;

        /**
         * Callers pass mAlbumFreshList, and notifyDataSetChanged redraws the list from it.
         */
        public void update(List<GoodSttufAlbumItem> albumFreshList) {
            this.mAlbumFreshList = albumFreshList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mAlbumFreshList != null ? mAlbumFreshList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mAlbumFreshList.get(position % getCount());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final ViewHolder holder;
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.good_sttuf_album_item, parent, false);

                holder = new ViewHolder();
                holder.pictureView = (ThreeToTwoImageView) convertView.findViewById(R.id.picture);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.childLayout = (LinearLayout) convertView.findViewById(R.id.child_layout);
                holder.srollView = (ObservableHorizontalScrollView) convertView.findViewById(R.id.scrollView);

                holder.onGridItemClickListener = new OnGridItemClickListener();
                holder.pictureView.setOnClickListener(holder.onGridItemClickListener);

                holder.onScrollListener = new OnScrollListener();

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // A recycled row still holds the thumbnails of its previous item, so they are
                // removed before the new ones are added.
                holder.childLayout.removeAllViews();
            }

            // The scroll listener is detached, repointed to the new position and then reattached,
            // so later scroll events record into this row's item.
            holder.srollView.setScrollViewListener(null);
            holder.onGridItemClickListener.setPosition(position);

            final GoodSttufAlbumItem albumItem = mAlbumFreshList.get(position);

            holder.onScrollListener.setPosition(position);
            holder.srollView.setScrollViewListener(holder.onScrollListener);

            ImageUtil.loadImage(getContext(), albumItem.getAlbumThumbPath(), 0, 0, holder.pictureView);
            holder.titleView.setText(albumItem.getAlbumTitle());

            List<GoodSttufAlbumItem.GoodsThumbBean> goodsThumbBeens = albumItem.getGoodsThumb();
            int childCount = goodsThumbBeens.size();
            for(int i = 0; i < childCount; ++i) {
                final GoodSttufAlbumItem.GoodsThumbBean goodsThumbBean = goodsThumbBeens.get(i);

                // Null entries are skipped, but i is still used as the id, so ids keep matching
                // indexes in getGoodsThumb for the click listener.
                if(goodsThumbBean != null) {
                    ImageView imageView = (ImageView) mInflater.inflate(R.layout.good_sttuf_album_item_child, null);
                    imageView.setId(i);
                    imageView.setOnClickListener(holder.onGridItemClickListener);
                    // Each thumbnail is added as a 90 dp square, converted to pixels.
                    holder.childLayout.addView(imageView, DensityUtil.dpToPx(90), DensityUtil.dpToPx(90));

                    ImageUtil.loadImage(getContext(), goodsThumbBean.getThumbPath(), 0, 0, imageView);
                }
            }

            // Restores the item's saved offset. The listener is already attached, so this writes
            // the same value back into the item.
            holder.srollView.scrollTo(albumItem.getSrollX(), 0);

            return convertView;
        }
    }

}
