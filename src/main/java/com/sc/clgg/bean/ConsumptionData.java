/*
 * Holds the fleet fuel report: totals for all vehicles, one DayOil per day and one Oil per
 * vehicle. Data, DayOil and Oil are read-only, so callers only read what was parsed.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Fuel report of all vehicles for a period (mileage/oilsteams). */
public class ConsumptionData {
    private boolean success;
    private Data data;

    public boolean getSuccess() { return success; }
    public Data getData() { return data; }

    public static class Data {
        /**
         * Boxed Doubles: an absent value stays null, and unboxing it into a double throws
         * NullPointerException.
         */
        private Double allOil;
        private Double fuelConsumption;
        private ArrayList<DayOil> dayOil;
        private ArrayList<Oil> everyCarOil;

        public Double getAllOil() { return allOil; }
        public Double getFuelConsumption() { return fuelConsumption; }
        public ArrayList<DayOil> getDayOil() { return dayOil; }
        public ArrayList<Oil> getEveryCarOil() { return everyCarOil; }
    }

    /**
     * One point of the daily series; the day string follows the pattern written on its field.
     */
    public static class DayOil {
        /** yyyy-MM-dd */
        private String day;
        /**
         * Primitive double, so a missing day value reads 0.0, unlike the boxed totals, which read
         * null.
         */
        private double oil;

        public String getDay() { return day; }
        public double getOil() { return oil; }
    }

    public static class Oil {
        private String carNo;
        private String vin;
        /**
         * oil is a number but fuelConsumptionOil is a String, so it has to be parsed before any
         * arithmetic.
         */
        private Double oil;
        private String fuelConsumptionOil;

        public String getCarNo() { return carNo; }
        public String getVin() { return vin; }
        public Double getOil() { return oil; }
        public String getFuelConsumptionOil() { return fuelConsumptionOil; }
    }
}
