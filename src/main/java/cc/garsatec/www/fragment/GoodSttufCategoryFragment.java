/*
 * Fetches the goods channels once and shows them as a three-column grid of icon and name. Icons
 * come from the static ICONS_MAP, keyed by channel id. The grid is built in code 50 ms after the
 * container is inflated, and then the request starts. Tapping a cell creates a
 * GoodSttufCategoryDetailFragment for that channel, adds it to the container through the parent
 * fragment's manager, hides the parent fragment, and registers both with MainActivity's fragment
 * stack.
 */
package cc.garsatec.www.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cc.garsatec.www.R;
import cc.garsatec.www.activity.MainActivity;
import cc.garsatec.www.network.ApiController;
import cc.garsatec.www.network.model.Channel;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GoodSttufCategoryFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Maps channel id strings to icon resources. It is filled once when the class loads, and ids
     * that are absent, such as "26", get no icon.
     */
    public static final HashMap<String, Integer> ICONS_MAP = new HashMap<String, Integer>();
    static {
        ICONS_MAP.put("20", R.mipmap.goods_recommend);
        ICONS_MAP.put("21", R.mipmap.goods_digital);
        ICONS_MAP.put("22", R.mipmap.goods_stationery);
        ICONS_MAP.put("23", R.mipmap.goods_commodity);
        ICONS_MAP.put("24", R.mipmap.goods_infant);
        ICONS_MAP.put("25", R.mipmap.goods_bag);
        ICONS_MAP.put("27", R.mipmap.goods_kitchen);
        ICONS_MAP.put("28", R.mipmap.goods_house);
        ICONS_MAP.put("29", R.mipmap.goods_lady_dress);
        ICONS_MAP.put("30", R.mipmap.goods_gentlemen_closing);
        ICONS_MAP.put("31", R.mipmap.goods_accessory);
        ICONS_MAP.put("32", R.mipmap.goods_food);
    }

    private GridView mGirdView;
    private GridAdapter mAdapter;
    private LayoutInflater mInflater;
    /**
     * The container is built once and returned again on later calls, so the grid and its adapter
     * survive when the view is recreated.
     */
    private ViewGroup mContentView;

    public GoodSttufCategoryFragment() {

    }

    public static GoodSttufCategoryFragment newInstance() {
        GoodSttufCategoryFragment fragment = new GoodSttufCategoryFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mInflater = inflater;

        if(mContentView == null) {
            mContentView = (ViewGroup) inflater.inflate(R.layout.fragment_good_sttuf_category, container, false);
            mContentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The grid is created in code rather than inflated, and getCategories only
                    // runs once it exists.
                    mGirdView = new GridView(getContext());
                    mContentView.addView(mGirdView);

                    mGirdView.setNumColumns(3);
                    mGirdView.setSelector(R.drawable.list_selector);
                    mGirdView.setDrawSelectorOnTop(true);
                    mGirdView.setOnItemClickListener(GoodSttufCategoryFragment.this);

                    getCategories();
                }
            }, 50);
        }

        return mContentView;
    }

    private void getCategories() {
        // The channel list is requested once per content view.
        Call<Channel[]> call = ApiController.getApi().getChannels("5");
        call.enqueue(new Callback<Channel[]>() {
            @Override
            public void onResponse(Call<Channel[]> call, Response<Channel[]> response) {
                // A null body gives an adapter with a null array, which reports zero cells. A
                // failed request leaves the grid with no adapter at all.
                mAdapter = new GridAdapter(response.body());
                mGirdView.setAdapter(mAdapter);
            }

            @Override
            public void onFailure(Call<Channel[]> call, Throwable t) {
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Until the first answer there is no adapter, so taps do nothing.
        if(mAdapter != null) {
            Channel[] channels = mAdapter.getDatas();
            // The position indexes the same array the grid draws from.
            Channel channel = channels[position];

            Fragment newFragment = GoodSttufCategoryDetailFragment.newInstance(channel);
            // The parent's manager is used so the detail fragment is added into R.id.fragment_root
            // next to the parent, which is hidden rather than replaced.
            FragmentTransaction ft = getParentFragment().getFragmentManager().beginTransaction();
            ft.add(R.id.fragment_root, newFragment);
            ft.hide(getParentFragment());
            ft.commit();

            ((MainActivity) getActivity()).addFragmentStack(1, getParentFragment(), newFragment);
        }
    }

    static class ViewHolder {

        ImageView pictureView;
        TextView channelNameView;

    }

    class GridAdapter extends BaseAdapter {

        /**
         * May be null when the response had no body.
         */
        private Channel[] mChannels;

        public GridAdapter(Channel[] channels) {
            this.mChannels = channels;
        }

        public Channel[] getDatas() {
            return mChannels;
        }

        @Override
        public int getCount() {
            return mChannels != null ? mChannels.length : 0;
        }

        @Override
        public Object getItem(int position) {
            return mChannels[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if(convertView == null) {
                convertView = mInflater.inflate(R.layout.good_sttuf_category_item, parent, false);

                holder = new ViewHolder();
                holder.pictureView = (ImageView) convertView.findViewById(R.id.picture);
                holder.channelNameView = (TextView) convertView.findViewById(R.id.channelName);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The position is always below the count here, so the modulo leaves it unchanged.
            Channel channle = mChannels[position % getCount()];

            // A channel without an icon here shows none.
            Integer icon = ICONS_MAP.get(channle.getId());
            // Setting 0 also clears any icon a recycled cell still shows from its previous
            // channel.
            holder.pictureView.setImageResource(icon != null ? icon : 0);
            holder.channelNameView.setText(channle.getChannelName());
            return convertView;
        }
    }

}
