package com.sc.clgg.bean;

/** Fault codes of a vehicle (locate/faultdiagnose). */
public class Fault {
    private boolean success;
    private String msg;
    private Object data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
}
