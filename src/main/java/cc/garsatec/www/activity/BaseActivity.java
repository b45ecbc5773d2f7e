/*
 * Gives subclasses one lazily built progress spinner that can be shown or hidden repeatedly
 * without stacking, plus one-shot success, info and error HUD toasts.
 */
package cc.garsatec.www.activity;

import android.graphics.Color;
import android.support.v7.app.AppCompatActivity;

import cc.cloudist.acplibrary.ACProgressConstant;
import cc.cloudist.acplibrary.ACProgressFlower;

import com.bigkoo.svprogresshud.SVProgressHUD;

public class BaseActivity extends AppCompatActivity {
    private ACProgressFlower mACProgressFlower;
    private SVProgressHUD mToastHUD;

    /**
     * Creates the spinner on first use and reuses it afterwards; the isShowing check keeps
     * repeated calls to a single visible dialog.
     */
    public void showProgressDialog() {
        if (mACProgressFlower == null) {
            mACProgressFlower = new ACProgressFlower.Builder(this)
                    .direction(ACProgressConstant.DIRECT_CLOCKWISE)
                    .themeColor(Color.WHITE)
                    .fadeColor(Color.DKGRAY).build();
        }

        if (!mACProgressFlower.isShowing()) {
            mACProgressFlower.show();
        }
    }

    /**
     * Does nothing if the spinner was never created or is already hidden, so callbacks can call it
     * at any time.
     */
    public void dismissProgressDialog() {
        if (mACProgressFlower != null && mACProgressFlower.isShowing()) {
            mACProgressFlower.dismiss();
        }
    }

    /**
     * Each toast builds a new HUD and replaces the previous reference in mToastHUD.
     */
    public void showSuccessToast(String msg) {
        mToastHUD = new SVProgressHUD(this);
        mToastHUD.showSuccessWithStatus(msg);
    }

    public void showInfoToast(String msg) {
        mToastHUD = new SVProgressHUD(this);
        mToastHUD.showInfoWithStatus(msg);
    }

    public void showErrorToast(String msg) {
        mToastHUD = new SVProgressHUD(this);
        mToastHUD.showErrorWithStatus(msg);
    }
}
