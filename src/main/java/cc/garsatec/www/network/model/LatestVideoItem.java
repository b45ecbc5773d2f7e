package cc.garsatec.www.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A video. A day's row is its main video, and todayList holds the day's three other videos (the
 * same type, with an empty todayList).
 */
public class LatestVideoItem {

    @SerializedName("ID")
    private String id;

    private String title;

    @SerializedName("thumb_path")
    private String picture;

    /**
     * "yyyy-MM-dd HH:mm:ss"; its date part is the paging cursor.
     */
    @SerializedName("publish_time")
    private String publishTime;

    /**
     * A string, so TextView.setText shows it as text.
     */
    @SerializedName("read_num")
    private String readNum;

    private ArrayList<LatestVideoItem> todayList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPicture() {
        return picture;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public String getReadNum() {
        return readNum;
    }

    public ArrayList<LatestVideoItem> getTodayList() {
        return todayList;
    }
}
