/*
 * Holds a time window, etcCardActiveId, tradeNo and a VehicleBean, exposed as public fields,
 * getters and a toString.
 */
package com.wt.sl.sdkep.net.res.card;

import androidx.annotation.NonNull;

import com.wt.sl.sdk.bean.obu.VehicleBean;

/**
 * 申请卡-返回信息
 */
public class CardPub8003Res {

    public String endTime;
    /**
     * Primitive int, so it reads 0 when never set.
     */
    public int etcCardActiveId;
    public String startTime;
    public String tradeNo;
    public VehicleBean vehicle;

    public String getEndTime() {
        return endTime;
    }

    public int getEtcCardActiveId() {
        return etcCardActiveId;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    /**
     * Returns the stored reference, so changes made through it alter this object's vehicle.
     */
    public VehicleBean getVehicle() {
        return vehicle;
    }

    @Override
    @NonNull
    public String toString() {
        // Concatenation prints a null vehicle as null and otherwise uses its own toString.
        return "CardPub8003Res{" +
                "endTime='" + endTime + '\'' +
                ", etcCardActiveId=" + etcCardActiveId +
                ", startTime='" + startTime + '\'' +
                ", tradeNo='" + tradeNo + '\'' +
                ", vehicle=" + vehicle +
                '}';
    }
}
