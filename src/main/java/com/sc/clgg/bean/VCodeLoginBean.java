/*
 * Reply of the one-click login; data is a plain Object the caller must convert before use.
 */
package com.sc.clgg.bean;

/** One-click login result (sys/user/oneClickLogin). */
public class VCodeLoginBean {
    private boolean success;
    private String msg;
    private Object data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
}
