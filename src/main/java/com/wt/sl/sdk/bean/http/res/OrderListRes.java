/*
 * Holds one page of an order list, with the page number, the list and a date string. The fields
 * are public, so they can be read through the getters or set directly.
 */
package com.wt.sl.sdk.bean.http.res;

import com.wt.sl.sdk.bean.order.HandleOrdersModel;

import java.util.ArrayList;

/**
 * rspData of message 8001: one page of orders and the server's date.
 */
public class OrderListRes {
    public String currentDate;
    public int currentPage;
    public ArrayList<HandleOrdersModel> resultList;

    public String getCurrentDate() {
        return currentDate;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public ArrayList<HandleOrdersModel> getResultList() {
        return resultList;
    }
}
