/*
 * Models one page of recommended goods: Data holds HotBean entries with id, name, picture, type
 * and a min and max price, all as strings.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** One page of recommended goods (web/vehicle/recom); type "1" vehicle (price in yuan, shown in 10k), "2" other. */
public class Recommend {
    private boolean success;
    private Data data;

    public boolean getSuccess() { return success; }
    public Data getData() { return data; }

    public static class Data {
        private ArrayList<HotBean> list;

        public ArrayList<HotBean> getList() { return list; }

        public static class HotBean {
            private String goodsId;
            private String goodsName;
            private String picture;
            private String type;
            /**
             * Prices are text. For a vehicle, minPrice "350000" yuan shows as 35 after parsing and
             * dividing by 10000, and non-numeric text fails to parse.
             */
            private String minPrice;
            private String maxPrice;

            public String getGoodsId() { return goodsId; }
            public String getGoodsName() { return goodsName; }
            public String getPicture() { return picture; }
            public String getType() { return type; }
            public String getMinPrice() { return minPrice; }
            public String getMaxPrice() { return maxPrice; }
        }
    }
}
