package cc.garsatec.www.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * One goods item in a user's collection (get_like_goods).
 */
public class CollectGoods extends BaseGoodsItem {

    @SerializedName("channel_ID")
    private String channelId;

    public String getChannelId() {
        return channelId;
    }
}
