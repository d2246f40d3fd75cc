/*
 * Read-only one-click login reply: user code, phone and the token with its type.
 */
package com.sc.clgg.bean;

/** One-click login result (sys/user/oneClickLogin/verifyPhone). */
public class JVerLoginUser {
    private boolean success;
    private String msg;
    private String userCode;
    private String phone;
    /**
     * The token and its type come as two separate strings; nothing here joins them into one header
     * value.
     */
    private String jwtToken;
    private String tokenType;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public String getUserCode() { return userCode; }
    public String getPhone() { return phone; }
    public String getJwtToken() { return jwtToken; }
    public String getTokenType() { return tokenType; }
}
