/*
 * Standalone holder, not extending BaseParam, whose changeType starts at 2 unless a caller
 * reassigns it.
 */
package com.wt.sl.sdk.bean.http.req;

public class Param1061  {


    public int changeType=2;
    public String changeDes;

    public String exchangeOrderId;

    public String tradeNo;

    public String newECardNo;
}
