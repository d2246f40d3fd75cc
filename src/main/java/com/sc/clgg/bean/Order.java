/*
 * Models the purchase-intention reply: an int code, then Data holding a list of OrderInfo entries
 * with id, intention number, config name, vehicle type and status text.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Purchase intentions of the user (api/intention/list); code 0 means found. */
public class Order {
    /**
     * code is primitive, so a reply without it reads 0, the same as found; check data and its list
     * for null as well.
     */
    private int code;
    private Data data;

    public int getCode() { return code; }
    public Data getData() { return data; }

    public static class Data {
        private ArrayList<OrderInfo> list;

        public ArrayList<OrderInfo> getList() { return list; }
    }

    /** intentionStatus "0".."3": to contact, to assign, to order, ordered */
    public static class OrderInfo {
        private String id;
        private String intentionNo;
        private String configName;
        private String vehicleType;
        private String intentionStatus;

        public String getId() { return id; }
        public String getIntentionNo() { return intentionNo; }
        public String getConfigName() { return configName; }
        public String getVehicleType() { return vehicleType; }
        public String getIntentionStatus() { return intentionStatus; }
    }
}
