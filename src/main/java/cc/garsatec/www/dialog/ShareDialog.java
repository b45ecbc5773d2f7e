/*
 * Builds a bottom-anchored, full-width sheet of six share buttons. Each tap is turned into one
 * target name and forwarded with the params and link held since construction, and then the sheet
 * closes. The same params and link go out whichever button is chosen, because nothing changes them
 * between construction and the tap.
 */
package cc.garsatec.www.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cc.garsatec.www.R;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

/**
 * Share sheet at the bottom of the screen. It does not share anything itself: the chosen target is
 * handed to the listener, as a ShareSDK platform name or "Link" (copy the link), together with the
 * params and link it was built with.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Sent as platformName for the copy-link button, so listeners must tell it apart from the
     * ShareSDK NAME constants by this exact text.
     */
    private static final String LINK = "Link";

    private Platform.ShareParams mShareParams;
    private String mLink;
    private OnShareListener mOnShareListener;

    public ShareDialog(Context context, Platform.ShareParams shareParams, String link, OnShareListener listener) {
        super(context);
        mShareParams = shareParams;
        mLink = link;
        mOnShareListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);

        // The window is null-checked. When there is one, the sheet sits at the bottom and spans
        // the full width while its height follows the layout.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_wechat_moments).setOnClickListener(this);
        findViewById(R.id.share_weibo).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);
        findViewById(R.id.share_qzone).setOnClickListener(this);
        findViewById(R.id.share_link).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String platformName;
        // Maps the tapped id to a name. An id outside the six returns early, so the dialog stays
        // open and the listener is not called.
        switch (v.getId()) {
            case R.id.share_wechat:
                platformName = Wechat.NAME;
                break;
            case R.id.share_wechat_moments:
                platformName = WechatMoments.NAME;
                break;
            case R.id.share_weibo:
                platformName = SinaWeibo.NAME;
                break;
            case R.id.share_qq:
                platformName = QQ.NAME;
                break;
            case R.id.share_qzone:
                platformName = QZone.NAME;
                break;
            case R.id.share_link:
                platformName = LINK;
                break;
            default:
                return;
        }

        // A null listener is allowed, and the tap then only closes the dialog.
        if (mOnShareListener != null) {
            mOnShareListener.onShare(platformName, mShareParams, mLink);
        }
        // Runs after every recognised tap, whether or not a listener is set.
        dismiss();
    }

    public interface OnShareListener {
        /**
         * @param platformName a ShareSDK platform NAME, or "Link" to copy the link
         */
        void onShare(String platformName, Platform.ShareParams shareParams, String link);
    }
}
