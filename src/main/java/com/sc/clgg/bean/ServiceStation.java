package com.sc.clgg.bean;

/** Service stations (api/serviceStation/list). */
public class ServiceStation {
    private boolean success;
    private String msg;
    private Object data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
}
