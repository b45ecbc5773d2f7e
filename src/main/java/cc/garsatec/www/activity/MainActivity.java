/*
 * Hosts four bottom-bar tabs and checks for an app update on start. Each tab owns one entry in the
 * static CURRENT_FRAGMENTS array and a Stack of earlier fragments. addFragmentStack pushes onto
 * that stack, and popFragmentStack plus onBackPressed unwind it. When the server reports a higher
 * version code, a dialog downloads the APK to the cache directory. UpdateHandler then shows
 * progress in a notification and installs the file only if its package name and signatures match
 * the installed app.
 */
package cc.garsatec.www.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cc.garsatec.www.R;
import cc.garsatec.www.common.IntentActions;
import cc.garsatec.www.fragment.CommunityFragment;
import cc.garsatec.www.fragment.GoodSttufFragment;
import cc.garsatec.www.fragment.HomePageFragment;
import cc.garsatec.www.fragment.MineFragment;
import cc.garsatec.www.network.ApiController;
import cc.garsatec.www.network.model.UpdateInfo;

import com.taltara.component.utility.HttpFileDownloader;
import com.taltara.component.utility.NotificationController;
import com.taltara.component.utility.SysUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Stack;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends BaseActivity {
    private RadioGroup mBottomBar;
    /**
     * Holds one Stack per tab, indexed like CURRENT_FRAGMENTS, holding fragments hidden behind the
     * tab's current one.
     */
    private ArrayList<Stack<Fragment>> mFragmentStackList = new ArrayList<>();

    /**
     * Static, so it is shared by every MainActivity instance. onCreate refills all four slots each
     * time.
     */
    private static final Fragment[] CURRENT_FRAGMENTS = new Fragment[4];
    private int mCurrentPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mNotificationController = NotificationController.getInstance(this);

        CURRENT_FRAGMENTS[0] = HomePageFragment.newInstance();
        CURRENT_FRAGMENTS[1] = GoodSttufFragment.newInstance();
        CURRENT_FRAGMENTS[2] = CommunityFragment.newInstance();
        CURRENT_FRAGMENTS[3] = MineFragment.newInstance();


        mFragmentStackList.add(new Stack<Fragment>());
        mFragmentStackList.add(new Stack<Fragment>());
        mFragmentStackList.add(new Stack<Fragment>());
        mFragmentStackList.add(new Stack<Fragment>());

        // All four fragments are added hidden in one transaction, and only the current page is
        // shown. Switching tabs then only toggles visibility.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.fragment_root, CURRENT_FRAGMENTS[0]).hide(CURRENT_FRAGMENTS[0]);
        ft.add(R.id.fragment_root, CURRENT_FRAGMENTS[1]).hide(CURRENT_FRAGMENTS[1]);
        ft.add(R.id.fragment_root, CURRENT_FRAGMENTS[2]).hide(CURRENT_FRAGMENTS[2]);
        ft.add(R.id.fragment_root, CURRENT_FRAGMENTS[3]).hide(CURRENT_FRAGMENTS[3]);
        ft.show(CURRENT_FRAGMENTS[mCurrentPage]);

        ft.commit();

        initViews();

        checkUpdate();
    }

    private void initViews() {
        mBottomBar = (RadioGroup) findViewById(R.id.bottomBar);
        mBottomBar.setOnCheckedChangeListener(mOnCheckedChangeListener);
    }

    /**
     * Starts at 0, so the first back press at the root always shows the toast and never exits.
     */
    private long mLastBackPressedTime;

    @Override
    public void onBackPressed() {
        Fragment currentFragment = CURRENT_FRAGMENTS[mCurrentPage];
        // Popping also makes the previous fragment current again. The visible fragment has to be
        // read before the pop.
        Fragment oldFragment = popFragmentStack(mCurrentPage);

        if (oldFragment != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(currentFragment);
            ft.show(oldFragment);
            ft.commit();
        } else {
            long currentBackPressedTime = System.currentTimeMillis();
            // A second press within 2000 ms exits. With a first press at 10000, a press at 11500
            // exits, while a press at 12500 toasts again and resets the time.
            if (currentBackPressedTime - mLastBackPressedTime <= 2000) {
                super.onBackPressed();
            } else {
                mLastBackPressedTime = currentBackPressedTime;
                showInfoToast("再按一次退出阿里塔");
            }
        }
    }

    /**
     * Only records state. The caller must add or show newFragment and hide oldFragment in its own
     * transaction.
     */
    public void addFragmentStack(int pagerIndex, Fragment oldFragment, Fragment newFragment) {
        mFragmentStackList.get(pagerIndex).add(oldFragment);
        CURRENT_FRAGMENTS[pagerIndex] = newFragment;
    }

    /**
     * Returns null when the tab has no history, and onBackPressed then falls through to the exit
     * logic.
     */
    public Fragment popFragmentStack(int pagerIndex) {
        if (mFragmentStackList.get(pagerIndex).isEmpty()) {
            return null;
        } else {
            CURRENT_FRAGMENTS[pagerIndex] = mFragmentStackList.get(pagerIndex).pop();
            return CURRENT_FRAGMENTS[pagerIndex];
        }
    }

    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Hides the page being left before changing mCurrentPage. An unknown id keeps the
            // index, so the same fragment is hidden and shown again.
            if (mCurrentPage >= 0 && CURRENT_FRAGMENTS[mCurrentPage] != null) {
                ft.hide(CURRENT_FRAGMENTS[mCurrentPage]);
            }
            switch (checkedId) {
                case R.id.tab_home_page:
                    mCurrentPage = 0;
                    break;
                case R.id.tab_good_sttuf:
                    mCurrentPage = 1;
                    break;
                case R.id.tab_community:
                    mCurrentPage = 2;
                    break;
                case R.id.tab_mine:
                    mCurrentPage = 3;
                    break;
            }
            ft.show(CURRENT_FRAGMENTS[mCurrentPage]);
            // commitNow applies the change at once, not at a later frame.
            ft.commitNow();
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A relaunch with a new intent is treated as a login change and broadcast locally for any
        // registered receivers.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(IntentActions.ACTION_LOGIN_STATE_CHANGED));
    }

    private void showUpdateDialog(String updateInfo, final String apkUrl) {
        // The dialog is built once and cannot be cancelled by back or an outside touch. Its
        // content and listeners are replaced on each call.
        if (mUpdateDialog == null) {
            mUpdateDialog = new Dialog(this, R.style.uiAlertDialog);
            mUpdateDialog.setCancelable(false);
            mUpdateDialog.setCanceledOnTouchOutside(false);
        }
        View contentView = getLayoutInflater().inflate(R.layout.ui_alert_dialog_update_info, null);
        mUpdateDialog.getWindow().setContentView(contentView);
        TextView messageView = (TextView) contentView.findViewById(R.id.message);
        messageView.setText(updateInfo);
        TextView cancelButton = (TextView) contentView.findViewById(R.id.cancel_button);
        TextView okButton = (TextView) contentView.findViewById(R.id.ok_button);
        cancelButton.setText("暂不更新");
        okButton.setText("立即更新");
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUpdateDialog.dismiss();
            }
        });
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUpdateDialog.dismiss();
                showProgressDialog();
                // The file goes to the app cache as Garsatec.apk. UpdateHandler receives progress
                // and the result.
                new HttpFileDownloader(MainActivity.this, apkUrl, getCacheDir().getAbsolutePath(), "Garsatec.apk", new UpdateHandler()).download();
            }
        });
        if (!mUpdateDialog.isShowing()) {
            mUpdateDialog.show();
        }
    }

    private Dialog mUpdateDialog;
    private NotificationController mNotificationController;


    private void checkUpdate() {
        Call<UpdateInfo> call = ApiController.getApi().checkUpdate();
        call.enqueue(new Callback<UpdateInfo>() {
            @Override
            public void onResponse(Call<UpdateInfo> call, Response<UpdateInfo> response) {
                UpdateInfo updateInfo = response.body();
                if (updateInfo == null) {
                    return;
                }
                int newVersion = updateInfo.getVersion();
                int oldVersion = SysUtil.getVersionCode(getApplicationContext());
                // Only a strictly higher server version prompts. Server 12 against installed 11
                // shows the dialog, and equal codes do nothing. Failures are ignored.
                if (newVersion > oldVersion) {
                    showUpdateDialog(updateInfo.getModifyReason(), "http://updates.example/app.apk");
                }
            }

            @Override
            public void onFailure(Call<UpdateInfo> call, Throwable t) {

            }
        });
    }

    /**
     * Returns true only if the downloaded archive parses, has signatures, has this app's package
     * name and has a signature array equal to the installed one, compared element by element in
     * order.
     */
    private boolean hasSameSignatureAsApp(File apkFile) {
        PackageManager pm = getPackageManager();
        PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                || !getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return installedInfo.signatures != null && Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    class UpdateHandler implements HttpFileDownloader.HttpFileDownloaderResponseHandler {
        /**
         * Last percentage pushed to the notification. It starts at 0, so 0% is never posted.
         */
        private int mOldProgress;

        @Override
        public void onDownloadFinished(File file) {
            dismissProgressDialog();
            // The progress notification is cleared whether the download succeeded or failed.
            mNotificationController.cancel("update", 0);
            // A missing file or a mismatched archive is never installed. An existing file is
            // deleted.
            if (file == null || !hasSameSignatureAsApp(file)) {
                if (file != null) {
                    file.delete();
                }
                return;
            }
            SysUtil.installApk(MainActivity.this, file);
        }

        @Override
        public void onDownloadFailed() {
            dismissProgressDialog();
            mNotificationController.cancel("update", 0);
        }

        @Override
        public void onProgressing(long downloaded, long total) {
            // Integer percent. 512 of 2048 bytes gives 25, and the notification is updated only
            // when that number rises, so at most once per percent.
            int progress = (int) (100 * downloaded / total);
            if (mOldProgress < progress) {
                mOldProgress = progress;
                // The drawable notification icon is used from Lollipop on, and the launcher icon
                // on older releases.
                int iconRes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.ic_notification : R.mipmap.ic_launcher;
                mNotificationController.notify(MainActivity.this, "更新", "正在下载", "已下载" + progress + "%", progress, iconRes, null, null, "update", 0);
            }
        }
    }
}
