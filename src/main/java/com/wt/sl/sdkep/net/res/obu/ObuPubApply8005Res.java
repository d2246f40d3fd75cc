/*
 * Holds a time window, etcObuIssueId, tradeNo and a VehicleBean, exposed as public fields, getters
 * and a toString.
 */
package com.wt.sl.sdkep.net.res.obu;

import com.wt.sl.sdk.bean.obu.VehicleBean;

/**
 * 申请OBU，返回订单号
 */
public class ObuPubApply8005Res {

    public String endTime;
    /**
     * Primitive int, so it reads 0 when never set.
     */
    public int etcObuIssueId;
    public String startTime;
    public String tradeNo;
    public VehicleBean vehicle;

    public String getEndTime() {
        return endTime;
    }

    public int getEtcObuIssueId() {
        return etcObuIssueId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public VehicleBean getVehicle() {
        return vehicle;
    }

    @Override
    public String toString() {
        return "ObuPubApply8005Res{" +
                "endTime='" + endTime + '\'' +
                ", etcObuIssueId=" + etcObuIssueId +
                ", startTime='" + startTime + '\'' +
                ", tradeNo='" + tradeNo + '\'' +
                ", vehicle=" + vehicle +
                '}';
    }
}
