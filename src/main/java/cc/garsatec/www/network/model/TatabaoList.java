package cc.garsatec.www.network.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of Tatabao days, with the total number of days.
 */
public class TatabaoList {

    private int totalNum;

    private List<TatabaoItem> tatabaoItems = new ArrayList<>();

    public int getTotalNum() {
        return totalNum;
    }

    public List<TatabaoItem> getTatabaoItems() {
        return tatabaoItems;
    }
}
