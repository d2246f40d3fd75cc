/*
 * Holds the tracking reply: an int code, which is 0 in a new instance, and a message.
 */
package com.sc.clgg.bean;

/** Reply of buriedpoint/save. */
public class Bury {
    private int code;
    private String msg;

    public int getCode() { return code; }
    public String getMsg() { return msg; }
}
