// Stand-in for ShareSDK (cn.sharesdk), a share and sign-in service: the signed-in identity of one platform.
// A run or a test puts it in beforehand: put("userID", ...), put("nickname", ...), put("icon", ...),
// put("gender", "0" / "1" / ...); exportData() gives all of it as a JSON object string.
package cn.sharesdk.framework;

import org.json.JSONObject;

import java.util.HashMap;

public class PlatformDb {
    private final HashMap<String, String> data = new HashMap<>();

    PlatformDb() {
    }

    public void put(String key, String value) {
        data.put(key, value);
    }

    public String getUserId() {
        return data.get("userID");
    }

    public String getUserName() {
        return data.get("nickname");
    }

    public String getUserIcon() {
        return data.get("icon");
    }

    public String exportData() {
        return new JSONObject(data).toString();
    }
}
