/*
 * Gson fills these fields from the home tile JSON. There are no setters, so values come only from
 * parsing.
 */
package cc.garsatec.www.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A home page tile. The server sends the tiles grouped by category.
 */
public class IndexItem {

    /**
     * Gson reads the SerializedName keys, not the field names.
     */
    @SerializedName("category_ID")
    private String categoryId;

    @SerializedName("channel_ID")
    private String channelId;

    private String title;

    @SerializedName("thumb_path")
    private String picture;

    public String getCategoryId() {
        return categoryId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }
}
