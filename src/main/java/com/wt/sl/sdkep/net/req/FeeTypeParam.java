/*
 * Holds the vehicle figures for a fee-type check, all as nullable Integers so that any of them can
 * be left unset.
 */
package com.wt.sl.sdkep.net.req;

public class FeeTypeParam {
    /**
     * 车辆类型，
     */
    public Integer carType;
    public Integer approvedCount;
    public Integer axleCount;
    /**
     * 绿牌货车使用：车辆外廓长度，单位：CM
     */
    public Integer length;
    /**
     * 绿牌货车使用，与车辆行驶证总质量一致，单位KG
     */
    public Integer totalMass;

}
