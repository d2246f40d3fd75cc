/*
 * Holds card and OBU numbers, a time window and a VehicleBean as public fields, and its int fields
 * read 0 when unset.
 */
package com.wt.sl.sdkep.net.res.obu;

import com.wt.sl.sdk.bean.obu.VehicleBean;

/**
 * 绑定车辆关系-返回信息
 */
public class EpActivationInfo {

    public String cardNo;
    public String endTime;
    public int etcObuIssueId;
    public int obuCharge;
    public String obuId;
    public String obuNo;
    public String startTime;
    public VehicleBean vehicle;
}
