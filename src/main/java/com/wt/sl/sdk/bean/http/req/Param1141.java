/*
 * Extends BaseParam with order and trade identifiers plus a boxed selfServe flag that stays null
 * unless assigned.
 */
package com.wt.sl.sdk.bean.http.req;

import com.wt.sl.sdk.bean.http.BaseParam;

public class  Param1141 extends BaseParam  {



    public String exchangeOrderId;

    public String tradeNo;

    /**
     * true表示在自助设备上操作，反之则表示在业务系统发起的操作
     */
    public Boolean selfServe;

}
