/*
 * Shows the welcome layout for three seconds and then routes the user. If a Settings record exists
 * with the skip flag set, it opens MainActivity; otherwise it opens SplashScreenActivity. It
 * finishes itself either way. The back key is ignored during the wait.
 */
package cc.garsatec.www.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import cc.garsatec.www.R;
import cc.garsatec.www.database.model.Settings;

import com.taltara.component.utility.IntentUtil;

import io.realm.Realm;

public class Welcome extends BaseActivity{

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_welcome);

    // next runs 3000 ms after creation on the main thread's handler.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
       next();
      }
    }, 3 * 1000);
  }

  @Override
  public void onBackPressed() {

  }

  private void next() {
    Realm realm = Realm.getDefaultInstance();
    Settings settings = realm.where(Settings.class).findFirst();
    // On first launch no Settings record exists yet, so the user goes to the intro.
    if (null != settings && settings.isSkipSplashScreen()) {
      IntentUtil.startActivity(this, MainActivity.class);
    } else {
      IntentUtil.startActivity(this, SplashScreenActivity.class);
    }
    realm.close();
    finish();
  }
}
