/*
 * Holds success and a message string; the primitive success reads false when the reply lacks it.
 */
package com.sc.clgg.bean;

/** Reply of filing a work order. */
public class OrderInfoModel {
    private boolean success;
    private String message;

    public boolean getSuccess() { return success; }
    public String getMessage() { return message; }
}
