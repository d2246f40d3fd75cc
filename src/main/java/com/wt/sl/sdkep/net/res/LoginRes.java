/*
 * Holds a phone number and a token as plain public strings.
 */
package com.wt.sl.sdkep.net.res;

/**
 * 登录-返回信息
 */
public class LoginRes {
    public String phoneNumber;
    public String token;
}
