/*
 * data is typed Object, so the post must be cast or converted by the caller.
 */
package com.sc.clgg.bean;

/** One driver-circle post (driverCircle/getSingleDetail). */
public class InteractiveDetail {
    private boolean success;
    private String msg;
    private Object data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
}
