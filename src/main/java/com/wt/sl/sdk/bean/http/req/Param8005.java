/*
 * Repeats three of BaseParam's fields without extending it, leaves out cardNo, and adds an order
 * identifier.
 */
package com.wt.sl.sdk.bean.http.req;

public class Param8005  {

    public String clientNo;
    //操作员
    public String optBy;
    public String obuId;

    public String orderId;
}
