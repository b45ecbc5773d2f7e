// Stand-in for ShareSDK (cn.sharesdk), a share and sign-in service: the hook for customising the sign-in
// page. The stand-in shows no sign-in page, so the hooks do nothing.
package cn.sharesdk.framework.authorize;

public class AuthorizeAdapter {
    public void onCreate() {
    }

    public void hideShareSDKLogo() {
    }
}
