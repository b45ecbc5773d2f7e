/*
 * Builds share parameters from the caller's share type, title, text and image URL, then passes
 * them to the WeChat platform object obtained from ShareSDK, with the caller's listener receiving
 * the outcome.
 */
package cn.sharesdk;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

/**
 * 分享SDK的使用类
 */
public class ShareUtil {

    /**
     * 分享内容到微信
     *
     * @param shareType
     *         分享类型
     * @param title
     *         标题
     * @param text
     *         文本
     * @param imageUrl
     *         图片url
     * @param platformActionListener
     *         分享结果回调
     */
    public static void shareToWeixin(int shareType, String title, String text, String imageUrl,
                                     PlatformActionListener platformActionListener) {
        Platform.ShareParams sp = new Platform.ShareParams();
        sp.setShareType(shareType);
        sp.setTitle(title);
        sp.setText(text);
        sp.setImageUrl(imageUrl);

        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        // The listener is attached before share is called so that the result of this share reaches
        // the caller's callback.
        wechat.setPlatformActionListener(platformActionListener);
        // 执行分享
        wechat.share(sp);
    }
}
