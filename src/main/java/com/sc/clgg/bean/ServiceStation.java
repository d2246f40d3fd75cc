/*
 * Models the service-station reply. A success flag and a message wrap a list of Station entries,
 * each with a name, address and phone string.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Service stations (api/serviceStation/list). */
public class ServiceStation {
    private boolean success;
    private String msg;
    private ArrayList<Station> data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public ArrayList<Station> getData() { return data; }

    /**
     * This Station is its own nested class, distinct from the other Station classes in this
     * package.
     */
    public static class Station {
        private String name;
        private String address;
        private String phone;

        public String getName() { return name; }
        public String getAddress() { return address; }
        public String getPhone() { return phone; }
    }
}
