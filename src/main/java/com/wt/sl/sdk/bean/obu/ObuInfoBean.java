/*
 * Holds device, card, vehicle and account details for one OBU record. The String constructor keeps
 * the raw hex text in data, then fills obuId, obuStart, obuEnd, obuVersion, provider and
 * isActivition by slicing fixed character offsets. The no-argument constructor leaves every field
 * unset, for callers that assign fields directly. toString prints most fields but leaves out
 * vehicleUserType and cardStatus.
 */
package com.wt.sl.sdk.bean.obu;

import androidx.annotation.NonNull;

import com.wt.sl.sdk.bean.AccountInfoResponse;

import obu.card.codec.TextUtils2;

public class ObuInfoBean {

    public ObuInfoBean() {
    }

    /**
     * data is assigned before division runs, so the raw string is kept even when slicing fails.
     */
    public ObuInfoBean(String data) {

        this.data = data;
        division(data);

    }

    // 按固定位置拆分OBU信息的十六进制字符串
    private void division(String obuInfo) {

        // Fields are assigned in order, so a short input keeps whatever was set before the failing
        // substring call. A 40-character string fills obuId from characters 20 to 35, then
        // substring(36, 44) throws, and the five later fields stay null. A null input throws at
        // the first call and leaves all six fields null. The catch only prints the stack trace, so
        // the constructor still returns normally.
        try {

            obuId = obuInfo.substring(20, 36);
            obuStart = obuInfo.substring(36, 44);
            obuEnd = obuInfo.substring(44, 52);
            // Characters 18 and 19 sit just ahead of obuId; characters 16 and 17 are never read.
            obuVersion = obuInfo.substring(18, 20);
            provider = TextUtils2.hexToText(obuInfo.substring(0, 16));
            // Takes the last two characters of the whole string, wherever it ends, so input longer
            // than 52 characters still yields its final two.
            isActivition = obuInfo.substring(obuInfo.length() - 2);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //obu信息
    public String data;

    public String obuNo;

    public String startTime;
    public String endTime;

    public Integer obuState;

    //所属客户号
    public String clientNo;
    //发行客户号
    public String publishClient;
    public String cardNo;
    //cpu车牌
    public String cardvehPlate;
    //cpu车牌颜色
    public int cardvehColor;
    public String stateStr;
    public String cardVersion;

    public String vehPlate;
    /**
     * Kept as a String here, unlike the int cardvehColor.
     */
    public String vehColor;

    //OBU
    public String obuId;
    public String obuStart;
    public String obuEnd;
    public String obutimt;

    public VehicleBean vehicle;

    public AccountInfoResponse accountInfo;

    public String channelName;

    public Integer bankCardType;
    public String bankCardNo;

    public String obuVersion;
    public String provider;
    public String obuObuVehType;
    public String isActivition;

    public int vehicleUserType;

    public Integer cardStatus;

    @NonNull
    @Override
    public String toString() {
        return "ObuInfoBean{" +
                "data='" + data + '\'' +
                ", obuNo='" + obuNo + '\'' +
                ", startTime='" + startTime + '\'' +
                ", endTime='" + endTime + '\'' +
                ", obuState=" + obuState +
                ", clientNo='" + clientNo + '\'' +
                ", publishClient='" + publishClient + '\'' +
                ", cardNo='" + cardNo + '\'' +
                ", cardvehPlate='" + cardvehPlate + '\'' +
                ", cardvehColor=" + cardvehColor +
                ", stateStr='" + stateStr + '\'' +
                ", cardVersion='" + cardVersion + '\'' +
                ", vehPlate='" + vehPlate + '\'' +
                ", vehColor='" + vehColor + '\'' +
                ", obuId='" + obuId + '\'' +
                ", obuStart='" + obuStart + '\'' +
                ", obuEnd='" + obuEnd + '\'' +
                ", obutimt='" + obutimt + '\'' +
                ", vehicle=" + vehicle +
                ", accountInfo=" + accountInfo +
                ", channelName='" + channelName + '\'' +
                ", bankCardType=" + bankCardType +
                ", bankCardNo='" + bankCardNo + '\'' +
                ", obuVersion='" + obuVersion + '\'' +
                ", provider='" + provider + '\'' +
                ", obuObuVehType='" + obuObuVehType + '\'' +
                ", isActivition='" + isActivition + '\'' +
                '}';
    }
}
