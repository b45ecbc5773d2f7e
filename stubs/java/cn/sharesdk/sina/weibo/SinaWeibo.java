// Stand-in for ShareSDK (cn.sharesdk), a share and sign-in service: the SinaWeibo platform (see Platform).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";
}
