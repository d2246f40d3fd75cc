/*
 * Holds one vehicle's fuel report for a period: totals plus a list of per-day details, all
 * read-only.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Fuel report of one vehicle for a period (mileage/singleOilsteams). */
public class ConsumptionDetailData {
    private boolean success;
    private Data data;

    public boolean getSuccess() { return success; }
    public Data getData() { return data; }

    public static class Data {
        /**
         * Boxed Doubles that stay null when absent; unboxing them without a check throws
         * NullPointerException.
         */
        private Double totalFuel;
        private Double hundredFuel;
        private ArrayList<DayDetails> dayDetails;

        public Double getTotalFuel() { return totalFuel; }
        public Double getHundredFuel() { return hundredFuel; }
        public ArrayList<DayDetails> getDayDetails() { return dayDetails; }
    }

    public static class DayDetails {
        private String day;
        private double oil;
        /**
         * oilM100 is a String next to the numeric oil, so it must be parsed before any maths and
         * may not be a number at all.
         */
        private String oilM100;

        public String getDay() { return day; }
        public double getOil() { return oil; }
        public String getOilM100() { return oilM100; }
    }
}
