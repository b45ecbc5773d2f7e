// Stand-in for ShareSDK (cn.sharesdk), a share and sign-in service: how a Platform reports the result of
// authorize() and share().
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> result);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
