/*
 * Holds a trade number, a start and end time, and a nested VehicleBean.
 */
package com.wt.sl.sdk.bean.http.res;

import com.wt.sl.sdk.bean.obu.VehicleBean;

public class Response8003 {
    public String tradeNo;

    public String startTime;
    public String endTime;

    public VehicleBean vehicle;
}
