/*
 * Holds one month's expense list and its sum, both read-only.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Expenses of one month (old tally book). */
public class ExpendListBean {
    private boolean success;
    private Data data;

    public boolean getSuccess() { return success; }
    public Data getData() { return data; }

    public static class Data {
        /**
         * countPrice is its own Double, not summed from list here, and stays null when absent.
         */
        private Double countPrice;
        private ArrayList<Item> list;

        public Double getCountPrice() { return countPrice; }
        public ArrayList<Item> getList() { return list; }
    }

    public static class Item {
        private String costType;
        /**
         * price is a boxed Double and may be null; costType and costDate are plain Strings with no
         * parsing done here.
         */
        private Double price;
        private String costDate;

        public String getCostType() { return costType; }
        public Double getPrice() { return price; }
        public String getCostDate() { return costDate; }
    }
}
