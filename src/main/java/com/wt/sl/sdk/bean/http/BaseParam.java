/*
 * Plain mutable holder of four public string fields that several parameter classes below inherit.
 */
package com.wt.sl.sdk.bean.http;

public class BaseParam {

    public String cardNo;
    public String clientNo;
    //操作员
    public String optBy;
    public String obuId;

}
