/*
 * Standalone holder that pairs a trade number and an order identifier with an int operation state.
 */
package com.wt.sl.sdk.bean.http.req;

public class Param8004  {

    public String tradeNo;

    public String orderId;

    /**
     * 操作状态
     */
    public int oprState;

}
