// Stand-in for ShareSDK (cn.sharesdk), a share and sign-in service: the Wechat platform (see Platform).
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {
    public static final String NAME = "Wechat";
}
