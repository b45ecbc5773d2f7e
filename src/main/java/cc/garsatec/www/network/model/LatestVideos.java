package cc.garsatec.www.network.model;

import java.util.ArrayList;

/**
 * One page of latest-video days, with the total number of days.
 */
public class LatestVideos {

    private int totalNum;

    private ArrayList<LatestVideoItem> articleArr = new ArrayList<>();

    public int getTotalNum() {
        return totalNum;
    }

    public ArrayList<LatestVideoItem> getArticleArr() {
        return articleArr;
    }
}
