/*
 * Customizes the ShareSDK authorization screen, removing its logo only after the base adapter's
 * own onCreate has run.
 */
package cn.sharesdk;

import cn.sharesdk.framework.authorize.AuthorizeAdapter;

/**
 * 授权界面适配器，隐藏ShareSDK标志
 */
public class ShareAdapter extends AuthorizeAdapter {

    @Override
    public void onCreate() {
        super.onCreate();
        hideShareSDKLogo();
    }

}
