/*
 * Wraps the cancellation-progress reply; data is an untyped Object that callers must cast or
 * convert before reading.
 */
package com.sc.clgg.bean;

/** Progress of one card cancellation (icbc/etc/cancel/getProgressDetails). */
public class LogoutDetailBean {
    private boolean success;
    private String msg;
    private Object data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
}
