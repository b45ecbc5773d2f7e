/*
 * Adds a channel id and a favourite count, both kept as Strings and read from the keys channel_ID
 * and favorite_num, to the fields inherited from BaseGoodsItem.
 */
package cc.garsatec.www.network.model;

import com.google.gson.annotations.SerializedName;

public class LatestGoodsItem extends BaseGoodsItem {

    @SerializedName("channel_ID")
    private String channelId;


    @SerializedName("favorite_num")
    private String favoriteNum;

    public String getFavoriteNum() {
        return favoriteNum;
    }

    public void setFavoriteNum(String favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

}
