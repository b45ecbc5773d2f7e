/*
 * Gson data holders for one album: album-level text fields and an id, plus a list of
 * GoodsThumbBean entries that each carry a thumbnail path, a large picture link, a goods link and
 * an id. Gson fills the annotated fields from the snake_case or upper-case keys in their
 * annotations, and the unannotated fields from keys equal to the field names. Any key absent from
 * the JSON leaves a String or list null and an int at 0. GoodSttufAlbumList holds a list of these
 * items.
 */
package cc.garsatec.www.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GoodSttufAlbumItem {

    @SerializedName("album_thumb_path")
    private String albumThumbPath;

    @SerializedName("album_index_thumb_path")
    private String albumIndexThumbPath;

    @SerializedName("album_publish_time")
    private String albumPublishTime;

    @SerializedName("album_desc")
    private String albumDesc;

    /**
     * Read from the upper-case key "ID"; stays 0 when the key is missing.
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

    private List<GoodsThumbBean> goodsThumb;

    public List<GoodsThumbBean> getGoodsThumb() {
        return goodsThumb;
    }

    public void setGoodsThumb(List<GoodsThumbBean> goodsThumb) {
        this.goodsThumb = goodsThumb;
    }

    /**
     * Not annotated either, so it is read from a "srollX" key if one is present, and is otherwise
     * 0 until setSrollX is called.
     */
    private int srollX;
    public int getSrollX() {
        return srollX;
    }

    public void setSrollX(int srollX) {
        this.srollX = srollX;
    }

    /**
     * Static nested class, so Gson can create each list entry without an enclosing album item.
     */
    public static class GoodsThumbBean {

        @SerializedName("thumb_path")
        private String thumbPath;

        @SerializedName("big_pic_href")
        private String bigPicHref;

        /**
         * The JSON key is "album_goods_anchor"; the field name differs from it.
         */
        @SerializedName("album_goods_anchor")
        private String goodsLink;


        public String getThumbPath() {
            return thumbPath;
        }

        public void setThumbPath(String thumbPath) {
            this.thumbPath = thumbPath;
        }

        public String getBigPicHref() {
            return bigPicHref;
        }

        public void setBigPicHref(String bigPicHref) {
            this.bigPicHref = bigPicHref;
        }

        public String getGoodsLink() {
            return goodsLink;
        }

        public void setGoodsLink(String goodsLink) {
            this.goodsLink = goodsLink;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        /**
         * Uses the same upper-case "ID" key as the album's own id, but holds a separate value for
         * each thumbnail entry.
         */
        @SerializedName("ID")
        private int id;
    }

}
