package cc.garsatec.www.network.model;

import com.google.gson.annotations.SerializedName;

/**
 * One comment on an article, from get_article_comments.
 */
public class Comment {

    private String nickname;

    @SerializedName("headimgurl")
    private String avatar;

    private String content;

    /**
     * "yyyy-MM-dd HH:mm:ss", shown as sent.
     */
    private String time;

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getContent() {
        return content;
    }

    public String getTime() {
        return time;
    }
}
