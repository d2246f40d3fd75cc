/*
 * The unread count is a plain int in data, so a reply without data reads as 0 unread.
 */
package com.sc.clgg.bean;

/** Number of unread messages (api/jumpMsg/countClientUnreadMsg). */
public class UnRedNum {
    private boolean success;
    private String msg;
    private int data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public int getData() { return data; }
}
