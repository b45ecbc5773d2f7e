/*
 * Shows a pull-to-refresh list for one category and channel in one of three row styles: articles,
 * plain videos, or latest-video rows that group a main video with up to three same-day child
 * videos. A pull-down calls onRefresh, which asks the API for the first page with cursor "0".
 * Reaching the last row calls onLastItemVisible, which asks for the next page of 10 after
 * mLastTimestamp. Each answer arrives on a callback that replaces or extends the fragment's list,
 * hands that list to ListAdapter, moves the cursor and sets the footer state. The mode from the
 * newInstance arguments, the loaded lists, mTotalCount and mIsLoadingMore are shared by the
 * callbacks, the scroll listeners and the adapter.
 */
package cc.garsatec.www.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cc.garsatec.www.R;
import cc.garsatec.www.activity.ArticleDetailActivity;
import cc.garsatec.www.common.Commons;
import cc.garsatec.www.network.ApiController;
import cc.garsatec.www.network.model.ArticleList;
import cc.garsatec.www.network.model.LatestVideoItem;
import cc.garsatec.www.network.model.LatestVideos;
import cc.garsatec.www.view.ThreeToTwoImageView;

import com.taltara.component.utility.DensityUtil;
import com.taltara.component.utility.ImageUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own listener for row clicks, pull-down refresh and last-row visibility, all
 * registered in onCreateView.
 */
public class ArticleListFragment extends Fragment
        implements AdapterView.OnItemClickListener,
        PullToRefreshBase.OnRefreshListener,
        PullToRefreshBase.OnLastItemVisibleListener {

    /**
     * Argument keys written by newInstance and read back in onCreate; the Bundle given to
     * setArguments is kept by the framework when it recreates the fragment.
     */
    public static final String ARG_CATEGORY_ID = "arg_category_id";
    public static final String ARG_CHANNEL_ID = "arg_channel_id";
    public static final String ARG_LATEST_VIDEO = "arg_latest_video";

    /**
     * Each value is also the index of the footer child that setListFooterShowLoading makes
     * visible: 0 prompts to pull up, 1 shows loading, 2 shows that everything is loaded.
     */
    private static final int STATE_PULL_UP_TO_LOAD = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_NO_MORE = 2;

    /**
     * SDF parses publish times, and the other three formats turn a parsed time into the day,
     * weekday and year.month labels of a latest-video row; EEEE gives the full weekday name in the
     * default locale.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat WEEKDAY_SDF = new SimpleDateFormat("EEEE");
    private static final SimpleDateFormat DAY_OF_MONTH_SDF = new SimpleDateFormat("dd");
    private static final SimpleDateFormat YEAR_MONTH_SDF = new SimpleDateFormat("yyyy.MM");

    private String mCategoryId;
    private String mChannelId;
    /**
     * Selects grouped latest-video rows, but only has effect when isVideo() is also true.
     */
    private boolean mIsLatestVideo;

    /**
     * The cursor a load-more sends. A refresh sends "0", which asks for the first page, and this
     * takes the cursor from its answer, so a failed refresh leaves it as it was.
     */
    private String mLastTimestamp = "0";
    /**
     * True while a load-more request is pending, so onLastItemVisible does not send a second one;
     * every callback path resets it to false.
     */
    private boolean mIsLoadingMore;

    private LayoutInflater mInflater;
    private ListAdapter mAdapter;

    /**
     * Both lists are filled by the callbacks and read by the adapter; only one is used, chosen by
     * isVideo() && mIsLatestVideo.
     */
    private ArrayList<ArticleList.Article> mArticleList = new ArrayList<>();
    private ArrayList<LatestVideoItem> mLatestVideoItems = new ArrayList<>();
    /**
     * Item total the server last reported; it stays -1 until the first answer, so before then any
     * loaded count is already at or above it.
     */
    private int mTotalCount = -1;

    /**
     * Kept across onCreateView calls, so the list, its adapter and the loaded items are built once
     * and reused when the view is recreated.
     */
    private View mContentView;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private FrameLayout mListFooter;

    /**
     * Handles an article-list answer; mLoadMore says whether the page is appended or replaces the
     * list after a refresh.
     */
    class ArticleListCallback implements Callback<ArticleList> {
        private boolean mLoadMore;

        public ArticleListCallback(boolean loadMore) {
            mLoadMore = loadMore;
        }

        @Override
        public void onResponse(Call<ArticleList> call, Response<ArticleList> response) {
            // Ends the pull-down spinner on every answer, including load-more answers where no
            // spinner is showing.
            mPullToRefreshListView.onRefreshComplete();
            ArticleList articleList = response.body();
            // Retrofit gives a null body for an unsuccessful HTTP status, so such an answer only
            // clears the load flag and leaves the list, cursor and footer as they were.
            if (articleList == null) {
                mIsLoadingMore = false;
                return;
            }
            ArticleListFragment.this.mTotalCount = articleList.getArticlesNum();
            ArrayList<ArticleList.Article> articles = articleList.getArticles();
            // A refresh replaces the whole list with the first page; a load-more appends the page
            // that follows the cursor.
            if (!mLoadMore) {
                mArticleList.clear();
            }
            mArticleList.addAll(articles);
            mAdapter.updateArticles(mArticleList);
            if (!mArticleList.isEmpty()) {
                // The next cursor is the date part of the last item's publish time: a time in SDF
                // form, split at its space, keeps only its yyyy-MM-dd part.
                mLastTimestamp = mArticleList.get(mArticleList.size() - 1).getPublishTime().split(" ")[0];
            }
            mIsLoadingMore = false;
            // Picks the footer by comparing loaded items with the server total: with 20 of 25
            // loaded it keeps the pull-up prompt, and with 25 of 25 it shows that nothing more is
            // left.
            if (mArticleList.size() < mTotalCount) {
                setListFooterShowLoading(STATE_PULL_UP_TO_LOAD);
            } else {
                setListFooterShowLoading(STATE_NO_MORE);
            }
        }

        @Override
        public void onFailure(Call<ArticleList> call, Throwable t) {
            mPullToRefreshListView.onRefreshComplete();
            mIsLoadingMore = false;
            t.printStackTrace();
        }
    }

    /**
     * Same flow as ArticleListCallback for the latest-video list, with the total read from
     * getTotalNum and the items from getArticleArr.
     */
    class LatestVideoCallback implements Callback<LatestVideos> {

        private boolean mLoadMore;

        public LatestVideoCallback(boolean loadMore) {
            mLoadMore = loadMore;
        }

        @Override
        public void onResponse(Call<LatestVideos> call, Response<LatestVideos> response) {
            mPullToRefreshListView.onRefreshComplete();
            LatestVideos latestVideos = response.body();
            if (latestVideos == null) {
                mIsLoadingMore = false;
                return;
            }
            ArticleListFragment.this.mTotalCount = latestVideos.getTotalNum();
            ArrayList<LatestVideoItem> latestVideoItems = latestVideos.getArticleArr();
            if (!mLoadMore) {
                mLatestVideoItems.clear();
            }
            mLatestVideoItems.addAll(latestVideoItems);
            mAdapter.updateLatestVideo(mLatestVideoItems);
            if (!mLatestVideoItems.isEmpty()) {
                // The cursor comes from the last main item, not from any of its todayList
                // children.
                mLastTimestamp = mLatestVideoItems.get(mLatestVideoItems.size() - 1).getPublishTime().split(" ")[0];
            }
            mIsLoadingMore = false;
            if (mLatestVideoItems.size() < mTotalCount) {
                setListFooterShowLoading(STATE_PULL_UP_TO_LOAD);
            } else {
                setListFooterShowLoading(STATE_NO_MORE);
            }
        }

        /**
         * A failed call keeps the list and cursor, so the next pull or scroll retries with the
         * same cursor.
         */
        @Override
        public void onFailure(Call<LatestVideos> call, Throwable t) {
            mPullToRefreshListView.onRefreshComplete();
            mIsLoadingMore = false;
            t.printStackTrace();
        }
    }

    /**
     * The fragment's mode comes only from these arguments: categoryId "6" selects video rows, and
     * latestVideo then selects grouped rows.
     */
    public static ArticleListFragment newInstance(String categoryId, String channelId, boolean latestVideo) {
        ArticleListFragment fragment = new ArticleListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CATEGORY_ID, categoryId);
        args.putString(ARG_CHANNEL_ID, channelId);
        args.putBoolean(ARG_LATEST_VIDEO, latestVideo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Left empty because the framework recreates fragments through a no-argument constructor;
     * arguments are supplied through newInstance.
     */
    public ArticleListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the ids stay null and the flag stays false, so the fragment runs in
        // article mode.
        if (getArguments() != null) {
            mCategoryId = getArguments().getString(ARG_CATEGORY_ID);
            mChannelId = getArguments().getString(ARG_CHANNEL_ID);
            mIsLatestVideo = getArguments().getBoolean(ARG_LATEST_VIDEO);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mInflater = inflater;

        // Setup runs only for the first view; later calls reuse the list with its adapter, footer
        // and listeners.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_article_list, container, false);
            mPullToRefreshListView = (PullToRefreshListView) mContentView.findViewById(R.id.pull_refresh_list);
            // The refreshable view is the inner ListView that holds the rows and the footer; its
            // header views shift row positions, which onItemClick corrects for.
            mListView = mPullToRefreshListView.getRefreshableView();
            mListView.setSelector(ContextCompat.getDrawable(getContext(), R.drawable.list_selector));
            mListView.setDrawSelectorOnTop(true);
            mListView.setHeaderDividersEnabled(true);
            // Rows are separated by 10dp gaps drawn in the list divider color.
            int dividerHeight = DensityUtil.dpToPx(10.0f);
            Drawable divider = ContextCompat.getDrawable(getContext(), R.color.list_divider_color);
            mListView.setDivider(divider);
            mListView.setDividerHeight(dividerHeight);
            mListView.setHeaderDividersEnabled(true);
            mListView.setFooterDividersEnabled(true);
            mListFooter = (FrameLayout) inflater.inflate(R.layout.list_footer_view, null, false);
            // Added before setAdapter and marked not selectable, so the footer never reaches
            // onItemClick; its three children show the three STATE messages.
            mListView.addFooterView(mListFooter, null, /* isSelectable */false);
            mAdapter = new ListAdapter();
            mListView.setAdapter(mAdapter);
            mPullToRefreshListView.setOnLastItemVisibleListener(this);
            mPullToRefreshListView.setOnRefreshListener(this);
        }

        // Latest-video rows take clicks on their own sub-views through OnItemClickListener, so the
        // list-level listener is removed in that mode.
        if (isVideo() && mIsLatestVideo) {
            mPullToRefreshListView.setOnItemClickListener(null);
        } else {
            mPullToRefreshListView.setOnItemClickListener(this);
        }
        // Puts the list into its refreshing state each time the view is created, which is how the
        // first page gets requested through onRefresh.
        mPullToRefreshListView.setRefreshing(true);
        return mContentView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String channelId = null;
        String articleId = null;
        String sharePicture = null;
        String title = null;
        String desc = null;
        // Only article and plain video rows map to mArticleList; the header count is subtracted
        // because list positions include header views, so position 1 under one header is item 0.
        if (!isVideo() || !mIsLatestVideo) {
            ArticleList.Article article = mArticleList.get(position - mListView.getHeaderViewsCount());
            channelId = article.getChannelId();
            articleId = article.getId();
            sharePicture = article.getPicture();
            title = article.getTitle();
            desc = article.getDescription();
        }
        // In the latest-video mode this listener is not set, so the ids above are always filled
        // when this line runs.
        ArticleDetailActivity.actionActicleDetail(getContext(), mCategoryId, channelId, articleId, sharePicture, title, desc);
    }

    @Override
    public void onLastItemVisible() {
        // Counts the list used in this mode, then either starts the next page or, when everything
        // is loaded, shows the no-more footer; while a load-more is pending and items remain,
        // nothing changes.
        int loadedCount = isVideo() && mIsLatestVideo ? mLatestVideoItems.size() : mArticleList.size();
        if ((!mIsLoadingMore) && loadedCount < mTotalCount) {
            setListFooterShowLoading(STATE_LOADING);
            if (isVideo() && mIsLatestVideo) {
                getLatestVideo(true);
            } else {
                getArticleList(true);
            }
        } else if (loadedCount >= mTotalCount) {
            setListFooterShowLoading(STATE_NO_MORE);
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        // A refresh always asks for the first page, whatever the cursor holds.
        if (isVideo() && mIsLatestVideo) {
            getLatestVideo(false);
        } else {
            getArticleList(false);
        }
    }

    private void getArticleList(boolean loadMore) {
        // A refresh sets the flag to false, so a load-more may still start while a refresh is
        // pending.
        mIsLoadingMore = loadMore;
        // Requests pages of 10 starting after mLastTimestamp, or the first page on a refresh.
        Call<ArticleList> call = ApiController.getApi().getArticleList(mChannelId, loadMore ? mLastTimestamp : "0", 10);
        call.enqueue(new ArticleListCallback(loadMore));
    }

    private void getLatestVideo(boolean loadMore) {
        mIsLoadingMore = loadMore;
        // This endpoint takes the page size first and the cursor second, the reverse order of
        // getArticleList.
        Call<LatestVideos> call = ApiController.getApi().getLatestVideos(10, loadMore ? mLastTimestamp : "0");
        call.enqueue(new LatestVideoCallback(loadMore));
    }

    // Shows only the footer child matching the given state
    private void setListFooterShowLoading(int state) {
        // Values outside the STATE range fall back to STATE_PULL_UP_TO_LOAD. The footer layout must have
        // exactly three children, in the order of the STATE constants.
        if (state < STATE_PULL_UP_TO_LOAD || state > STATE_NO_MORE) {
            state = STATE_PULL_UP_TO_LOAD;
        }
        // Hides every child except the one at index state, so exactly one footer message is
        // visible.
        for (int i = 0; i < 3; i++) {
            if (i != state) {
                mListFooter.getChildAt(i).setVisibility(View.GONE);
            } else {
                mListFooter.getChildAt(i).setVisibility(View.VISIBLE);
            }
        }
    }

    // Category "6" is the video category
    private boolean isVideo() {
        // Putting the literal first avoids a NullPointerException when no category id was given.
        return "6".equals(mCategoryId);
    }

    /**
     * Cached child views of an article row, stored as the row's tag so a recycled row skips
     * findViewById.
     */
    static class ArticleViewHolder {
        ImageView pictureView;
        TextView titleView;
        TextView descriptionView;
    }

    static class VideoViewHolder {
        ThreeToTwoImageView pictureView;
        TextView titleView;
    }

    /**
     * Cached views of a latest-video row: the main video with its date labels, three child slots,
     * and items holding the main view at index 0 and the child slots at indices 1 to 3.
     */
    static class LatestVideoViewHolder {
        ThreeToTwoImageView pictureView;
        TextView titleView;
        TextView yearMonthView;
        TextView weekdayView;
        TextView dayView;

        ThreeToTwoImageView[] pictureViews = new ThreeToTwoImageView[3];
        TextView[] titleViews = new TextView[3];
        TextView[] readNumViews = new TextView[3];

        /**
         * One listener per row, shared by its four clickable views and pointed at the row's
         * position each time the row is bound.
         */
        OnItemClickListener onClickListener;
        View[] items = new View[4];
    }

    /**
     * Resolves a click on a latest-video row to the main item, or to entry 0, 1 or 2 of its
     * todayList, by the clicked view's id, then opens the detail screen.
     */
    class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        public void setPosition(int position) {
            this.mPosition = position;
        }

        @Override
        public void onClick(View v) {
            LatestVideoItem item = null;
            switch (v.getId()) {
                case R.id.main_item:
                    item = mLatestVideoItems.get(mPosition);
                    break;
                case R.id.child_item_1:
                    item = mLatestVideoItems.get(mPosition).getTodayList().get(0);
                    break;
                case R.id.child_item_2:
                    item = mLatestVideoItems.get(mPosition).getTodayList().get(1);
                    break;
                case R.id.child_item_3:
                    item = mLatestVideoItems.get(mPosition).getTodayList().get(2);
                    break;
            }
            // An id other than the four handled ones leaves item null, and the click does nothing.
            if(item == null) {
                return;
            }
            // Latest videos pass no channel id, and the item's title fills both the title and the
            // description arguments.
            ArticleDetailActivity.actionActicleDetail(getContext(),
                    mCategoryId,
                    null,
                    item.getId(), item.getPicture(), item.getTitle(),
                    item.getTitle());
        }
    }

    /**
     * Reads whichever list the callbacks handed it and picks one of three row layouts from the
     * fragment's mode; its fields hold the same list objects the fragment fills.
     */
    class ListAdapter extends BaseAdapter {

        private ArrayList<ArticleList.Article> mArticleList;
        private ArrayList<LatestVideoItem> mLatestVideoItems;

        public ListAdapter() {
        }

        /**
         * Stores the fragment's own list reference rather than a copy, then redraws the rows.
         */
        public void updateArticles(ArrayList<ArticleList.Article> articleList) {
            this.mArticleList = articleList;
            notifyDataSetChanged();
        }

        public void updateLatestVideo(ArrayList<LatestVideoItem> latestVideoItems) {
            this.mLatestVideoItems = latestVideoItems;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // In latest-video mode the video list is counted; otherwise, or before any video
            // answer, the article list is counted, and the count is 0 while neither has been
            // handed over.
            return (ArticleListFragment.this.isVideo() && ArticleListFragment.this.mIsLatestVideo && (mLatestVideoItems != null)) ? mLatestVideoItems.size() : ((mArticleList != null) ? mArticleList.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            // For positions below the count, position % getCount() equals position; for example,
            // position 3 of 10 is item 3.
            return ArticleListFragment.this.isVideo() && ArticleListFragment.this.mIsLatestVideo ? mLatestVideoItems.get(position % getCount()) : mArticleList.get(position % getCount());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Non-video categories use article rows; the video category uses latest-video rows
            // when the flag is set and plain video rows otherwise.
            return !ArticleListFragment.this.isVideo() ? getArticleView(position, convertView, parent) : (ArticleListFragment.this.isVideo() && ArticleListFragment.this.mIsLatestVideo) ? getLatestVideoView(position, convertView, parent) : getVideoView(position, convertView, parent);
        }

        public View getArticleView(int position, View convertView, ViewGroup parent) {
            ArticleViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.article_list_item, parent, false);
                holder = new ArticleViewHolder();
                holder.pictureView = (ImageView) convertView.findViewById(R.id.picture);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                // The title color is looked up by category only once, when the row is inflated;
                // recycled rows keep it, since every row in this fragment has the same category.
                holder.titleView.setTextColor(ContextCompat.getColor(ArticleListFragment.this.getContext(), Commons.LABEL_COLOR_MAP.get(mCategoryId)));
                holder.descriptionView = (TextView) convertView.findViewById(R.id.description);
                convertView.setTag(holder);
            } else {
                holder = (ArticleViewHolder) convertView.getTag();
            }

            ArticleList.Article article = mArticleList.get(position % getCount());

            ImageUtil.loadImage(getContext(), article.getPicture(), 0, 0, holder.pictureView);
            holder.titleView.setText(article.getTitle());
            holder.descriptionView.setText(article.getDescription());

            return convertView;
        }

        public View getLatestVideoView(int position, View convertView, ViewGroup parent) {
            LatestVideoViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.latest_video_item, parent, false);
                holder = new LatestVideoViewHolder();

                holder.dayView = (TextView) convertView.findViewById(R.id.day);
                holder.weekdayView = (TextView) convertView.findViewById(R.id.weekday);
                holder.yearMonthView = (TextView) convertView.findViewById(R.id.year_month);

                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.pictureView = (ThreeToTwoImageView) convertView.findViewById(R.id.picture);

                holder.titleViews[0] = (TextView) convertView.findViewById(R.id.title1);
                holder.pictureViews[0] = (ThreeToTwoImageView) convertView.findViewById(R.id.picture1);
                holder.readNumViews[0] = (TextView) convertView.findViewById(R.id.read_num1);

                holder.titleViews[1] = (TextView) convertView.findViewById(R.id.title2);
                holder.pictureViews[1] = (ThreeToTwoImageView) convertView.findViewById(R.id.picture2);
                holder.readNumViews[1] = (TextView) convertView.findViewById(R.id.read_num2);

                holder.titleViews[2] = (TextView) convertView.findViewById(R.id.title3);
                holder.pictureViews[2] = (ThreeToTwoImageView) convertView.findViewById(R.id.picture3);
                holder.readNumViews[2] = (TextView) convertView.findViewById(R.id.read_num3);

                holder.items[0] = convertView.findViewById(R.id.main_item);
                holder.items[1] = convertView.findViewById(R.id.child_item_1);
                holder.items[2] = convertView.findViewById(R.id.child_item_2);
                holder.items[3] = convertView.findViewById(R.id.child_item_3);
                holder.onClickListener = new OnItemClickListener();

                convertView.setTag(holder);
            } else {
                holder = (LatestVideoViewHolder) convertView.getTag();
            }

            LatestVideoItem latestVideoItem = mLatestVideoItems.get(position % getCount());
            ImageUtil.loadImage(getContext(), latestVideoItem.getPicture(), 0, 0, holder.pictureView);
            holder.titleView.setText(latestVideoItem.getTitle());

            // Re-pointing the shared listener on each bind makes a recycled row open the item it
            // now shows, not the one it was built for.
            holder.onClickListener.setPosition(position);
            for (int itemIndex = 0; itemIndex < holder.items.length; itemIndex++) {
                holder.items[itemIndex].setOnClickListener(holder.onClickListener);
            }

            // If the publish time does not parse, the three date views keep whatever text they had
            // before.
            try {
                Date date = SDF.parse(latestVideoItem.getPublishTime());
                holder.dayView.setText(DAY_OF_MONTH_SDF.format(date));
                holder.weekdayView.setText(WEEKDAY_SDF.format(date));
                holder.yearMonthView.setText(YEAR_MONTH_SDF.format(date));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            ArrayList<LatestVideoItem> todayList = latestVideoItem.getTodayList();
            // Entry i of todayList fills child slot i of the row's three slots; a slot with no entry
            // is hidden, and entries past the third are not shown.
            for (int i = 0; i < holder.titleViews.length; i++) {
                holder.items[i + 1].setVisibility(i < todayList.size() ? View.VISIBLE : View.GONE);
                if (i >= todayList.size()) {
                    continue;
                }
                LatestVideoItem item = todayList.get(i);
                holder.titleViews[i].setText(item.getTitle());
                holder.readNumViews[i].setText(item.getReadNum());
                ImageUtil.loadImage(getContext(), item.getPicture(), 0, 0, holder.pictureViews[i]);
            }

            return convertView;
        }

        /**
         * Plain video rows are built from the article list and show only the picture and the
         * title.
         */
        public View getVideoView(int position, View convertView, ViewGroup parent) {
            VideoViewHolder holder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.video_item, parent, false);
                holder = new VideoViewHolder();
                holder.pictureView = (ThreeToTwoImageView) convertView.findViewById(R.id.picture);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (VideoViewHolder) convertView.getTag();
            }

            ArticleList.Article article = mArticleList.get(position % getCount());

            ImageUtil.loadImage(getContext(), article.getPicture(), 0, 0, holder.pictureView);
            holder.titleView.setText(article.getTitle());

            return convertView;
        }
    }
}
