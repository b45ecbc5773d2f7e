package cc.garsatec.www.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A shop of shop_album_list, with the same album keys as GoodSttufAlbumItem and some goods of the
 * shop.
 */
public class ShopData {

    @SerializedName("album_title")
    private String title;

    @SerializedName("album_desc")
    private String description;

    @SerializedName("album_thumb_path")
    private String picture;

    /**
     * "yyyy-MM-dd HH:mm:ss"; its date part is the paging cursor.
     */
    private String timestamp;

    @SerializedName("goodsThumb")
    private List<ItemData> itemData = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPicture() {
        return picture;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public List<ItemData> getItemData() {
        return itemData;
    }

    /**
     * One goods thumbnail of the shop and the page it opens (a URL with a query).
     */
    public static class ItemData {

        @SerializedName("thumb_path")
        private String picture;

        @SerializedName("album_goods_anchor")
        private String link;

        public String getPicture() {
            return picture;
        }

        public String getLink() {
            return link;
        }
    }
}
