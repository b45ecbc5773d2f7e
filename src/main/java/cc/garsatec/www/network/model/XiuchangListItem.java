/*
 * One goods entry that extends BaseGoodsItem with ids, counters and recommendation data, each read
 * by Gson from the snake_case key in its annotation. The counts are split across types: the edit
 * and click counts are ints, while the favourite and share counts are Strings, so callers that do
 * arithmetic on the latter must parse them first. Missing keys leave the Strings null and the ints
 * at 0.
 */
package cc.garsatec.www.network.model;

import com.google.gson.annotations.SerializedName;

public class XiuchangListItem extends BaseGoodsItem {

    /**
     * Kept as a String, unlike the int ids of the album classes.
     */
    @SerializedName("goods_ID")
    private String goodsId;

    @SerializedName("channel_ID")
    private String channelId;

    /**
     * A second channel id, read from channel_ID_bak; it is stored and set separately from
     * channelId.
     */
    @SerializedName("channel_ID_bak")
    private String channelIdBak;

    @SerializedName("child_ID")
    private String childId;


    @SerializedName("edit_num")
    private int editNum;

    @SerializedName("click_num")
    private int clickNum;

    /**
     * Unannotated, so it is read from a key named status; neither its getter nor its setter checks
     * the value.
     */
    private int status;
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @SerializedName("recommend_reason")
    private String recommendReason;

    /**
     * An int read from is_recommend; no code here restricts it to particular values.
     */
    @SerializedName("is_recommend")
    private int isRecommend;

    @SerializedName("favorite_num")
    private String favoriteNum;

    @SerializedName("share_num")
    private String shareNum;
    /**
     * Read from index_thumb_path, a different key from every thumbnail field in the album classes.
     */
    @SerializedName("index_thumb_path")
    private String indexThumbPath;

    public String getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(String goodsId) {
        this.goodsId = goodsId;
    }


    public String getChannelIdBak() {
        return channelIdBak;
    }

    public void setChannelIdBak(String channelIdBak) {
        this.channelIdBak = channelIdBak;
    }
    public int getClickNum() {
        return clickNum;
    }

    public void setClickNum(int clickNum) {
        this.clickNum = clickNum;
    }

    public String getRecommendReason() {
        return recommendReason;
    }

    public void setRecommendReason(String recommendReason) {
        this.recommendReason = recommendReason;
    }

    public int getEditNum() {
        return editNum;
    }

    public void setEditNum(int editNum) {
        this.editNum = editNum;
    }

    public String getChildId() {
        return childId;
    }

    public void setChildId(String childId) {
        this.childId = childId;
    }

    public int getIsRecommend() {
        return isRecommend;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public String getIndexThumbPath() {
        return indexThumbPath;
    }

    public void setIndexThumbPath(String indexThumbPath) {
        this.indexThumbPath = indexThumbPath;
    }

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

    public String getShareNum() {
        return shareNum;
    }

    public void setShareNum(String shareNum) {
        this.shareNum = shareNum;
    }
}
