/*
 * Extends BaseParam with an OBU number, a vehicle, a time range and a charge. oprType is boxed, so
 * it stays null until set, unlike the int obuCharge, which starts at 0.
 */
package com.wt.sl.sdk.bean.http.req;

import com.wt.sl.sdk.bean.http.BaseParam;
import com.wt.sl.sdk.bean.obu.VehicleBean;

public class  Param1140 extends BaseParam  {


    public String obuNo;

    public VehicleBean vehicle;

    public String startTime;
    public String endTime;

    public int obuCharge;
    public Integer oprType;

}
