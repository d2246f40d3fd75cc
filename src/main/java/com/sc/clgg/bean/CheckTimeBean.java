/*
 * Reply to the exchange-time check: success flag, a status string and the message a caller may
 * show through DialogEvent.
 */
package com.sc.clgg.bean;

/** Whether an exchange order may still be processed (icbc/etc/after/getHkHqLimit). */
public class CheckTimeBean {
    private boolean success;
    private String status;
    private String msg;

    public boolean getSuccess() { return success; }
    public String getStatus() { return status; }
    public String getMsg() { return msg; }
}
