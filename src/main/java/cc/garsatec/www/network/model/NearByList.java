/*
 * Holds a nearby-album response with the same two keys as GoodSttufAlbumList, albumTotalNum and
 * albumArr, but deserialises the entries as NearByListItem objects in an ArrayList.
 */
package cc.garsatec.www.network.model;

import java.util.ArrayList;

public class NearByList  {
    private String albumTotalNum;
    private ArrayList<NearByListItem> albumArr;

    public ArrayList<NearByListItem> getAlbumArr() {
        return albumArr;
    }

    public void setAlbumArr(ArrayList<NearByListItem> albumArr) {
        this.albumArr = albumArr;
    }

    public String getAlbumTotalNum() {
        return albumTotalNum;
    }

    public void setAlbumTotalNum(String albumTotalNum) {
        this.albumTotalNum = albumTotalNum;
    }
}
