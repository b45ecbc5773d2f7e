/*
 * Runs a four-page swipeable intro of splash images. The enter button is shown only while the last
 * page is selected. Tapping the button sets the skip flag on the Realm Settings record so later
 * launches go straight to MainActivity, then opens MainActivity and closes this screen. The back
 * key is ignored, so the button is the only way out.
 */
package cc.garsatec.www.activity;

import android.animation.LayoutTransition;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cc.garsatec.www.R;
import cc.garsatec.www.database.model.Settings;
import cc.garsatec.www.fragment.SplashScreenFragment;

import com.taltara.component.utility.IntentUtil;
import com.taltara.component.utility.ViewUtil;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class SplashScreenActivity extends BaseActivity implements View.OnClickListener {

  private ViewPager mViewPager;
  private FrameLayout mSplashRootView;
  private CircleIndicator mCircleIndicator;
  private ImageView mEnterButton;

  /**
   * Filled once in initViews with four pages. The adapter serves pages from this list, so its size
   * is also the page count.
   */
  private List<SplashScreenFragment> mSplashScreenFragmentList = new ArrayList<>();

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Hides the on-screen navigation keys before the layout is set, so the full-screen images are
    // not covered.
    ViewUtil.hideVirtualKey(getWindow());
    setContentView(R.layout.activity_splash_screen);

    initViews();
  }

  private void initViews() {
    mSplashRootView = (FrameLayout) findViewById(R.id.splash_root_view);
    mViewPager = (ViewPager) findViewById(R.id.viewPager);

    mSplashScreenFragmentList.add(SplashScreenFragment.newInstance(R.mipmap.splash_01));
    mSplashScreenFragmentList.add(SplashScreenFragment.newInstance(R.mipmap.splash_02));
    mSplashScreenFragmentList.add(SplashScreenFragment.newInstance(R.mipmap.splash_03));
    mSplashScreenFragmentList.add(SplashScreenFragment.newInstance(R.mipmap.splash_04));

    // This listener drives the enter button's visibility as pages change. Until the first
    // selection event, the button keeps whatever visibility the layout gives it.
    mViewPager.addOnPageChangeListener(mOnPageChangeListener);
    mViewPager.setAdapter(new ViewPagerAdapter(getSupportFragmentManager()));

    mEnterButton = (ImageView) findViewById(R.id.enter_button);
    mCircleIndicator = (CircleIndicator) findViewById(R.id.indicator);
    mCircleIndicator.setViewPager(mViewPager);

    // Animates changes among the root's children, including the enter button appearing and
    // disappearing as pages are selected.
    mSplashRootView.setLayoutTransition(new LayoutTransition());
    mEnterButton.setOnClickListener(this);
  }

  private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
      // Index 3 is the fourth and last page (pages 0 to 3). If pages are added or removed, this
      // number must change with them, or the button shows on the wrong page.
      mEnterButton.setVisibility(3 == position ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
  };

  @Override
  public void onClick(View v) {
    // Within one transaction, updates the first Settings record if there is one, or creates one on
    // first use, so the flag is set either way.
    Realm realm = Realm.getDefaultInstance();
    realm.beginTransaction();
    Settings settings = realm.where(Settings.class).findFirst();
    if (null != settings) {
      settings.setSkipSplashScreen(true);
    } else {
      Settings newSettings = new Settings();
      newSettings.setSkipSplashScreen(true);
      realm.copyToRealmOrUpdate(newSettings);
    }
    // Committing before close makes the flag persistent; Welcome reads it on the next launch to
    // pick its target.
    realm.commitTransaction();
    realm.close();

    IntentUtil.startActivity(this, MainActivity.class);
    // Finishing removes the intro from the back stack, so back from MainActivity does not return
    // here.
    finish();
  }

  /**
   * Left empty on purpose, so the back key cannot leave the intro.
   */
  @Override
  public void onBackPressed() {

  }

  class ViewPagerAdapter extends FragmentPagerAdapter {

    public ViewPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // getCount returns the list size, so position is always below it and the modulo returns the
      // same index (for example, position 3 with size 4 gives 3).
      return mSplashScreenFragmentList.get(position % mSplashScreenFragmentList.size());
    }

    @Override
    public int getCount() {
      return mSplashScreenFragmentList.size();
    }
  }
}
