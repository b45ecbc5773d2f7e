// Stand-in for ShareSDK (cn.sharesdk), a share and sign-in service: hands out the one Platform instance of
// each known platform name (null for any other name, such as the app's own "Link").
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {
    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    static {
        for (Platform platform : new Platform[]{
                new Wechat(), new WechatMoments(), new SinaWeibo(), new QQ(), new QZone()}) {
            PLATFORMS.put(platform.getName(), platform);
        }
    }

    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return PLATFORMS.get(name);
    }

    public static Platform getPlatform(Context context, String name) {
        return getPlatform(name);
    }
}
