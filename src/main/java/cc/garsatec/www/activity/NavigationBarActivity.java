/*
 * Wraps each subclass screen in one shared navigation-bar layout: a bar with a title, an optional
 * subtitle, two left and two right image buttons and a divider, above a content area. onCreate
 * installs that frame and looks up its views, and the setContentView and addContentView overrides
 * then place the subclass's own layout inside the frame's content root instead of replacing the
 * whole window. A subclass must call super.onCreate before it calls setContentView or any setter
 * here, because every view field stays null until then.
 */
package cc.garsatec.www.activity;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cc.garsatec.www.R;

public abstract class NavigationBarActivity extends BaseActivity {

	private LinearLayout mRootLayout;

	private TextView mTitleView;
	private TextView mSubtitleView;

	private ImageView mLeftButton1;
	private ImageView mLeftButton2;
	private ImageView mRightButton1;
	private ImageView mRightButton2;
	/**
	 * Parent of the subclass content; the content is kept below this container's last child, which
	 * stays the topmost child.
	 */
	private FrameLayout mContentRoot;
	private View mNavigationBar;
	private View mToolbarDividerHorizontal;


	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		// The superclass setContentView is required here: this class's own override writes into
		// mContentRoot, which is still null until initViews runs on the next line.
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_navigationbar);
		initViews();
	}

	private void initViews() {
		// Each cast assumes the view type declared in the frame layout; a mismatch throws
		// ClassCastException as the screen is created.
		mRootLayout = (LinearLayout) findViewById(R.id.activity_navigation_root);

		mTitleView = (TextView) findViewById(R.id.title);
		mSubtitleView = (TextView) findViewById(R.id.subtitle);
		mLeftButton1 = (ImageView) findViewById(R.id.left_button1);
		mLeftButton2 = (ImageView) findViewById(R.id.left_button2);
		mRightButton1 = (ImageView) findViewById(R.id.right_button_1);
		mRightButton2 = (ImageView) findViewById(R.id.right_button_2);
		mContentRoot = (FrameLayout) findViewById(R.id.content_root);
		mNavigationBar = findViewById(R.id.toolbar);
		mToolbarDividerHorizontal = findViewById(R.id.toolbar_divider_horizontal);
	}

	@Override
	public void setContentView(@LayoutRes int layoutResID) {
		// With a null parent the inflated root gets no layout params from its XML, so it takes the
		// MATCH_PARENT params supplied by the one-argument overload.
		View view = getLayoutInflater().inflate(layoutResID, null, false);
		setContentView(view);
	}

	@Override
	public void setContentView(View view){
		setContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		// A null view is ignored and the current content stays in place.
		if(view != null){
			// Removes from the front until only the last child remains, then puts the new view
			// under it; with children [old, top], old is removed and the result is [new, top], and
			// with only [top] nothing is removed.
			while (mContentRoot.getChildCount() > 1){
				mContentRoot.removeViewAt(0);
			}
			mContentRoot.addView(view, 0, params);
		}
	}

	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) {
		// Inserts just before the last child so that child stays drawn on top; with no children
		// the index is -1, which addView treats as adding at the end.
		mContentRoot.addView(view, mContentRoot.getChildCount() - 1, params);
	}

	@Override
	public void setTitle(CharSequence title) {
		mTitleView.setText(title);
	}

	@Override
	public void setTitle(@StringRes int titleId) {
		mTitleView.setText(titleId);
	}

	public void setSubtitle(CharSequence subtitle) {
		mSubtitleView.setText(subtitle);
		// Null or empty text hides the subtitle so that it takes up no space in the bar.
		mSubtitleView.setVisibility(TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
	}

	public void setSubtitle(@StringRes int subtitleId) {
		// An id of zero or less hides the subtitle and leaves its previous text untouched.
		if (subtitleId > 0) {
			mSubtitleView.setText(subtitleId);
		}
		mSubtitleView.setVisibility(subtitleId <= 0 ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setTitleColor(@ColorInt int color) {
		mTitleView.setTextColor(color);
	}

	public void setSubtitleColor(@ColorInt int color) {
		mSubtitleView.setTextColor(color);
	}

	/**
	 * Each button setter replaces both the image and the click listener together, so passing a
	 * null listener drops any earlier handler.
	 */
	public void setLeftButton1(Drawable drawable, View.OnClickListener l) {
		mLeftButton1.setImageDrawable(drawable);
		mLeftButton1.setOnClickListener(l);
	}

	public void setLeftButton1(@DrawableRes int drawableId, View.OnClickListener l) {
		mLeftButton1.setImageResource(drawableId);
		mLeftButton1.setOnClickListener(l);
	}

	public void setLeftButton2(Drawable drawable, View.OnClickListener l) {
		mLeftButton2.setImageDrawable(drawable);
		mLeftButton2.setOnClickListener(l);
	}

	public void setLeftButton2(@DrawableRes int drawableId, View.OnClickListener l) {
		mLeftButton2.setImageResource(drawableId);
		mLeftButton2.setOnClickListener(l);
	}

	public void setRightButton1(Drawable drawable, View.OnClickListener l) {
		mRightButton1.setImageDrawable(drawable);
		mRightButton1.setOnClickListener(l);
	}

	public void setRightButton1(@DrawableRes int drawableId, View.OnClickListener l) {
		mRightButton1.setImageResource(drawableId);
		mRightButton1.setOnClickListener(l);
	}

	public void setRightButton2(Drawable drawable, View.OnClickListener l) {
		mRightButton2.setImageDrawable(drawable);
		mRightButton2.setOnClickListener(l);
	}

	public void setRightButton2(@DrawableRes int drawableId, View.OnClickListener l) {
		mRightButton2.setImageResource(drawableId);
		mRightButton2.setOnClickListener(l);
	}

	public void setNavigationBarBackground(Drawable d) {
		// View.setBackground exists only from API 16, so older devices go through the older
		// setBackgroundDrawable call.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			mNavigationBar.setBackground(d);
		} else {
			mNavigationBar.setBackgroundDrawable(d);
		}
	}

	public void setNavigationBarBackgroundColor(@ColorInt int color) {
		mNavigationBar.setBackgroundColor(color);
	}

	public void setNavigationBarBackgroundResource(@DrawableRes int resId) {
		mNavigationBar.setBackgroundResource(resId);
	}

	public void setShowToolbarDividerHorizontal(boolean show) {
		// GONE removes the divider from the layout, so the content moves up by its height.
		mToolbarDividerHorizontal.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * These getters hand out the bar's views themselves, for changes the setters do not cover,
	 * such as visibility.
	 */
	public View getNavigationBar() {
		return mNavigationBar;
	}

	public ImageView getLeftButton1() {
		return mLeftButton1;
	}

	public ImageView getLeftButton2() {
		return mLeftButton2;
	}

	public ImageView getRightButton1() {
		return mRightButton1;
	}

	public ImageView getRightButton2() {
		return mRightButton2;
	}

}
