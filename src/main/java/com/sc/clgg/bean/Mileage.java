/*
 * Wraps the mileage-report reply; data is an untyped Object that callers must cast or convert.
 */
package com.sc.clgg.bean;

/** Daily or weekly mileage report (vehicle/report/milageReport). */
public class Mileage {
    private boolean success;
    private String msg;
    private Object data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
}
