/*
 * Reply listing the user's vehicles, each with a plate number and a VIN. The getter returns the
 * held ArrayList itself, so callers share it, and it is null when the reply has none.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** The user's vehicles (api/vehicleInfo/list). */
public class Vehicle {
    private boolean success;
    private String msg;
    private ArrayList<Bean> vehicleInfoList;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public ArrayList<Bean> getVehicleInfoList() { return vehicleInfoList; }

    public static class Bean {
        private String carNumber;
        private String vinNumber;

        public String getCarNumber() { return carNumber; }
        public String getVinNumber() { return vinNumber; }
    }
}
