/*
 * Holds a goods list response read from goodsNum and goodsArrNew. Unlike in LatestGoods, the count
 * is an int here, so it is 0 when the key is missing.
 */
package cc.garsatec.www.network.model;

import java.util.ArrayList;

public class XiuchangList {

    private int goodsNum;
    private ArrayList<XiuchangListItem> goodsArrNew;

    public ArrayList<XiuchangListItem> getGoodsArrNew() {
        return goodsArrNew;
    }

    public void setGoodsArrNew(ArrayList<XiuchangListItem> goodsArrNew) {
        this.goodsArrNew = goodsArrNew;
    }

    public int getGoodsNum() {
        return goodsNum;
    }

    public void setGoodsNum(int goodsNum) {
        this.goodsNum = goodsNum;
    }
}
