/*
 * Models a dealer lookup: success, a list of warehouse entries exposing only an address, and truck
 * types as plain strings. Either list is null until filled.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Warehouses and truck types of a dealer (clgg/getRepertoryInfoByAgencyCode). */
public class RepertoryInfoBean {
    private boolean success;
    private ArrayList<AddressInfoBean> repertoryInfo;
    private ArrayList<String> truckInfos;

    public boolean getSuccess() { return success; }
    public ArrayList<AddressInfoBean> getRepertoryInfo() { return repertoryInfo; }
    public ArrayList<String> getTruckInfos() { return truckInfos; }

    public static class AddressInfoBean {
        private String address;

        public String getAddress() { return address; }
    }
}
