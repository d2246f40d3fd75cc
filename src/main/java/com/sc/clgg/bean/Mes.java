/*
 * Wraps the vehicle-data reply; data is an untyped Object that callers must cast or convert.
 */
package com.sc.clgg.bean;

/** Vehicle data (mes/v1/vehicle). */
public class Mes {
    private boolean success;
    private String msg;
    private Object data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
}
