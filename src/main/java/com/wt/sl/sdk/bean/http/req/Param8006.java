/*
 * Standalone holder that lacks clientNo, unlike BaseParam subclasses, and adds the int fields
 * optType and isFinalPush.
 */
package com.wt.sl.sdk.bean.http.req;

public class  Param8006  {


    public String orderId;

    //操作员
    public String optBy;
    public String obuId;

    public String cardNo;

    public int optType;
    public int isFinalPush;
}
