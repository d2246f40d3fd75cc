/*
 * Version reply with success, msg and a data Object left for the caller to convert.
 */
package com.sc.clgg.bean;

/** Latest app version. */
public class VersionInfoBean {
    private boolean success;
    private String msg;
    private Object data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
}
