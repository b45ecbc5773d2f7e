/*
 * Reads the same albumTotalNum and albumArr keys as NearByList, but the annotations bind them to
 * totalNum and shopDataList, so the entries become ShopData objects.
 */
package cc.garsatec.www.network.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ShopList {
    @SerializedName("albumTotalNum")
    private String totalNum;

    @SerializedName("albumArr")
    private ArrayList<ShopData> shopDataList;

    public ArrayList<ShopData> getShopDataList() {
        return shopDataList;
    }

    public void setShopDataList(ArrayList<ShopData> shopDataList) {
        this.shopDataList = shopDataList;
    }

    public String getTotalNum() {
        return totalNum;
    }

    public void setTotalNum(String totalNum) {
        this.totalNum = totalNum;
    }
}
