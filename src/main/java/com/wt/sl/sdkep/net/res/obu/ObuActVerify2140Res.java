/*
 * Holds card and OBU numbers, a time window, etcObuActiveId, a VehicleBean and a nested
 * Rsp2140UserDTO, each readable as a public field or through a getter.
 */
package com.wt.sl.sdkep.net.res.obu;

import com.wt.sl.sdk.bean.obu.VehicleBean;

/**
 * 激活OBU-返回信息
 */
public class ObuActVerify2140Res {

    public String cardNo;
    public String endTime;
    /**
     * Integer rather than int, so it can be null and getEtcObuActiveId may return null.
     */
    public Integer etcObuActiveId;
    public String obuNo;
    public Rsp2140UserDTO rsp2140UserDTO;
    public String startTime;
    public VehicleBean vehicle;

    public String getCardNo() {
        return cardNo;
    }

    public String getEndTime() {
        return endTime;
    }

    public Integer getEtcObuActiveId() {
        return etcObuActiveId;
    }

    public String getObuNo() {
        return obuNo;
    }

    public Rsp2140UserDTO getRsp2140UserDTO() {
        return rsp2140UserDTO;
    }

    public String getStartTime() {
        return startTime;
    }

    public VehicleBean getVehicle() {
        return vehicle;
    }
}
