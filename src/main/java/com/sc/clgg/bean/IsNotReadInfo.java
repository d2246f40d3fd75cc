/*
 * data is a primitive boolean, so a missing value reads false, the same as "nothing unread".
 */
package com.sc.clgg.bean;

/** Whether the user has unread driver-circle info (driverCircle/isNotReadInfo). */
public class IsNotReadInfo {
    private boolean success;
    private String msg;
    private boolean data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public boolean getData() { return data; }
}
