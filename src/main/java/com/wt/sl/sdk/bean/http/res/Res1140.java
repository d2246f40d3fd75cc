/*
 * Holds a trade-number string and a nested VehicleBean, both null until set.
 */
package com.wt.sl.sdk.bean.http.res;

import com.wt.sl.sdk.bean.obu.VehicleBean;

public class Res1140 {

    /**
     * obu交易流水号
     */
    public String tradeNo;

    public VehicleBean vehicle;
}
