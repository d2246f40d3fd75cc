/*
 * Holds the banner reply; data is an untyped Object that callers must convert before use.
 */
package com.sc.clgg.bean;

/** Home banner data. */
public class Banner {
    private boolean success;
    private String msg;
    private Object data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
}
