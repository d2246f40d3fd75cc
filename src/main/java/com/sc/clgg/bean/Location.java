/*
 * Models the vehicle-position list reply. A success flag and a message wrap a list of Data, one
 * entry per vehicle. Each entry's coordinates and heading arrive as strings that callers must
 * parse themselves.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Latest GPS position of each vehicle of the user (locate/gps). */
public class Location {
    private boolean success;
    private String msg;
    private ArrayList<Data> data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public ArrayList<Data> getData() { return data; }

    /** st: "1" moving, "2" parked, "3" offline. Destructures as (carno, vinNo). */
    public static class Data extends JsonParcelable {
        /**
         * Android rebuilds a Data from a Parcel through this public static CREATOR, so single
         * entries can be written into a Parcel and read back.
         */
        public static final Creator<Data> CREATOR = creator(Data.class);

        private String carno;
        private String vinNo;
        private String lat;
        private String lng;
        private String dir;
        private String st;

        public String getCarno() { return carno; }
        public String getVinNo() { return vinNo; }
        public String getLat() { return lat; }
        public String getLng() { return lng; }
        public String getDir() { return dir; }
        public String getSt() { return st; }
        /**
         * Kotlin destructuring maps to these two in order, so swapping them swaps what a caller's
         * first and second variables receive.
         */
        public String component1() { return carno; }
        public String component2() { return vinNo; }
    }
}
