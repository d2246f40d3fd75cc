/*
 * Holds the reply of binding a phone number, with the user code and token fields alongside the
 * usual flag and message.
 */
package com.sc.clgg.bean;

/** Reply of binding a phone number to a WeChat login (sys/user/weBoundPhone). */
public class BindPhone {
    private boolean success;
    private String msg;
    private Object data;
    /**
     * userCode, jwtToken and tokenType sit at the top level beside data, not inside it.
     */
    private String userCode;
    private String jwtToken;
    private String tokenType;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
    public String getUserCode() { return userCode; }
    public String getJwtToken() { return jwtToken; }
    public String getTokenType() { return tokenType; }
}
