/*
 * Holds one page of EtcOrderItem entries with paging counters, as public fields and getters.
 */
package com.wt.sl.sdkep.net.res.order;

import java.util.List;

/**
 * 订单列表-返回信息
 */
public class EtcOrderRes {

    /**
     * Primitive int, so unset counters read 0 instead of null.
     */
    public int current;
    public String currentDate;
    public int pages;
    public int size;
    public int total;
    public List<EtcOrderItem> record;

    public int getCurrent() {
        return current;
    }

    public String getCurrentDate() {
        return currentDate;
    }

    public int getPages() {
        return pages;
    }

    /**
     * Returns the stored list itself, not a copy, or null when unset.
     */
    public List<EtcOrderItem> getRecord() {
        return record;
    }

    public int getSize() {
        return size;
    }

    public int getTotal() {
        return total;
    }
}
