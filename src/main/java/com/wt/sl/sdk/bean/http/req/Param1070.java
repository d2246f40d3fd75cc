/*
 * Extends BaseParam with preset values: cardType 23, freeFlag 1 and oprType 2 until reassigned.
 * annualFee stays null, but handlingCharge starts as a zero BigDecimal, so a reader sees 0 rather
 * than null when no charge is set. The nested VehicleBean and the boxed Integer fields stay null
 * unless assigned.
 */
package com.wt.sl.sdk.bean.http.req;

import com.wt.sl.sdk.bean.http.BaseParam;
import com.wt.sl.sdk.bean.obu.VehicleBean;

import java.math.BigDecimal;

public class Param1070 extends BaseParam {

    public int cardType = 23;

    public int freeFlag = 1;
    // 支付方式
    public int oprType = 2;
    public String startTime;
    public String endTime;

    public BigDecimal annualFee;
    public BigDecimal handlingCharge = new BigDecimal(0);

    public Integer annualFeeCard;//计费卡
    public Integer packetCaptureRoad;//抓拍道路

    public String signChannelId;
    public String signSource; //来源

    public String fundAccountId;//收费账户

    public VehicleBean vehicle;

    public String cardVersion;
}
