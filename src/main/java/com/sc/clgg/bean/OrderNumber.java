/*
 * data is a primitive int count, so a missing value reads as 0 orders.
 */
package com.sc.clgg.bean;

/** Number of freight orders to receive or to deliver. */
public class OrderNumber {
    private boolean success;
    private int data;

    public boolean getSuccess() { return success; }
    public int getData() { return data; }
}
