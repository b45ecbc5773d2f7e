/*
 * Lists the signed-in user's collected goods in a pull-to-refresh list and opens a detail screen
 * when a row is tapped. initViews reads the default Account from Realm, wires up the list, puts it
 * into the refreshing state and separately loads channel names into the static CHANNEL_NAME_MAP.
 * getCollection runs from onRefresh and replaces the adapter's whole list. The two requests are
 * independent, so a row tapped before the names arrive opens with a title that has no channel
 * suffix.
 */
package cc.garsatec.www.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cc.garsatec.www.R;
import cc.garsatec.www.database.model.Account;
import cc.garsatec.www.network.ApiController;
import cc.garsatec.www.network.model.Channel;
import cc.garsatec.www.network.model.CollectGoods;

import com.taltara.component.utility.ImageUtil;
import com.taltara.component.utility.StatusBarColorManager;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CollectionActivity extends NavigationBarActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener {

    /**
     * Maps channel id to channel name. getCategories fills it and onItemClick reads it; because it
     * is static, it is shared across instances and keeps its entries after this screen closes.
     */
    public static final HashMap<String, String> CHANNEL_NAME_MAP = new HashMap<>();

    private PullToRefreshListView mPullToRefreshListView;
    private ListAdapter mAdapter = new ListAdapter();
    /**
     * Id of the default Account, captured in initViews and sent with each collection request.
     */
    private String mUserId;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);

        initViews();
    }

    private void initViews() {
        new StatusBarColorManager(this).setStatusBarColor(ContextCompat.getColor(this, R.color.purple));
        setTitle("我的收藏");
        setNavigationBarBackgroundColor(ContextCompat.getColor(this, R.color.purple));
        setTitleColor(ContextCompat.getColor(this, R.color.white));
        setShowToolbarDividerHorizontal(false);
        setLeftButton1(R.mipmap.back_button_light, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Realm is opened just for this lookup and closed once the id has been read into mUserId.
        Realm realm = Realm.getDefaultInstance();
        Account account = realm.where(Account.class).equalTo("isDefault", true).findFirst();
        if (account != null) {
            mUserId = account.getId();
        } else {
            finish();
        }
        realm.close();

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
        // A transparent selector hides the default highlight on pressed rows.
        mPullToRefreshListView.getRefreshableView().setSelector(R.color.transparent);
        mPullToRefreshListView.setOnRefreshListener(this);
        mPullToRefreshListView.setOnItemClickListener(this);
        mPullToRefreshListView.setAdapter(mAdapter);

        // Shows the refreshing indicator at start; onRefreshComplete in either getCollection
        // callback clears it.
        mPullToRefreshListView.setRefreshing(true);

        getCategories();
    }

    /**
     * Fetches the collection for mUserId. Any response, including a null body, replaces the
     * adapter data, and a null list shows as empty because getCount returns 0.
     */
    private void getCollection() {
        Call<ArrayList<CollectGoods>> call = ApiController.getApi().getCollectGoods(mUserId);
        call.enqueue(new Callback<ArrayList<CollectGoods>>() {

            @Override
            public void onResponse(Call<ArrayList<CollectGoods>> call, Response<ArrayList<CollectGoods>> response) {
                mPullToRefreshListView.onRefreshComplete();

                ArrayList<CollectGoods> collectGoodses = response.body();

                mAdapter.update(collectGoodses);
            }

            @Override
            public void onFailure(Call<ArrayList<CollectGoods>> call, Throwable t) {
                mPullToRefreshListView.onRefreshComplete();
                t.printStackTrace();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        ArrayList<CollectGoods> collectGoodsList = mAdapter.getDatas();
        if (collectGoodsList != null) {
            // Row positions include list header views, so the header count is subtracted; for
            // example, with one header, tapping position 3 opens collection item 2.
            CollectGoods collectGoods = collectGoodsList.get(position - mPullToRefreshListView.getRefreshableView().getHeaderViewsCount());

            // The title starts as a fixed label and gets " | " plus the channel name only when
            // CHANNEL_NAME_MAP holds the item's channel id.
            String title = "良品";
            String channelName = CHANNEL_NAME_MAP.get(collectGoods.getChannelId());
            if (channelName != null) {
                title = title + " | " + channelName;
            }
            GoodSttufDetailWithBottomBarActivity.actionGoodSttufDetailWithBottomBar(this, collectGoods, title);
        }
    }

    /**
     * Every pull re-requests the full collection rather than a further page.
     */
    @Override
    public void onRefresh(PullToRefreshBase refreshView) {
        getCollection();
    }


    /**
     * Requests the channel list and records each id-to-name pair. A null body or a failure leaves
     * the map as it was, and a later call overwrites the name for any id it already holds.
     */
    private void getCategories() {
        Call<Channel[]> call = ApiController.getApi().getChannels("5");
        call.enqueue(new Callback<Channel[]>() {

            @Override
            public void onResponse(Call<Channel[]> call, Response<Channel[]> response) {

                Channel[] channels = response.body();
                if (channels == null) {
                    return;
                }
                for (Channel channel : channels) {
                    CHANNEL_NAME_MAP.put(channel.getId(), channel.getChannelName());
                }

            }

            @Override
            public void onFailure(Call<Channel[]> call, Throwable t) {
            }
        });
    }


    /**
     * Keeps a row's child views in the row's tag so that recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView pictureView;
        TextView titleView;
        TextView descriptionView;
        TextView priceView;
    }

    /**
     * Adapter over a list that update replaces wholesale; it keeps the given list reference and
     * reads rows straight from it.
     */
    class ListAdapter extends BaseAdapter {
        private ArrayList<CollectGoods> mCollectGoodsList;

        public void update(ArrayList<CollectGoods> collectGoodsList) {
            mCollectGoodsList = collectGoodsList;
            notifyDataSetChanged();
        }

        public ArrayList<CollectGoods> getDatas() {
            return mCollectGoodsList;
        }

        @Override
        public int getCount() {
            return mCollectGoodsList != null ? mCollectGoodsList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // position % getCount() folds any position into range; for example, position 5 with 3
            // items gives item 2.
            return mCollectGoodsList.get(position % getCount());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A row is inflated only when no recycled view is offered; otherwise the holder stored
            // in its tag is reused.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.collect_list_item, parent, false);

                holder = new ViewHolder();
                holder.pictureView = (ImageView) convertView.findViewById(R.id.picture);
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                holder.descriptionView = (TextView) convertView.findViewById(R.id.description);
                holder.priceView = (TextView) convertView.findViewById(R.id.price);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            CollectGoods collectGoods = mCollectGoodsList.get(position % getCount());
            holder.titleView.setText(collectGoods.getTitle());
            holder.descriptionView.setText(collectGoods.getDescription());
            holder.priceView.setText(collectGoods.getPrice());
            ImageUtil.loadImage(CollectionActivity.this, collectGoods.getPicture(), 0, 0, holder.pictureView);

            return convertView;
        }
    }
}
