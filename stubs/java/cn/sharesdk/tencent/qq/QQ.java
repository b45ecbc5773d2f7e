// Stand-in for ShareSDK (cn.sharesdk), a share and sign-in service: the QQ platform (see Platform).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";
}
