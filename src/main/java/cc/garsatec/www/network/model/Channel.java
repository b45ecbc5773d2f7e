package cc.garsatec.www.network.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A navigation channel (tab) of a category, from get_channels. Serializable because it is put in
 * fragment arguments.
 */
public class Channel implements Serializable {

    @SerializedName("ID")
    private String id;

    @SerializedName("channel_name")
    private String channelName;

    public String getId() {
        return id;
    }

    public String getChannelName() {
        return channelName;
    }
}
