/*
 * Wraps the unread driver-circle reply; data is an untyped Object that callers must cast or
 * convert.
 */
package com.sc.clgg.bean;

/** Unread driver-circle info (driverCircle/noReadInfo). */
public class NoReadInfo {
    private boolean success;
    private String msg;
    private Object data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
}
