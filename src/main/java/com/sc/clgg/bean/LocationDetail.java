/*
 * Models the single-vehicle GPS detail reply. A success flag and a message wrap one Data holding
 * the latest fix, and all of its values, including speed and time, are strings.
 */
package com.sc.clgg.bean;

/** GPS detail of one vehicle (locate/getGpsDetail). */
public class LocationDetail {
    private boolean success;
    private String msg;
    /**
     * data is null until filled, so check getSuccess and then null before reading any of its
     * fields.
     */
    private Data data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Data getData() { return data; }

    /** The vehicle's last fix: position, address, speed (km/h), time, state as in Location.Data. */
    public static class Data {
        private String carno;
        private String vinNo;
        private String lat;
        private String lng;
        private String address;
        /**
         * speed is text, so parse it before comparing; a null or empty value makes the parse fail.
         */
        private String speed;
        private String time;
        private String st;

        public String getCarno() { return carno; }
        public String getVinNo() { return vinNo; }
        public String getLat() { return lat; }
        public String getLng() { return lng; }
        public String getAddress() { return address; }
        public String getSpeed() { return speed; }
        public String getTime() { return time; }
        public String getSt() { return st; }
    }
}
