/*
 * Models the monthly fleet mileage reply. Data gives fleet totals and averages as strings, a
 * per-day mileage map and one CarMileages entry per vehicle with its own total.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;
import java.util.Map;

/** Mileage report of all vehicles for a month (mileage/milageReport). */
public class MileageData {
    /**
     * There is no msg field here, so a failed reply exposes only success, which reads false when
     * unset.
     */
    private boolean success;
    private Data data;

    public boolean getSuccess() { return success; }
    public Data getData() { return data; }

    public static class Data {
        private String allMileage;
        private String avgDayMileage;
        private String avgCarMileage;
        /** day (yyyy-MM-dd) to the mileage of that day, in day order */
        private Map<String, Float> dayMileages;
        private ArrayList<CarMileages> carMileages;

        public String getAllMileage() { return allMileage; }
        public String getAvgDayMileage() { return avgDayMileage; }
        public String getAvgCarMileage() { return avgCarMileage; }
        /**
         * The values are boxed Float, so a day with no value yields null and unboxing it throws.
         */
        public Map<String, Float> getDayMileages() { return dayMileages; }
        public ArrayList<CarMileages> getCarMileages() { return carMileages; }
    }

    public static class CarMileages {
        private String vin;
        private String vinNo;
        private String allMileage;

        public String getVin() { return vin; }
        public String getVinNo() { return vinNo; }
        public String getAllMileage() { return allMileage; }
    }
}
