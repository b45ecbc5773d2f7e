/*
 * Wraps an album list response: the total count, kept as a String, and the albums in albumArr,
 * both read by Gson from keys that match the field names.
 */
package cc.garsatec.www.network.model;

import java.util.List;

public class GoodSttufAlbumList {
    private String albumTotalNum;
    private List<GoodSttufAlbumItem> albumArr;

    public String getAlbumTotalNum() {
        return albumTotalNum;
    }

    public void setAlbumTotalNum(String albumTotalNum) {
        this.albumTotalNum = albumTotalNum;
    }

    public List<GoodSttufAlbumItem> getAlbumArr() {
        return albumArr;
    }

    public void setAlbumArr(List<GoodSttufAlbumItem> albumArr) {
        this.albumArr = albumArr;
    }
}
