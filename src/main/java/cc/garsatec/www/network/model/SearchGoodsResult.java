package cc.garsatec.www.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * One goods item found by search_goods.
 */
public class SearchGoodsResult extends BaseGoodsItem {

    @SerializedName("channel_ID")
    private String channelId;

    public String getChannelId() {
        return channelId;
    }
}
