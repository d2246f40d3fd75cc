/*
 * Read-only reply carrying the phone number for a one-click login token, plus success flag and
 * message.
 */
package com.sc.clgg.bean;

/** Phone number behind a one-click login token (sys/user/oneClickLogin/getPhone). */
public class JVerLoginPhone {
    private boolean success;
    private String msg;
    private String phone;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public String getPhone() { return phone; }
}
