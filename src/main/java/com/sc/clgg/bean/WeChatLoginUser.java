/*
 * Result of a WeChat login. isBound decides which fields are worth reading: a bound reply carries
 * the session (userCode, phone, jwtToken, tokenType), while an unbound one carries only the WeChat
 * ids. isBound is a primitive boolean, so a missing value reads as false.
 */
package com.sc.clgg.bean;

/** WeChat login result (sys/user/weChatLogin); without a bound phone only openid/unionid are set. */
public class WeChatLoginUser {
    private boolean success;
    private String msg;
    private boolean isBound;
    private String userCode;
    private String phone;
    private String jwtToken;
    private String tokenType;
    private String openid;
    private String unionid;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public boolean isBound() { return isBound; }
    public String getUserCode() { return userCode; }
    public String getPhone() { return phone; }
    public String getJwtToken() { return jwtToken; }
    public String getTokenType() { return tokenType; }
    public String getOpenid() { return openid; }
    public String getUnionid() { return unionid; }
}
