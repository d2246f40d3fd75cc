/*
 * Wraps the registration check reply; data is an untyped Object that callers must cast or convert.
 */
package com.sc.clgg.bean;

/** Whether a phone number is registered (sys/user/checkout). */
public class RegisterBean {
    private boolean success;
    private String msg;
    private Object data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
}
