/*
 * Holds card fields, capture dates, a road code, nested account and vehicle objects and a time
 * range. The int fields start at 0, while the two objects stay null.
 */
package com.wt.sl.sdk.bean.http.res;

import com.wt.sl.sdk.bean.AccountInfoResponse;
import com.wt.sl.sdk.bean.obu.VehicleBean;

public class Res1062 {
    public String cardNo;
    public int cardStatus;
    public int cardType;
    public String packetCaptureStartOn;
    public String packetCaptureEndOn;

    public int packetCaptureRoad;
    public AccountInfoResponse accountInfo;
    public VehicleBean vehicle;

    public String startTime;
    public String endTime;
}
