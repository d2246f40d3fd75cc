/*
 * A single card record; time, money and station all stay strings as received, so sorting or
 * summing needs parsing.
 */
package com.sc.clgg.bean;

/** One toll or deposit record of an ETC card. */
public class TrafficDetail {
    private String time;
    private String money;
    private String station;

    public String getTime() { return time; }
    public String getMoney() { return money; }
    public String getStation() { return station; }
}
