package com.sc.clgg.bean;

/** GPS detail of one vehicle (locate/getGpsDetail). */
public class LocationDetail {
    private boolean success;
    private String msg;
    private Object data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
}
