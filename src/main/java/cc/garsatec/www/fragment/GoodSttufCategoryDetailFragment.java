/*
 * Shows one goods channel as a web page inside a pull-to-refresh WebView. The channel arrives
 * through the arguments that newInstance sets, and onCreate reads it back. That page's list URL is
 * loaded with JavaScript enabled, and the page's script calls the native handler
 * "selectGoodCallback" with a JSON item when a good is picked; the handler opens the native detail
 * screen with a bottom bar. onResume and onHiddenChanged set the blue status bar, and onResume
 * also sets the navigation bar title, colors, a back button and a search button.
 */
package cc.garsatec.www.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cc.garsatec.www.App;
import cc.garsatec.www.R;
import cc.garsatec.www.activity.GoodSttufDetailWithBottomBarActivity;
import cc.garsatec.www.activity.SearchGoodsActivity;
import cc.garsatec.www.network.model.BaseGoodsItem;
import cc.garsatec.www.network.model.Channel;

import com.taltara.component.utility.IntentUtil;
import com.taltara.component.utility.StatusBarColorManager;
import com.gzsll.bridge.WVJBWebView;
import com.handmark.pulltorefresh.library.PullToRefreshWVJBWebView;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodSttufCategoryDetailFragment extends NavigationBarFragment {

    private static final String ARG_CHANNEL = "arg_channel";
    /**
     * Name under which the handler is registered, and which the page's script must call.
     */
    private static final String NATIVE_HANDLER_SELECT_GOOD = "selectGoodCallback";

    private View mContentView;
    private PullToRefreshWVJBWebView mPullToRefreshWVJBWebView;

    /**
     * Read from the arguments in onCreate. The handler, the page URL and the title all use its
     * name or id.
     */
    private Channel mChannel;

    /** JS bridge, to handle selecting a good in the list */
    private WVJBWebView.WVJBHandler mSelectGoodHanlder = new WVJBWebView.WVJBHandler() {
        @Override
        public void request(Object data, WVJBWebView.WVJBResponseCallback jsCallback) {
            // A null payload is only logged, and no screen opens.
            if(data == null) {
                Log.i(App.LOG_TAG, "JS request data is null");
            } else {
                String itemData = data.toString();
                Log.i(App.LOG_TAG, "JS request data is: " + itemData);

                try {
                    // The payload's text is parsed as JSON. optString returns an empty string for
                    // a missing "ID" or "buy_link", and malformed JSON is printed without opening
                    // anything.
                    JSONObject jsonObject = new JSONObject(itemData);
                    BaseGoodsItem baseGoodsItem = new BaseGoodsItem();

                    baseGoodsItem.setId(jsonObject.optString("ID"));
                    // Every good is titled with the channel name instead of anything sent by the
                    // page.
                    baseGoodsItem.setTitle("良品 | " + mChannel.getChannelName());
                    baseGoodsItem.setBuyLink(jsonObject.optString("buy_link"));
                    GoodSttufDetailWithBottomBarActivity.actionGoodSttufDetailWithBottomBar(getContext(),
                            baseGoodsItem, "良品 | " + mChannel.getChannelName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    public GoodSttufCategoryDetailFragment() {

    }

    public static GoodSttufCategoryDetailFragment newInstance(Channel channle) {
        GoodSttufCategoryDetailFragment fragment = new GoodSttufCategoryDetailFragment();

        Bundle args = new Bundle();
        // Putting the channel in the arguments bundle lets the framework restore it when it
        // recreates the fragment, and onCreate reads it back from there.
        args.putSerializable(ARG_CHANNEL, channle);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mChannel = (Channel) getArguments().getSerializable(ARG_CHANNEL);
        }
    }

    @Override
    public View onBindView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {

        // The view, the JavaScript setting and the handler are set up only once, and JavaScript is
        // enabled before any page loads.
        if(mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_good_sttuf_category_detail, container, false);
            mPullToRefreshWVJBWebView = (PullToRefreshWVJBWebView) mContentView.findViewById(R.id.pull_refresh_vebview);

            mPullToRefreshWVJBWebView.getRefreshableView().getSettings().setJavaScriptEnabled(true);
            mPullToRefreshWVJBWebView.getRefreshableView().registerHandler(NATIVE_HANDLER_SELECT_GOOD, mSelectGoodHanlder);
        }

        // Runs on every bind, including when the view is reused, so the channel page is reloaded
        // each time.
        mPullToRefreshWVJBWebView.getRefreshableView().loadUrl("http://app.goods.example/ios/goods_list?channel_ID=" + mChannel.getId());
        Log.i(App.LOG_TAG, GoodSttufCategoryDetailFragment.class.getSimpleName() + ", url = " + mPullToRefreshWVJBWebView.getRefreshableView().getUrl());

        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar is only recolored while the fragment is shown; onHiddenChanged covers
        // showing it again after a hide.
        if(isVisible()) {
            new StatusBarColorManager(getActivity()).setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.blue));
        }

        // The navigation bar is set up again on every resume.
        setTitle("良品 | " + mChannel.getChannelName());
        setNavigationBarBackgroundColor(ContextCompat.getColor(getActivity(), R.color.blue));
        setTitleColor(ContextCompat.getColor(getActivity(), R.color.white));
        setShowToolbarDividerHorizontal(false);
        setLeftButton1(R.mipmap.back_button_light, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back is handed to the activity.
                getActivity().onBackPressed();
            }
        });
        setRightButton1(R.mipmap.search_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtil.startActivity(getContext(), SearchGoodsActivity.class);
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only recolors when the fragment becomes shown and is still attached to an activity.
        if(!hidden && getActivity() != null) {
            new StatusBarColorManager(getActivity()).setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.blue));
        }
    }
}
