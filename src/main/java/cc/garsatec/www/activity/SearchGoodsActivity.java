/*
 * Search screen for goods. A keyword typed into the search field is sent to the search API when
 * the keyboard's search action is pressed, and the results are shown in a list. At creation it
 * also fetches channels and keeps each id-to-name pair in a static map. When a result is tapped,
 * that map supplies the channel name for the detail screen's title, and this screen then closes.
 * The cancel button and the empty-list view both act as back.
 */
package cc.garsatec.www.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.garsatec.www.App;
import cc.garsatec.www.R;
import cc.garsatec.www.network.ApiController;
import cc.garsatec.www.network.model.Channel;
import cc.garsatec.www.network.model.SearchGoodsResult;

import com.taltara.component.utility.BrandUtil;
import com.taltara.component.utility.ImageUtil;
import com.taltara.component.utility.SoftInputUtils;
import com.taltara.component.utility.StatusBarColorManager;
import com.taltara.component.utility.ViewUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchGoodsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private LinearLayout mRootLayout;
	private EditText mSearchInputView;
	private View mToolbarDividerHorizontal;
	private FrameLayout mContentRoot;
	private ListView mListView;
	private ListAdapter mAdapter;

	/**
	 * Static, so it is shared by every instance and keeps its entries for the life of the process;
	 * entries with the same id overwrite earlier ones.
	 */
	public final static HashMap<String, String> CHANNEL_NAME_MAP = new HashMap<>();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_goods);

		// The channel request is asynchronous, so the map can still be empty when the user taps a
		// result; the title then falls back to the base text alone.
		getCategories();
		initViews();
	}

	private void initViews() {
		// These lookups fill the fields used by setShowToolbarDividerHorizontal and
		// setupStatusBarColor, which would hit null fields if called before initViews.
		mRootLayout = (LinearLayout) findViewById(R.id.activity_navigation_root);
		mContentRoot = (FrameLayout) findViewById(R.id.content_root);
		mToolbarDividerHorizontal = findViewById(R.id.toolbar_divider_horizontal);
		new StatusBarColorManager(this).setStatusBarColor(Color.WHITE);

		findViewById(R.id.cancel_button).setOnClickListener(this);
		findViewById(R.id.empty_view).setOnClickListener(this);

		mSearchInputView = (EditText) findViewById(R.id.search_input);
		mSearchInputView.requestFocus();
		mSearchInputView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// The keyboard request is posted to run 200 ms later on the view's message queue, after
		// onCreate has returned, instead of running during view setup.
		mSearchInputView.postDelayed(new Runnable() {
			@Override
			public void run() {
				SoftInputUtils.showKeyboard(mSearchInputView);
			}
		}, 200);

		// Sets the label for the keyboard's action key to the search wording and the action id to
		// IME_ACTION_SEARCH, which the listener below checks for.
		mSearchInputView.setImeActionLabel("搜索", EditorInfo.IME_ACTION_SEARCH);
		mSearchInputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				Log.i(App.LOG_TAG, "actionId = " + actionId);
				// Returning true for every action id, search or not, marks every editor action as
				// handled.
				if(EditorInfo.IME_ACTION_SEARCH == actionId){
					SoftInputUtils.hideKeyboard(mSearchInputView);
					String keyword = mSearchInputView.getText().toString();
					// search() reads the field again and trims it, so the text checked here and
					// the keyword actually sent can differ by surrounding spaces.
					if(!TextUtils.isEmpty(keyword)){
						showProgressDialog();
						search();
					} else {
						showInfoToast("搜索关键词不能为空");
					}
				}
				return true;
			}
		});

		mListView = (ListView) findViewById(R.id.listView);
		// When the adapter has no items, including before the first search and after a null
		// response, the list shows this view, and tapping it leaves the screen.
		mListView.setEmptyView(findViewById(R.id.empty_view));
		mAdapter = new ListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	public void setShowToolbarDividerHorizontal(boolean show) {
		mToolbarDividerHorizontal.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private void setupLightStatusBar() {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			ViewUtil.setTranslucentStatus(this);
			int statusBarHeight = ViewUtil.getStatusHeight(this);

			View statusBarView = new View(this);
			statusBarView.setBackgroundResource(R.mipmap.status_bar_background);

			View statusBarBackground = new View(this);
			statusBarBackground.setBackgroundColor(Color.WHITE);
			FrameLayout statusBarContainer = new FrameLayout(this);
			statusBarContainer.addView(statusBarBackground);
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				if (BrandUtil.checkBrand(BrandUtil.BRAND.XIAOMI)) {
					if (!setMiuiStatusBarIconDarkMode(this, true)) {
						statusBarContainer.addView(statusBarView);
					}
				} else if (BrandUtil.checkBrand(BrandUtil.BRAND.MEIZU)) {
					if (!setFlymeStatusBarIconDarkMode(this, true)) {
						statusBarContainer.addView(statusBarView);
					}
				}
			} else {
				statusBarContainer.addView(statusBarView);
			}
			mRootLayout.addView(statusBarContainer,0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight));
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			if (BrandUtil.checkBrand(BrandUtil.BRAND.XIAOMI)) {
				setMiuiStatusBarIconDarkMode(this, true);
			} else if (BrandUtil.checkBrand(BrandUtil.BRAND.MEIZU)) {
				setFlymeStatusBarIconDarkMode(this, true);
			} else {
				View decor = getWindow().getDecorView();
				int ui = decor.getSystemUiVisibility();
				ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				decor.setSystemUiVisibility(ui);
				getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.white));
			}
		}
	}

	/**
	 * Works only above API 18: the status bar is made translucent and a strip of the given color,
	 * as tall as the status bar, is added as the first child of the root layout so the rest is
	 * pushed below it. Each call adds another strip.
	 */
	protected void setupStatusBarColor(@ColorInt int color) {
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
			ViewUtil.setTranslucentStatus(this);
			int statusBarHeight = ViewUtil.getStatusHeight(this);

			View statusBarBackground = new View(this);
			statusBarBackground.setBackgroundColor(color);
			FrameLayout statusBarContainer = new FrameLayout(this);
			statusBarContainer.addView(statusBarBackground);
			mRootLayout.addView(statusBarContainer, 0, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight));
		}
	}

	/**
	 * Reads a static int flag through reflection from a class looked up by name, then calls
	 * setExtraFlags(value, mask) on the window; the mask is that flag, so only its bit changes,
	 * set when darkMode is true and cleared otherwise. True only if every reflective step
	 * succeeds; any exception is printed and false is returned.
	 */
	public boolean setMiuiStatusBarIconDarkMode(Activity activity, boolean darkMode) {
		boolean result = false;
		Class<? extends Window> clazz = activity.getWindow().getClass();
		try {
			Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
			Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
			int darkModeFlag = field.getInt(layoutParams);
			Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
			extraFlagField.invoke(activity.getWindow(), darkMode ? darkModeFlag : 0, darkModeFlag);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads a static bit and an instance field of WindowManager.LayoutParams through reflection,
	 * sets or clears that bit in the field, and writes the params back with setAttributes. For
	 * example, a value of 0b0100 and a bit of 0b0001 give 0b0101 for dark mode and 0b0100
	 * otherwise. It returns false, after printing the error, when either field cannot be found or
	 * read.
	 */
	public static boolean setFlymeStatusBarIconDarkMode(Activity activity, boolean darkMode) {
		boolean result = false;
		try {
			Window window = activity.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
			Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
			darkFlag.setAccessible(true);
			meizuFlags.setAccessible(true);
			int bit = darkFlag.getInt(null);
			int value = meizuFlags.getInt(lp);
			if (darkMode) {
				value |= bit;
			} else {
				value &= ~bit;
			}
			meizuFlags.setInt(lp, value);
			window.setAttributes(lp);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.cancel_button:
				onBackPressed();
				break;
			case R.id.empty_view:
				onBackPressed();
				break;
		}
	}

	private void search() {

		Call<ArrayList<SearchGoodsResult>> call = ApiController.getApi().searchGoods(mSearchInputView.getText().toString().trim());
		call.enqueue(new Callback<ArrayList<SearchGoodsResult>>() {
			@Override
			public void onResponse(Call<ArrayList<SearchGoodsResult>> call, Response<ArrayList<SearchGoodsResult>> response) {
				// Retrofit delivers callbacks on the main thread, so the adapter is updated here
				// directly.
				dismissProgressDialog();
				ArrayList<SearchGoodsResult> baseGoodsItems = response.body();
				// A null body, as with an HTTP error status, gives the adapter a null list; its
				// count becomes 0 and the empty view appears.
				mAdapter.update(baseGoodsItems);
				SoftInputUtils.hideKeyboard(mSearchInputView);
			}

			@Override
			public void onFailure(Call<ArrayList<SearchGoodsResult>> call, Throwable t) {
				dismissProgressDialog();
				t.printStackTrace();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The list is null only before any search has been answered.
		ArrayList<SearchGoodsResult> searchGoodsResults = mAdapter.getDatas();
		if (searchGoodsResults != null) {
			SearchGoodsResult searchGoodsResult = searchGoodsResults.get(position);
			String title = "良品";
			// The channel id of the tapped result is the lookup key, and the name is appended only
			// if the channel request has already stored that id.
			String channelName = CHANNEL_NAME_MAP.get(searchGoodsResult.getChannelId());
			if (channelName != null) {
				title = title + " | " + channelName;
			}
			GoodSttufDetailWithBottomBarActivity.actionGoodSttufDetailWithBottomBar(this,searchGoodsResult, title);
			// The search screen closes once the detail screen is started.
			finish();
		}
	}

	/**
	 * Holds one row's child views in the row's tag, so that recycled rows skip the findViewById
	 * lookups.
	 */
	static class ViewHolder {
		ImageView pictureView;
		TextView titleView;
		TextView descriptionView;
		TextView priceView;
	}

	private class ListAdapter extends BaseAdapter {

		/**
		 * Replaced as a whole by update rather than copied, and may be null.
		 */
		private ArrayList<SearchGoodsResult> mSearchGoodsResults;

		public void update(ArrayList<SearchGoodsResult> baseGoodsItems) {
			this.mSearchGoodsResults = baseGoodsItems;
			notifyDataSetChanged();
		}

		public ArrayList<SearchGoodsResult> getDatas() {
			return mSearchGoodsResults;
		}

		@Override
		public int getCount() {
			return mSearchGoodsResults != null ? mSearchGoodsResults.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// For any position below the count, the modulo leaves it unchanged; for example, with
			// 3 items, position 2 maps to index 2.
			return mSearchGoodsResults.get(position % getCount());
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				// A new row is inflated only when there is no recycled view to reuse; otherwise
				// the holder stored in its tag is used.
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
			SearchGoodsResult baseGoodsItem = mSearchGoodsResults.get(position % getCount());
			holder.titleView.setText(baseGoodsItem.getTitle());
			holder.descriptionView.setText(baseGoodsItem.getDescription());
			holder.priceView.setText(baseGoodsItem.getPrice());
			// Every row is bound again on each call, including the image, because a recycled row
			// still shows the previous item's data.
			ImageUtil.loadImage(SearchGoodsActivity.this, baseGoodsItem.getPicture(), 0,0, holder.pictureView);
			return convertView;
		}
	}

	private void getCategories() {
		// The channel list request is sent with the fixed argument "5".
		Call<Channel[]> call = ApiController.getApi().getChannels("5");
		call.enqueue(new Callback<Channel[]>() {

			@Override
			public void onResponse(Call<Channel[]> call, Response<Channel[]> response) {
				Channel channels[] = response.body();
				// A null body, and any failure in onFailure, leave the map as it was.
				if (channels == null) {
					return;
				}
				for ( Channel channel: channels) {
					CHANNEL_NAME_MAP.put(channel.getId(), channel.getChannelName());
				}
			}

			@Override
			public void onFailure(Call<Channel[]> call, Throwable t) {

			}
		});
	}
}
