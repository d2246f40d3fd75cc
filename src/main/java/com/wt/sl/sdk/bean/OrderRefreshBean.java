/*
 * Carries one flag telling whether the order status should be refreshed; false means no refresh.
 */
package com.wt.sl.sdk.bean;

/**
 * 刷新订单状态bean
 */
public class OrderRefreshBean
{
    public OrderRefreshBean(boolean isRefresh)
    {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh()
    {
        return isRefresh;
    }

    public void setRefresh(boolean refresh)
    {
        isRefresh = refresh;
    }

    //false:不刷新
    public boolean isRefresh;
}
