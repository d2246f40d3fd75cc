/*
 * Models the SMS-login reply: success and msg plus the user's code, name and phone, and a jwtToken
 * with its tokenType. All of these sit flat at the top level rather than inside a data object.
 */
package com.sc.clgg.bean;

/** SMS login result (user/sLogin). */
public class NewUser {
    private boolean success;
    private String msg;
    private String userCode;
    private String userName;
    private String phone;
    private String jwtToken;
    private String tokenType;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public String getUserCode() { return userCode; }
    public String getUserName() { return userName; }
    public String getPhone() { return phone; }
    public String getJwtToken() { return jwtToken; }
    public String getTokenType() { return tokenType; }
}
