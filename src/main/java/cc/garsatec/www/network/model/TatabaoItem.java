package cc.garsatec.www.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * A Tatabao day in the list, or one of that day's entries from get_today_tatabao.
 */
public class TatabaoItem {

    /**
     * The channel article id of an entry, used for likes and comments.
     */
    @SerializedName("ID")
    private int id;

    private String title;

    private String description;

    @SerializedName("thumb_path")
    private String picture;

    /**
     * "yyyy-MM-dd HH:mm:ss"; it names the day whose entries get_today_tatabao gives.
     */
    @SerializedName("publish_time")
    private String publishTime;

    /**
     * HTML body of an entry.
     */
    private String content;

    /**
     * Set by the app from is_praise_article, not read from JSON.
     */
    private transient boolean liked;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPicture() {
        return picture;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getContent() {
        return content;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
