/*
 * Signs a user in with either a phone number and password or a QQ, WeChat or Weibo authorization
 * through ShareSDK, then opens MainActivity. A phone login posts the credentials, saves the
 * returned id as the default Realm Account and calls getUserInfo. A platform login posts to the
 * Handler, then checkUser asks the server about the platform uid. If the server answers "0",
 * updateUser first sends the platform profile and then calls getUserInfo. Otherwise getUserInfo is
 * called directly. getUserInfo copies the profile into the default Account and starts
 * MainActivity.
 */
package cc.garsatec.www.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cc.garsatec.www.R;
import cc.garsatec.www.database.model.Account;
import cc.garsatec.www.network.ApiController;
import cc.garsatec.www.network.model.UserInfo;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.taltara.component.utility.IntentUtil;
import com.taltara.component.utility.NetworkUtil;
import com.taltara.component.utility.StatusBarColorManager;

import io.realm.Realm;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LoginActivity extends NavigationBarActivity implements View.OnClickListener {
    private EditText mPhoneInput;
    private EditText mPasswordInput;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShareSDK has to be initialised before onClick asks it for a Platform.
        ShareSDK.initSDK(this);
        setContentView(R.layout.activity_login);

        initViews();
    }

    private void initViews() {
        new StatusBarColorManager(this).setStatusBarColor(Color.WHITE);
        setNavigationBarBackgroundResource(R.color.white);
        setShowToolbarDividerHorizontal(false);
        setLeftButton1(R.mipmap.back_button_dark, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mPhoneInput = (EditText) findViewById(R.id.phone);
        mPasswordInput = (EditText) findViewById(R.id.password);

        findViewById(R.id.register_button).setOnClickListener(this);
        findViewById(R.id.login_button).setOnClickListener(this);

        findViewById(R.id.login_qq).setOnClickListener(this);
        findViewById(R.id.login_weixin).setOnClickListener(this);
        findViewById(R.id.login_weibo).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Phone login and registration are handled directly. The three platform buttons each show
        // the progress dialog, attach the shared mPlatformActionListener and start authorize().
        // That dialog is dismissed later by the listener or by the network callbacks.
        switch (v.getId()) {
            case R.id.login_button:
                login();
                break;
            case R.id.register_button:
                IntentUtil.startActivity(this, RegisterActivity.class);
                break;


            case R.id.login_qq:
                showProgressDialog();
                Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
                qq.setPlatformActionListener(mPlatformActionListener);
                qq.authorize();
                break;
            case R.id.login_weixin:
                showProgressDialog();
                Platform weixin = ShareSDK.getPlatform(this, Wechat.NAME);
                weixin.setPlatformActionListener(mPlatformActionListener);
                weixin.authorize();
                break;
            case R.id.login_weibo:
                showProgressDialog();
                Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
                weibo.setPlatformActionListener(mPlatformActionListener);
                weibo.authorize();
                break;
        }
    }

    /**
     * Checks the input locally before sending anything. The phone is checked first, then the
     * password, then network availability, and each failure shows a toast and returns without a
     * request.
     */
    private void login() {
        final String phone = mPhoneInput.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showInfoToast("请输入手机号码");
            mPhoneInput.requestFocus();
            return;
        }

        // Only the phone is trimmed, so a password made only of spaces passes the empty check.
        final String password = mPasswordInput.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showInfoToast("请输入密码");
            mPasswordInput.requestFocus();
            return;
        }

        if (!NetworkUtil.isNetworkAvaliable(getApplicationContext())) {
            showInfoToast("网络不可用");
            return;
        }

        showProgressDialog();
        Call<ResponseBody> call = ApiController.getApi().login(phone, password);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The dialog is dismissed before the body is examined, so every response path
                // closes it. The later getUserInfo request runs without a dialog.
                dismissProgressDialog();
                ResponseBody responseBody = response.body();
                // Retrofit gives a null body for a non-2xx reply, so such a reply ends here
                // silently.
                if (responseBody == null) {
                    return;
                }
                try {
                    String result = responseBody.string();
                    // The server answers with plain text. "-1" means no such user, and any other
                    // string is taken as the account id.
                    if ("-1".equals(result)) {
                        showInfoToast("用户不存在");
                    } else {
                        Realm realm = Realm.getDefaultInstance();
                        realm.beginTransaction();
                        Account account = new Account();
                        account.setPhone(phone);
                        account.setPassword(password);
                        account.setId(result);
                        // Marking this Account as default is what lets getUserInfo find it later
                        // with its isDefault query.
                        account.setDefault(true);
                        realm.copyToRealmOrUpdate(account);
                        realm.commitTransaction();
                        // getUserInfo only enqueues a call and its callback opens its own Realm,
                        // so closing this instance afterwards does not affect it.
                        getUserInfo(account.getId(), account.getUid());
                        realm.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissProgressDialog();
                t.printStackTrace();
            }
        });
    }

    /**
     * Fetches the profile for the given id and uid. The result is merged into the default Account,
     * and MainActivity opens only after a non-null body is saved. It is reached from phone login,
     * from updateUser, and from checkUser with a null id.
     */
    private void getUserInfo(String id, String uid) {
        Call<UserInfo> call = ApiController.getApi().getUserInfo(id, uid);
        call.enqueue(new Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                UserInfo userInfo = response.body();
                if (userInfo == null) {
                    dismissProgressDialog();
                    return;
                }
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();
                // The first Account flagged as default is updated in place. When there is none, a
                // new one is built and then inserted or merged by its key through
                // copyToRealmOrUpdate.
                Account account = realm.where(Account.class).equalTo("isDefault", true).findFirst();
                if (account == null) {
                    account = new Account();
                }
                account.setArea(userInfo.getArea());
                account.setGender(userInfo.getGender());
                account.setAge(userInfo.getAge());
                account.setAvatar(userInfo.getAvatar());
                account.setConstellation(userInfo.getXingzuo());
                account.setThirdType(userInfo.getThirdType());
                account.setNickname(userInfo.getNickname());
                // The id from the server overwrites the id saved by login, but the uid comes from
                // the caller.
                account.setId(userInfo.getId());
                account.setUid(uid);
                account.setDefault(true);
                realm.copyToRealmOrUpdate(account);
                realm.commitTransaction();
                realm.close();
                // Started after the commit, so MainActivity can read the saved account.
                IntentUtil.startActivity(LoginActivity.this, MainActivity.class);
                dismissProgressDialog();
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {
                dismissProgressDialog();
                t.printStackTrace();
            }
        });
    }

    /**
     * Created while the activity is constructed, so posted work runs on the main thread's looper.
     */
    private Handler mHandler = new Handler();

    /**
     * A single listener is shared by all three platforms. Errors and cancels only dismiss the
     * dialog, and a completed authorization continues in checkUser.
     */
    private PlatformActionListener mPlatformActionListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            throwable.printStackTrace();
            dismissProgressDialog();
        }

        @Override
        public void onComplete(final Platform platform, int i, HashMap<String, Object> hashMap) {
            // checkUser updates the UI and enqueues calls, so it is handed to the main-thread
            // Handler and not run directly in the SDK callback.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    checkUser(platform);
                }
            });
        }

        @Override
        public void onCancel(Platform platform, int i) {
            dismissProgressDialog();
        }
    };

    /**
     * Asks the server whether this platform uid already has an account. A null platform just
     * closes the dialog.
     */
    private void checkUser(final Platform platform) {
        if (platform == null) {
            dismissProgressDialog();
            return;
        }
        // Map the platform to the server's third-party account type
        String thirdType = null;
        if (QQ.NAME.equals(platform.getName())) {
            thirdType = "1";
        } else if (Wechat.NAME.equals(platform.getName())) {
            thirdType = "2";
        } else if (SinaWeibo.NAME.equals(platform.getName())) {
            thirdType = "0";
        }
        // The uid read from the platform's stored data also identifies the user in getUserInfo and
        // updateUser.
        final String uid = platform.getDb().getUserId();
        Call<ResponseBody> call = ApiController.getApi().checkUser(uid, thirdType);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    dismissProgressDialog();
                    return;
                }
                try {
                    String result = response.body().string();
                    // "0" routes to updateUser, which sends the platform profile first. Any other
                    // reply goes straight to getUserInfo with no id, keyed only by uid. A platform
                    // other than the three mapped sends a null thirdType.
                    if ("0".equals(result)) {
                        String thirdType = null;
                        if (QQ.NAME.equals(platform.getName())) {
                            thirdType = "1";
                        } else if (Wechat.NAME.equals(platform.getName())) {
                            thirdType = "2";
                        } else if (SinaWeibo.NAME.equals(platform.getName())) {
                            thirdType = "0";
                        }
                        updateUser(platform, thirdType);
                    } else {
                        getUserInfo(null, uid);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissProgressDialog();
                t.printStackTrace();
            }
        });
    }

    /**
     * Builds the server profile from ShareSDK's stored platform data. It takes the uid, nickname
     * and avatar, plus a gender parsed from the exported JSON.
     */
    private void updateUser(final Platform platform, String thirdType) {
        final String uid = platform.getDb().getUserId();
        String nickname = platform.getDb().getUserName();
        String avatar = platform.getDb().getUserIcon();
        int gender = 0;
        try {
            final JSONObject object = new JSONObject(platform.getDb().exportData());
            // optString yields "" for a missing key, so parseInt throws and gender stays 0. For
            // {"gender":"1"} the value sent is 1.
            gender = Integer.parseInt(object.optString("gender"));
        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
        }

        // Fields the platform does not supply are passed as null. The id is null because none
        // exists yet.
        Call<ResponseBody> call = ApiController.getApi().updateUserInfo(null, uid, thirdType, nickname, avatar, null, null, gender, null);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.body() == null) {
                    dismissProgressDialog();
                    return;
                }
                try {
                    // The reply text is stored as the account id. It is then used with the same
                    // uid to fetch the full profile.
                    String result = response.body().string();
                    Realm realm = Realm.getDefaultInstance();
                    realm.beginTransaction();
                    Account account = new Account();
                    account.setId(result);
                    account.setUid(uid);
                    account.setDefault(true);
                    realm.copyToRealmOrUpdate(account);
                    realm.commitTransaction();

                    getUserInfo(account.getId(), account.getUid());
                    realm.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                dismissProgressDialog();
            }
        });
    }
}
