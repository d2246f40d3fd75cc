/*
 * Carries success and status as two separate flags. number is an Integer, so besides 0 it can be
 * null when the reply has no value, and unboxing it then throws.
 */
package com.sc.clgg.bean;

/** Reply of the account endpoints (codes, password, invitation code); number 0 means not found. */
public class StatusBean {
    private boolean success;
    private boolean status;
    private String msg;
    private Integer number;

    public boolean getSuccess() { return success; }
    public boolean getStatus() { return status; }
    public String getMsg() { return msg; }
    public Integer getNumber() { return number; }
}
