/*
 * Holds the area list reply; data is an untyped Object that callers must cast or convert before
 * use.
 */
package com.sc.clgg.bean;

/** Area list (api/area/list). */
public class Area {
    private boolean success;
    private String msg;
    private Object data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
}
