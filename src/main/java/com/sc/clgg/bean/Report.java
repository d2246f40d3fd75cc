/*
 * Holds a date string and that day's mileage as a primitive double, which reads 0 when unset.
 */
package com.sc.clgg.bean;

/** One day of a monthly vehicle report. */
public class Report {
    private String date;
    private double workingmileage;

    public String getDate() { return date; }
    public double getWorkingmileage() { return workingmileage; }
}
