/*
 * Registration screen built on the navigation-bar frame: it reads a phone number and a password,
 * checks them and the network, and sends them to the register API. When the server replies with
 * anything other than "-1", the reply is stored as the id of a new local Realm account, which
 * becomes the only default account, and the main screen is opened. Each failure ends in an info
 * toast.
 */
package cc.garsatec.www.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cc.garsatec.www.R;
import cc.garsatec.www.database.model.Account;
import cc.garsatec.www.network.ApiController;

import com.taltara.component.utility.IntentUtil;
import com.taltara.component.utility.NetworkUtil;
import com.taltara.component.utility.StatusBarColorManager;

import io.realm.Realm;
import io.realm.RealmResults;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends NavigationBarActivity implements View.OnClickListener {

	private EditText mPhoneInput;
	private EditText mPasswordInput;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This goes through NavigationBarActivity's override, which puts the register layout
		// inside the frame's content root; the lookups in initViews rely on that having happened
		// first.
		setContentView(R.layout.activity_register);
		initViews();
	}

	private void initViews() {
		// The navigation bar is set to white below, and the status bar is given the same color so
		// the two read as one strip.
		new StatusBarColorManager(this).setStatusBarColor(Color.WHITE);

		setNavigationBarBackgroundResource(R.color.white);
		setShowToolbarDividerHorizontal(false);
		// The back arrow in the bar behaves the same as the system back key.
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
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.login_button:
				// Closing this screen returns to whatever screen started it.
				finish();
				break;
			case R.id.register_button:
				register();
				break;
			default:
				break;
		}
	}

	private void register(){
		// The phone number is trimmed before both the empty check and the request; the password is
		// used exactly as typed.
		final String phone = mPhoneInput.getText().toString().trim();
		if(TextUtils.isEmpty(phone)){
			showInfoToast("请输入手机号码");
			mPhoneInput.requestFocus();
			return;
		}
		final String password = mPasswordInput.getText().toString();
		if(TextUtils.isEmpty(password)){
			showInfoToast("请输入密码");
			mPasswordInput.requestFocus();
			return;
		}
		// Checked only after both fields pass, so an empty field is reported before a missing
		// network.
		if(!NetworkUtil.isNetworkAvaliable(getApplicationContext())){
			showInfoToast("网络不可用");
			return;
		}

		// The dialog is dismissed at the start of both callbacks, whichever way the request ends.
		showProgressDialog();
		Call<ResponseBody> call = ApiController.getApi().register(phone, password);
		call.enqueue(new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				dismissProgressDialog();
				ResponseBody responseBody = response.body();
				// Retrofit gives a null body for a non-successful HTTP status, so that case counts
				// as a failed registration.
				if(responseBody == null){
					showInfoToast("注册失败");
					return;
				}
				try {
					// string() reads the whole body once; a read error lands in the IOException
					// branch.
					String result = responseBody.string();
					// The server signals failure with the literal text "-1"; any other reply is
					// taken to be the new account's id.
					if("-1".equals(result)){
						showInfoToast("注册失败");
					} else {
						Realm realm = Realm.getDefaultInstance();
						realm.beginTransaction();
						// the newly registered account becomes the only default one
						RealmResults<Account> oldAccounts = realm.where(Account.class).findAll();
						// Clearing the flag on every stored account before the save leaves the new
						// account as the only default one.
						if(oldAccounts != null){
							for(int i = 0 ; i < oldAccounts.size(); i ++){
								oldAccounts.get(i).setDefault(false);
							}
						}

						Account account = new Account();
						account.setPhone(phone);
						account.setPassword(password);
						account.setId(result);
						account.setDefault(true);
						// Saving by copy-or-update overwrites any stored account that has the same
						// key, rather than adding a second one.
						realm.copyToRealmOrUpdate(account);
						realm.commitTransaction();
						// The default Realm instance must be closed after the commit to release
						// it.
						realm.close();

						IntentUtil.startActivity(RegisterActivity.this, MainActivity.class);
					}
				} catch (IOException e) {
					e.printStackTrace();
					showInfoToast("注册失败");
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				dismissProgressDialog();
				t.printStackTrace();
				showInfoToast("注册失败");
			}
		});
	}

}
