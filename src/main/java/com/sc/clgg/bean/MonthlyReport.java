/*
 * Models one vehicle's month: total mileage, running time, average idle share and per-day Report
 * rows. totalMileage is a boxed Double that may be null.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Monthly report of one vehicle (old vehicle manager). */
public class MonthlyReport {
    private Double totalMileage;
    private String totalRunningTime;
    private String averageIdlePercentage;
    private ArrayList<Report> list;

    public Double getTotalMileage() { return totalMileage; }
    public String getTotalRunningTime() { return totalRunningTime; }
    public String getAverageIdlePercentage() { return averageIdlePercentage; }
    public ArrayList<Report> getList() { return list; }
}
