/*
 * Models one vehicle's mileage over a period. Data gives the interval total and the daily figure
 * as strings, plus one DayDetail per day.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Mileage of one vehicle for a period (mileage/carMilage). */
public class MileageDetailData {
    private boolean success;
    private Data data;

    public boolean getSuccess() { return success; }
    public Data getData() { return data; }

    public static class Data {
        private String intervalMileage;
        private String dailyMileage;
        private ArrayList<DayDetail> dayDetails;

        public String getIntervalMileage() { return intervalMileage; }
        public String getDailyMileage() { return dailyMileage; }
        public ArrayList<DayDetail> getDayDetails() { return dayDetails; }
    }

    public static class DayDetail {
        private String day;
        /**
         * dayMileage is a primitive float, so a missing value reads as 0 rather than null, unlike
         * the string totals.
         */
        private float dayMileage;

        public String getDay() { return day; }
        public float getDayMileage() { return dayMileage; }
    }
}
