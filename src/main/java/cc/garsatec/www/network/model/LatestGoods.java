/*
 * Holds a latest-goods response: a count kept as a String and the LatestGoodsItem list, read from
 * the keys goodsNum and goodsArr.
 */
package cc.garsatec.www.network.model;

import java.util.ArrayList;

public class LatestGoods {
    private String goodsNum;
    private ArrayList<LatestGoodsItem> goodsArr;

    public ArrayList<LatestGoodsItem> getGoodsArr() {
        return goodsArr;
    }

    public void setGoodsArr(ArrayList<LatestGoodsItem> goodsArr) {
        this.goodsArr = goodsArr;
    }

    public String getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(String goodsNum) {
        this.goodsNum = goodsNum;
    }
}
