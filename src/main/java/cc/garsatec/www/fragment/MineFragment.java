/*
 * Shows the user's "mine" page inside the navigation-bar frame from NavigationBarFragment.
 * onBindView builds the content once and sends its clicks to this fragment, while onResume and
 * onHiddenChanged recolour the bars and call loadAccount to refresh the header. loadAccount stores
 * the Realm Account flagged isDefault in mAccount, and onClick reads that field to choose between
 * account screens and LoginActivity. Signing out goes through showExitHintDialog, whose confirm
 * button clears the isDefault flag in a Realm transaction and then starts MainActivity. A long
 * press on the about row shows the app version name in a toast.
 */
package cc.garsatec.www.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cc.garsatec.www.R;
import cc.garsatec.www.activity.AboutUsActivity;
import cc.garsatec.www.activity.BaseActivity;
import cc.garsatec.www.activity.CollectionActivity;
import cc.garsatec.www.activity.CooperationActivity;
import cc.garsatec.www.activity.LoginActivity;
import cc.garsatec.www.activity.MainActivity;
import cc.garsatec.www.activity.PersonalInfoActivity;
import cc.garsatec.www.activity.WebViewActivity;
import cc.garsatec.www.activity.WechatPublicActivity;
import cc.garsatec.www.database.model.Account;

import com.taltara.component.utility.ImageUtil;
import com.taltara.component.utility.IntentUtil;
import com.taltara.component.utility.StatusBarColorManager;
import com.taltara.component.utility.SysUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import io.realm.Realm;

public class MineFragment extends NavigationBarFragment implements View.OnClickListener, View.OnLongClickListener {

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    /**
     * Inflated once and kept for the fragment's life, so later onBindView calls hand back the same
     * tree with its listeners already attached.
     */
    private View mContentView;
    private CircleImageView mAvatarView;
    private TextView mNicknameView;
    private TextView mLoginButton;
    private View mExitButton;

    /**
     * Holds the default account found by the last loadAccount or sign-out; null means nobody is
     * signed in, and onClick branches on that.
     */
    private Account mAccount;

    @Override
    public View onBindView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views are looked up and listeners attached only on the first call; returning the cached
        // view keeps later calls from inflating a second copy.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.fragment_mine, container, false);

            mAvatarView = (CircleImageView) mContentView.findViewById(R.id.avatar);
            mNicknameView = (TextView) mContentView.findViewById(R.id.nickname);
            mLoginButton = (TextView) mContentView.findViewById(R.id.login);
            mExitButton = mContentView.findViewById(R.id.exit_button);

            mContentView.findViewById(R.id.mine_header_layout).setOnClickListener(this);
            mContentView.findViewById(R.id.mine_collection_layout).setOnClickListener(this);
            mContentView.findViewById(R.id.mine_wechat_public_layout).setOnClickListener(this);
            mContentView.findViewById(R.id.mine_official_website_layout).setOnClickListener(this);
            mContentView.findViewById(R.id.mine_about_layout).setOnClickListener(this);
            // The about row takes both click and long click: a click opens AboutUsActivity and a
            // long click runs onLongClick.
            mContentView.findViewById(R.id.mine_about_layout).setOnLongClickListener(this);
            mContentView.findViewById(R.id.mine_cooperation_layout).setOnClickListener(this);
            mExitButton.setOnClickListener(this);
        }

        return mContentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar is recoloured only while this fragment is visible, so a hidden instance
        // does not override the colour of the page on screen; onHiddenChanged recolours it when
        // the fragment is shown.
        if (isVisible()) {
            new StatusBarColorManager(getActivity()).setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.purple));
        }
        // These setters use the bar views cached by NavigationBarFragment.onCreateView, which has
        // already run by the time onResume is called.
        setTitle(R.string.mine);
        setNavigationBarBackgroundColor(ContextCompat.getColor(getActivity(), R.color.purple));
        setTitleColor(ContextCompat.getColor(getActivity(), R.color.white));
        setShowToolbarDividerHorizontal(false);
        // Refreshing on every resume picks up sign-in, profile or sign-out changes made in other
        // activities.
        loadAccount();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // A fragment switched with show/hide gets no onResume, so becoming visible is the second
        // point where the bar colour and account are refreshed.
        if (!hidden) {
            // getActivity() is null once the fragment is detached, and ContextCompat.getColor
            // needs a context.
            if (getActivity() != null) {
                new StatusBarColorManager(getActivity()).setStatusBarColor(ContextCompat.getColor(getActivity(), R.color.purple));
            }
            loadAccount();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 点击头部
            case R.id.mine_header_layout:
                // Both this row and the collection row send a signed-out user to login; the choice
                // depends on mAccount from the last refresh.
                if (mAccount != null) {
                    IntentUtil.startActivity(getContext(), PersonalInfoActivity.class);
                } else {
                    IntentUtil.startActivity(getContext(), LoginActivity.class);
                }
                break;
            // 点击我的收藏
            case R.id.mine_collection_layout:
                if (mAccount != null) {
                    IntentUtil.startActivity(getContext(), CollectionActivity.class);
                } else {
                    IntentUtil.startActivity(getContext(), LoginActivity.class);
                }
                break;
            // 点击微信公众号
            case R.id.mine_wechat_public_layout:
                IntentUtil.startActivity(getContext(), WechatPublicActivity.class);
                break;
            // 点击官方网站
            case R.id.mine_official_website_layout:
                WebViewActivity.actionWebView(getContext(), "http://www.brand.example");
                break;
            // 点击关于我们
            case R.id.mine_about_layout:
                IntentUtil.startActivity(getContext(), AboutUsActivity.class);
                break;
            // 点击合作
            case R.id.mine_cooperation_layout:
                IntentUtil.startActivity(getContext(), CooperationActivity.class);
                break;
            // 点击退出登录
            case R.id.exit_button:
                showExitHintDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 获取帐号信息
     */
    private void loadAccount() {
        Realm realm = Realm.getDefaultInstance();
        // Takes the first Account whose isDefault is true; with no match mAccount becomes null and
        // the signed-out branch below runs.
        mAccount = realm.where(Account.class).equalTo("isDefault", true).findFirst();

        // 如果帐号信息不为空，则加载帐号信息
        if (mAccount != null) {
            // 加载头像
            ImageUtil.loadImage(this, mAccount.getAvatar(), R.mipmap.default_avatar, R.mipmap.default_avatar, mAvatarView);
            // 隐藏登录按钮
            mLoginButton.setVisibility(View.GONE);
            // 显示用户昵称
            mNicknameView.setText(TextUtils.isEmpty(mAccount.getNickname()) ? mAccount.getPhone() : mAccount.getNickname());
            // The exit button is shown only while an account is loaded, so the sign-out dialog can
            // only be opened when signed in.
            mExitButton.setVisibility(View.VISIBLE);
        } else {
            // 加载默认头像
            mAvatarView.setImageResource(R.mipmap.default_avatar);
            // 显示登录按钮
            mLoginButton.setVisibility(View.VISIBLE);
            // 显示提示登录
            mNicknameView.setText("您还没有");
            mExitButton.setVisibility(View.GONE);
        }
        // Only whether an account was found is read after this, so the Realm can be closed.
        realm.close();
    }

    /**
     * 显示退出登陆状态对话框
     */
    private void showExitHintDialog() {
        // The dialog uses a custom layout; setContentView on its window replaces the whole default
        // dialog body.
        final Dialog dialog = new Dialog(getContext(), R.style.uiAlertDialog);
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.ui_alert_dialog_default, null);
        dialog.getWindow().setContentView(contentView);

        // 加载控件
        TextView messageView = (TextView) contentView.findViewById(R.id.message);
        TextView cancelButton = (TextView) contentView.findViewById(R.id.cancel_button);
        TextView okButton = (TextView) contentView.findViewById(R.id.ok_button);

        messageView.setText("退出 星途");
        cancelButton.setText("取消");
        okButton.setText("确定");

        // 点击取消
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // 点击确定
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Realm objects can only be changed inside a write transaction on their own Realm,
                // so the default account is queried again here after beginTransaction.
                Realm realm = Realm.getDefaultInstance();
                realm.beginTransaction();

                mAccount = realm.where(Account.class).equalTo("isDefault", true).findFirst();
                if (mAccount != null) {
                    // Clearing the flag is what signs the user out: the next loadAccount finds no
                    // default account and shows the login state.
                    mAccount.setDefault(false);
                }

                realm.commitTransaction();
                realm.close();

                // Starting MainActivity sends the user back to the main screen once the account is
                // cleared.
                IntentUtil.startActivity(getContext(), MainActivity.class);

                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public boolean onLongClick(View v) {
        ((BaseActivity) getActivity()).showInfoToast("当前版本: v" + SysUtil.getVersionName(getContext()));
        // Returning true consumes the long press, so no ordinary click is delivered after it.
        return true;
    }
}
