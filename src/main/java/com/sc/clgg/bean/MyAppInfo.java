package com.sc.clgg.bean;

/** App version info (sys/version/getInfo). */
public class MyAppInfo {
    private boolean success;
    private String msg;
    private Object data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
}
