/*
 * Application subclass that, when the process starts, stores itself in a static field for
 * getInstance, then initializes Realm with an UpdateHelper, calls QbSdk.initX5Environment, and
 * starts CrashReport with its debug flag taken from BuildConfig.DEBUG.
 */
package cc.garsatec.www;

import android.app.Application;

import cc.garsatec.www.database.RealmInitializer;
import cc.garsatec.www.database.UpdateHelper;

import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

public class App extends Application {
    public static final String LOG_TAG = "Garsatec";

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        RealmInitializer.init(this, new UpdateHelper());

        QbSdk.initX5Environment(this, null);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", BuildConfig.DEBUG);
    }

    private static App sInstance;

    public static final App getInstance() {
        return sInstance;
    }
}
