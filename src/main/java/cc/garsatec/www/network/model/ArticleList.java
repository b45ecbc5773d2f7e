package cc.garsatec.www.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One page of a channel's articles, with the channel's total so the list can tell when there is
 * no more.
 */
public class ArticleList {

    private int articlesNum;

    private ArrayList<Article> articles = new ArrayList<>();

    public int getArticlesNum() {
        return articlesNum;
    }

    public ArrayList<Article> getArticles() {
        return articles;
    }

    public static class Article {

        /**
         * The channel article id, used for likes and comments.
         */
        @SerializedName("ID")
        private String id;

        @SerializedName("channel_ID")
        private String channelId;

        private String title;

        private String description;

        @SerializedName("thumb_path")
        private String picture;

        /**
         * "yyyy-MM-dd HH:mm:ss"; its date part is the paging cursor.
         */
        @SerializedName("publish_time")
        private String publishTime;

        /**
         * Author's name and avatar, shown by the comic list.
         */
        private String name;

        private String logo;

        /**
         * HTML body, shown by the comic list.
         */
        private String content;

        /**
         * Set by the app from is_praise_article, not read from JSON.
         */
        private transient boolean liked;

        public String getId() {
            return id;
        }

        public String getChannelId() {
            return channelId;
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

        public String getName() {
            return name;
        }

        public String getLogo() {
            return logo;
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
}
