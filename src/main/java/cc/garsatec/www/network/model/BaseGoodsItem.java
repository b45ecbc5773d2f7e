package cc.garsatec.www.network.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Fields every goods item shares. It is passed between activities as a Serializable extra. The
 * subclasses map channel_ID and their other keys themselves: Gson refuses a key declared both
 * here and in a subclass.
 */
public class BaseGoodsItem implements Serializable {

    @SerializedName("ID")
    private String id;

    private String title;

    @SerializedName("thumb_path")
    private String picture;

    private String description;

    /**
     * Kept as the string sent, so TextView.setText shows it as text.
     */
    private String price;

    @SerializedName("buy_link")
    private String buyLink;

    /**
     * "yyyy-MM-dd HH:mm:ss"; its date part is the paging cursor of the latest goods.
     */
    private String timestamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPicture() {
        return picture;
    }

    public String getDescription() {
        return description;
    }

    public String getPrice() {
        return price;
    }

    public String getBuyLink() {
        return buyLink;
    }

    public void setBuyLink(String buyLink) {
        this.buyLink = buyLink;
    }

    public String getTimestamp() {
        return timestamp;
    }
}
