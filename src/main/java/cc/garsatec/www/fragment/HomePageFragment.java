/*
 * Builds the home page: a pull-to-refresh list whose rows are groups of index items fetched over
 * Retrofit. A refresh calls getIndexData, whose callback splits the response into runs of equal
 * category id, gives each run a row type and hands the shared mListItems to ListViewAdapter. The
 * adapter inflates one of three row layouts, and grid rows start a Timer in mFlipTimerMap that
 * flips a random cell through mHandler on the UI thread. Scrolling, hiding and pausing cancel
 * every timer, and rebinding rows restarts them. A click opens a list or article fragment over
 * this one and hides this fragment.
 */
package cc.garsatec.www.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cc.garsatec.www.R;
import cc.garsatec.www.activity.MainActivity;
import cc.garsatec.www.animation.rotation3d.AnimationFactory;
import cc.garsatec.www.common.Commons;
import cc.garsatec.www.network.ApiController;
import cc.garsatec.www.network.model.IndexItem;

import com.taltara.component.utility.ImageUtil;
import com.taltara.component.utility.StatusBarColorManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomePageFragment extends NavigationBarFragment implements PullToRefreshBase.OnRefreshListener {
    private View mContentView;
    /**
     * Shared by the network callback, which rebuilds it, the adapter, which receives this same
     * reference through update, and OnItemClickListener, which reads the clicked row from it.
     */
    private List<ListItem> mListItems = new ArrayList<>();
    private ListViewAdapter mAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    private LayoutInflater mInflater;
    /**
     * Turns the response array into rows by walking it once and opening a new ListItem whenever
     * the category id differs from the previous item's.
     */
    private Callback<IndexItem[]> mIndexDataCallback = new Callback<IndexItem[]>() {
        @Override
        public void onResponse(Call<IndexItem[]> call, Response<IndexItem[]> response) {
            // Stops the refresh indicator before anything else, so it also ends when the body is
            // null.
            mPullToRefreshListView.onRefreshComplete();
            final IndexItem[] indexItems = response.body();
            // A null body returns before mListItems.clear, so the rows already shown stay in
            // place.
            if (indexItems == null) {
                return;
            }
            // cId holds the category of the current run. Only neighbouring items merge: categories
            // 2, 2, 3, 2 give three rows, holding two items, one item and one item.
            String cId = null;
            ListItem listItem = null;
            mListItems.clear();
            // Items arrive grouped by category; each group becomes one list row
            for (IndexItem item : indexItems) {
                String categoryId = item.getCategoryId();
                if (!categoryId.equals(cId)) {
                    cId = categoryId;
                    listItem = new ListItem();
                    listItem.categoryId = categoryId;
                    // Any category id not listed here leaves type at 0, and such a run is not
                    // added as a row.
                    if ("1".equals(categoryId) || "6".equals(categoryId)) {
                        listItem.type = ListItem.TYPE_01;
                    } else if ("2".equals(categoryId) || "3".equals(categoryId)) {
                        listItem.type = ListItem.TYPE_02;
                    } else if ("4".equals(categoryId)) {
                        listItem.type = ListItem.TYPE_03;
                    }
                    if (listItem.type != 0) {
                        mListItems.add(listItem);
                    }
                }
                // listItem is null only before the first item. Items of an unknown category go
                // into a ListItem that was never added to mListItems, so they are dropped with it.
                if (listItem != null) {
                    listItem.indexItems.add(item);
                }
            }
            // The adapter gets the same list object that was just cleared and refilled, then
            // redraws.
            mAdapter.update(mListItems);
        }

        @Override
        public void onFailure(Call<IndexItem[]> call, Throwable t) {
            // On failure only the indicator is stopped, and the previous rows stay visible.
            mPullToRefreshListView.onRefreshComplete();
            t.printStackTrace();
        }
    };

    public static HomePageFragment newInstance() {
        return new HomePageFragment();
    }

    @Override
    public View onBindView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;

        // The inflated view is kept across calls, so the list, adapter and listeners are set up
        // once, while mInflater is replaced on every call.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_homepage, container, false);
            mPullToRefreshListView = (PullToRefreshListView) mContentView.findViewById(R.id.pull_refresh_list);
            mAdapter = new ListViewAdapter();
            mPullToRefreshListView.setAdapter(mAdapter);
            mPullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // While the list moves, every row's flip timer is cancelled. When it settles,
                    // notifyDataSetChanged rebinds the visible rows, and that rebinding starts new
                    // timers through startFlip.
                    if (scrollState != SCROLL_STATE_IDLE) {
                        for (Map.Entry<Integer, Timer> entry : mFlipTimerMap.entrySet()) {
                            entry.getValue().cancel();
                        }
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
            mPullToRefreshListView.setOnRefreshListener(this);
        }
        // Each bind puts the list into the refreshing state 500 ms later, so the page loads
        // without a manual pull. onRefresh is the only path to getIndexData.
        mPullToRefreshListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPullToRefreshListView.setRefreshing(true);
            }
        }, 500);
        return mContentView;
    }

    /**
     * Asynchronous: the call returns at once, and the result arrives in mIndexDataCallback.
     */
    private void getIndexData() {
        Call<IndexItem[]> call = ApiController.getApi().getIndexData();
        call.enqueue(mIndexDataCallback);
    }

    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        getIndexData();
    }

    /**
     * Binds ListItem rows to one of three layouts by the row's type. Recycled views keep their
     * holder in the view tag.
     */
    class ListViewAdapter extends BaseAdapter {
        private List<ListItem> mListItems;

        public void update(List<ListItem> listItems) {
            mListItems = listItems;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before the first update the list is null, and the adapter reports no rows.
            return mListItems != null ? mListItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mListItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            switch (type) {
                case ListItem.TYPE_01:
                    convertView = getViewType1(position, convertView, parent);
                    break;
                case ListItem.TYPE_02:
                    convertView = getViewType2(position, convertView, parent);
                    break;
                case ListItem.TYPE_03:
                    convertView = getViewType3(position, convertView, parent);
                    break;
                // Only types 1 to 3 reach the list, because the callback drops rows of type 0.
                default:
                    break;
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            // The row type doubles as the view type, so views are recycled only among rows of the
            // same layout. That makes the holder casts in the getViewType methods valid.
            return mListItems.get(position).type;
        }

        @Override
        public int getViewTypeCount() {
            // View types must lie below this count. Types 1 to 3 all fit under 5.
            return 5;
        }

        private View getViewType1(int position, View convertView, ViewGroup parent) {
            ViewHolder1 holder;
            if (convertView == null) {
                holder = new ViewHolder1();
                convertView = mInflater.inflate(R.layout.list_item_01, parent, false);
                holder.imageView = (ImageView) convertView.findViewById(R.id.imageView);
                holder.labelView = (ImageView) convertView.findViewById(R.id.label);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.onClickListener = new OnItemClickListener();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder1) convertView.getTag();
            }

            final ListItem listItem = mListItems.get(position);
            holder.labelView.setImageResource(Commons.LABEL_ICON_MAP.get(listItem.categoryId));
            // A type-1 row shows only the first item of its group. Each group holds at least one
            // item, because a ListItem is created for an item and that item is added to it.
            final IndexItem indexItem = listItem.indexItems.get(0);
            ImageUtil.loadImage(getContext(), indexItem.getPicture(), 0, 0, holder.imageView);
            holder.titleView.setText(indexItem.getTitle());

            // The listener is kept with the recycled view, so its position is reset on every bind,
            // and a click resolves to the row now shown.
            holder.onClickListener.setPosition(position);
            convertView.setOnClickListener(holder.onClickListener);

            return convertView;
        }

        private View getViewType2(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            if (convertView == null) {
                holder = new ViewHolder2();
                convertView = mInflater.inflate(R.layout.list_item_02, parent, false);
                holder.labelView = (ImageView) convertView.findViewById(R.id.label);
                holder.labelViewBack = (ImageView) convertView.findViewById(R.id.label_back);
                // The chained assignments store each view both in the array, which the binding
                // loop and startFlip use, and in its numbered field.
                holder.grids[0] = holder.grid1 = (ViewFlipper) convertView.findViewById(R.id.grid1);
                holder.grids[1] = holder.grid2 = (ViewFlipper) convertView.findViewById(R.id.grid2);
                holder.grids[2] = holder.grid3 = (ViewFlipper) convertView.findViewById(R.id.grid3);
                holder.grids[3] = holder.grid4 = (ViewFlipper) convertView.findViewById(R.id.grid4);
                holder.grids[4] = holder.grid5 = (ViewFlipper) convertView.findViewById(R.id.grid5);
                holder.grids[5] = holder.grid6 = (ViewFlipper) convertView.findViewById(R.id.grid6);
                holder.pics[0] = holder.pic1 = (ImageView) convertView.findViewById(R.id.pic1);
                holder.pics[1] = holder.pic2 = (ImageView) convertView.findViewById(R.id.pic2);
                holder.pics[2] = holder.pic3 = (ImageView) convertView.findViewById(R.id.pic3);
                holder.pics[3] = holder.pic4 = (ImageView) convertView.findViewById(R.id.pic4);
                holder.pics[4] = holder.pic5 = (ImageView) convertView.findViewById(R.id.pic5);
                holder.pics[5] = holder.pic6 = (ImageView) convertView.findViewById(R.id.pic6);
                holder.titles[0] = holder.title1 = (TextView) convertView.findViewById(R.id.title1);
                holder.titles[1] = holder.title2 = (TextView) convertView.findViewById(R.id.title2);
                holder.titles[2] = holder.title3 = (TextView) convertView.findViewById(R.id.title3);
                holder.titles[3] = holder.title4 = (TextView) convertView.findViewById(R.id.title4);
                holder.titles[4] = holder.title5 = (TextView) convertView.findViewById(R.id.title5);
                holder.titles[5] = holder.title6 = (TextView) convertView.findViewById(R.id.title6);
                holder.onClickListener = new OnItemClickListener();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            final ListItem listItem = mListItems.get(position);
            holder.labelView.setImageResource(Commons.LABEL_ICON_MAP.get(listItem.categoryId));
            holder.labelViewBack.setImageResource(Commons.LABEL_ICON_MAP.get(listItem.categoryId));
            final List<IndexItem> indexItems = listItem.indexItems;
            holder.onClickListener.setPosition(position);
            // A group of fewer than six items leaves its last cells hidden.
            for (int i = 0; i < 6; i++) {
                holder.grids[i].setVisibility(i < indexItems.size() ? View.VISIBLE : View.INVISIBLE);
                if (i >= indexItems.size()) {
                    continue;
                }
                final IndexItem indexItem = indexItems.get(i);
                ImageUtil.loadImage(getContext(), indexItem.getPicture(), 0, 0, holder.pics[i]);
                holder.titles[i].setText(indexItem.getTitle());
                holder.grids[i].setOnClickListener(holder.onClickListener);
            }
            // Restarts the flip timer stored under this row position and cancels any timer that
            // position already had.
            startFlip(holder.grids, position);

            return convertView;
        }

        /**
         * Same binding as getViewType2, with the list_item_03 layout and the same ViewHolder2
         * shape. The layout must therefore define the same label, grid, pic and title ids.
         */
        private View getViewType3(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            if (convertView == null) {
                holder = new ViewHolder2();
                convertView = mInflater.inflate(R.layout.list_item_03, parent, false);
                holder.labelView = (ImageView) convertView.findViewById(R.id.label);
                holder.labelViewBack = (ImageView) convertView.findViewById(R.id.label_back);
                holder.grids[0] = holder.grid1 = (ViewFlipper) convertView.findViewById(R.id.grid1);
                holder.grids[1] = holder.grid2 = (ViewFlipper) convertView.findViewById(R.id.grid2);
                holder.grids[2] = holder.grid3 = (ViewFlipper) convertView.findViewById(R.id.grid3);
                holder.grids[3] = holder.grid4 = (ViewFlipper) convertView.findViewById(R.id.grid4);
                holder.grids[4] = holder.grid5 = (ViewFlipper) convertView.findViewById(R.id.grid5);
                holder.grids[5] = holder.grid6 = (ViewFlipper) convertView.findViewById(R.id.grid6);
                holder.pics[0] = holder.pic1 = (ImageView) convertView.findViewById(R.id.pic1);
                holder.pics[1] = holder.pic2 = (ImageView) convertView.findViewById(R.id.pic2);
                holder.pics[2] = holder.pic3 = (ImageView) convertView.findViewById(R.id.pic3);
                holder.pics[3] = holder.pic4 = (ImageView) convertView.findViewById(R.id.pic4);
                holder.pics[4] = holder.pic5 = (ImageView) convertView.findViewById(R.id.pic5);
                holder.pics[5] = holder.pic6 = (ImageView) convertView.findViewById(R.id.pic6);
                holder.titles[0] = holder.title1 = (TextView) convertView.findViewById(R.id.title1);
                holder.titles[1] = holder.title2 = (TextView) convertView.findViewById(R.id.title2);
                holder.titles[2] = holder.title3 = (TextView) convertView.findViewById(R.id.title3);
                holder.titles[3] = holder.title4 = (TextView) convertView.findViewById(R.id.title4);
                holder.titles[4] = holder.title5 = (TextView) convertView.findViewById(R.id.title5);
                holder.titles[5] = holder.title6 = (TextView) convertView.findViewById(R.id.title6);
                holder.onClickListener = new OnItemClickListener();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            final ListItem listItem = mListItems.get(position);
            holder.labelView.setImageResource(Commons.LABEL_ICON_MAP.get(listItem.categoryId));
            holder.labelViewBack.setImageResource(Commons.LABEL_ICON_MAP.get(listItem.categoryId));
            List<IndexItem> indexItems = listItem.indexItems;
            holder.onClickListener.setPosition(position);
            for (int i = 0; i < 6; i++) {
                holder.grids[i].setVisibility(i < indexItems.size() ? View.VISIBLE : View.INVISIBLE);
                if (i >= indexItems.size()) {
                    continue;
                }
                final IndexItem indexItem = indexItems.get(i);
                ImageUtil.loadImage(getContext(), indexItem.getPicture(), 0, 0, holder.pics[i]);
                holder.titles[i].setText(indexItem.getTitle());
                holder.grids[i].setOnClickListener(holder.onClickListener);
            }
            startFlip(holder.grids, position);

            return convertView;
        }
    }

    /**
     * One list row: a run of index items that share a category. A type of 0 marks a category with
     * no layout, and such a row is never added.
     */
    class ListItem {

        public static final int TYPE_01 = 1;
        public static final int TYPE_02 = 2;
        public static final int TYPE_03 = 3;

        int type;
        String categoryId;
        ArrayList<IndexItem> indexItems = new ArrayList<>();
    }

    class ViewHolder1 {
        ImageView imageView;
        ImageView labelView;
        TextView titleView;
        OnItemClickListener onClickListener;
    }

    class ViewHolder2 {
        ImageView labelView;
        ImageView labelViewBack;
        /**
         * Six slots, matching the loops of six in the grid binders and the random index in
         * FlipTask.
         */
        ViewFlipper[] grids = new ViewFlipper[6];
        ViewFlipper grid1;
        ViewFlipper grid2;
        ViewFlipper grid3;
        ViewFlipper grid4;
        ViewFlipper grid5;
        ViewFlipper grid6;
        ImageView[] pics = new ImageView[6];
        ImageView pic1;
        ImageView pic2;
        ImageView pic3;
        ImageView pic4;
        ImageView pic5;
        ImageView pic6;
        TextView[] titles = new TextView[6];
        TextView title1;
        TextView title2;
        TextView title3;
        TextView title4;
        TextView title5;
        TextView title6;
        OnItemClickListener onClickListener;
    }

    /**
     * Shared by all clickable views of one row. It reads the row from mListItems at the position
     * set during the last bind.
     */
    class OnItemClickListener implements View.OnClickListener {
        private int mPosition;

        public void setPosition(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            ListItem listItem = mListItems.get(mPosition);

            Fragment newFragment;
            // Category 1 opens TatabaoListFragment, whichever view was clicked.
            if ("1".equals(listItem.categoryId)) {
                newFragment = TatabaoListFragment.newInstance();
            } else {
                // The clicked view's id picks the item. Any other id, such as the whole row view
                // of a category-6 type-1 row, leaves index 0 and opens the first item.
                int index = 0;
                switch (v.getId()) {
                    case R.id.grid1:
                        index = 0;
                        break;
                    case R.id.grid2:
                        index = 1;
                        break;
                    case R.id.grid3:
                        index = 2;
                        break;
                    case R.id.grid4:
                        index = 3;
                        break;
                    case R.id.grid5:
                        index = 4;
                        break;
                    case R.id.grid6:
                        index = 5;
                        break;
                }

                // The article pager is opened with the category and channel ids of the chosen item
                // itself.
                newFragment = ArticlePagersFragment.newInstance(listItem.indexItems.get(index).getCategoryId(), listItem.indexItems.get(index).getChannelId());
            }

            if (newFragment != null) {
                // The new fragment is added to fragment_root above this one, and this fragment is
                // hidden rather than removed. Hiding calls onHiddenChanged(true), which pauses the
                // flip timers.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.add(R.id.fragment_root, newFragment);
                ft.hide(HomePageFragment.this);
                ft.commit();

                ((MainActivity) getActivity()).addFragmentStack(0, HomePageFragment.this, newFragment);
            }
        }
    }

    /**
     * Maps a row position to its latest flip timer. Entries are replaced but never removed, so
     * cancelled timers remain until overwritten.
     */
    private HashMap<Integer, Timer> mFlipTimerMap = new HashMap<>();

    private void startFlip(ViewFlipper[] viewFlippers, int position) {
        Timer timer = mFlipTimerMap.get(position);
        if (timer != null) {
            timer.cancel();
        }
        timer = new Timer();
        // The first flip comes 2000 ms after binding, then one every 3000 ms, for example at 2 s,
        // 5 s and 8 s.
        timer.schedule(new FlipTask(viewFlippers), 2000, 3000);
        mFlipTimerMap.put(position, timer);
    }

    /**
     * Bound to the looper of the thread that creates the fragment. FlipTask posts through it
     * because views may only be changed on the UI thread, not on the Timer's own thread.
     */
    private Handler mHandler = new Handler();

    /**
     * Cancels one row's timer but leaves its map entry in place.
     */
    private void stopFlip(int position) {
        Timer timer = mFlipTimerMap.get(position);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Runs on the Timer's background thread and only forwards work to mHandler.
     */
    class FlipTask extends TimerTask {
        private ViewFlipper[] mViewFlippers;

        public FlipTask(ViewFlipper[] viewFlippers) {
            mViewFlippers = viewFlippers;
        }

        @Override
        public void run() {
            if (mViewFlippers != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Flip one randomly chosen grid cell on the UI thread
                        int random = (int) (Math.random() * 6);
                        ViewFlipper viewFlipper = mViewFlippers[random];
                        AnimationFactory.flipTransition(viewFlipper, AnimationFactory.FlipDirection.LEFT_RIGHT);
                    }
                });
            }
        }
    }

    /**
     * Because this fragment is hidden rather than stopped when another one covers it, visibility
     * changes drive the same steps as the lifecycle methods.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On being shown again, the status bar is set back to white, and onResume runs again if
        // the fragment is resumed, which restores the toolbar and restarts the timers.
        if (!hidden) {
            if (getActivity() != null) {
                (new StatusBarColorManager(getActivity())).setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.white));
            }
            if (isResumed()) {
                onResume();
            }
        } else if (hidden) {
            // Hiding cancels all flip timers through onPause.
            onPause();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Every timer in the map is cancelled, including ones already cancelled. A second cancel
        // on a Timer has no effect.
        for (Map.Entry<Integer, Timer> entry : mFlipTimerMap.entrySet()) {
            entry.getValue().cancel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        (new StatusBarColorManager(getActivity())).setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.white));
        // Rebinding the visible rows is what restarts their flip timers after onPause cancelled
        // them.
        mAdapter.notifyDataSetChanged();

        // Restores the title and toolbar colours each time the page comes back, since a fragment
        // opened above it may have changed them.
        setTitle(R.string.app_name);
        setNavigationBarBackgroundColor(ContextCompat.getColor(getContext(), R.color.white));
        setTitleColor(ContextCompat.getColor(getContext(), R.color.orange));
        setShowToolbarDividerHorizontal(true);
    }
}
