/*
 * One nearby album entry. Its first six fields use the same JSON keys as the album fields of
 * GoodSttufAlbumItem, so the same album object can be read into either class. This class has no
 * goods thumbnail list and adds a timestamp.
 */
package cc.garsatec.www.network.model;

import com.google.gson.annotations.SerializedName;

public class NearByListItem  {
    @SerializedName("album_thumb_path")
    private String albumThumbPath;

    @SerializedName("album_index_thumb_path")
    private String albumIndexThumbPath;

    @SerializedName("album_publish_time")
    private String albumPublishTime;

    @SerializedName("album_desc")
    private String albumDesc;

    /**
     * Numeric id read from the key "ID"; it is 0 when the key is absent.
     */
    @SerializedName("ID")
    private int id;

    @SerializedName("album_title")
    private String albumTitle;

    public String getAlbumThumbPath() {
        return albumThumbPath;
    }

    public void setAlbumThumbPath(String albumThumbPath) {
        this.albumThumbPath = albumThumbPath;
    }

    public String getAlbumIndexThumbPath() {
        return albumIndexThumbPath;
    }

    public void setAlbumIndexThumbPath(String albumIndexThumbPath) {
        this.albumIndexThumbPath = albumIndexThumbPath;
    }

    public String getAlbumPublishTime() {
        return albumPublishTime;
    }

    public void setAlbumPublishTime(String albumPublishTime) {
        this.albumPublishTime = albumPublishTime;
    }

    public String getAlbumDesc() {
        return albumDesc;
    }

    public void setAlbumDesc(String albumDesc) {
        this.albumDesc = albumDesc;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getAlbumTitle() {
        return albumTitle;
    }

    public void setAlbumTitle(String albumTitle) {
        this.albumTitle = albumTitle;
    }

    /**
     * Unannotated, so Gson reads it from a "timestamp" key. It is kept as a String and nothing
     * here parses it, so any format checks are left to the caller.
     */
    private String timestamp;

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }
}
