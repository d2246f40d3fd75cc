/*
 * Pay parameters of the newer order call: success, a numeric code, a message and the nested Data.
 * Data holds the values of a WeChat pay request (app and partner id, prepay id, package, nonce,
 * timestamp, sign), all as strings. code is an int, so an absent code reads as 0, which is
 * distinct from 300.
 */
package com.sc.clgg.bean;

/** WeChat pay parameters of an order (wxpay/app/getPayParams); code 300: order no longer payable. */
public class WeChatOrderNew {
    private boolean success;
    private int code;
    private String message;
    private Data data;

    public boolean getSuccess() { return success; }
    public int getCode() { return code; }
    public String getMessage() { return message; }
    public Data getData() { return data; }

    public static class Data {
        private String appId;
        private String partnerId;
        private String prepayId;
        private String packageInfo;
        private String nonceStr;
        private String timeStamp;
        private String sign;

        public String getAppId() { return appId; }
        public String getPartnerId() { return partnerId; }
        public String getPrepayId() { return prepayId; }
        public String getPackageInfo() { return packageInfo; }
        public String getNonceStr() { return nonceStr; }
        public String getTimeStamp() { return timeStamp; }
        public String getSign() { return sign; }
    }
}
