package cc.garsatec.www.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * The latest version on the server and what changed in it.
 */
public class UpdateInfo {

    /**
     * Compared with the app's versionCode.
     */
    private int version;

    @SerializedName("modify_reason")
    private String modifyReason;

    public int getVersion() {
        return version;
    }

    public String getModifyReason() {
        return modifyReason;
    }
}
