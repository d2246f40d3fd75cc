/*
 * Reply with a success flag, a message and the link in url, handed out as a plain string with no
 * parsing.
 */
package com.sc.clgg.bean;

/** Link of an authorised third-party page (api/jump/link/auth/user). */
public class VerifyAuthModel {
    private boolean success;
    private String msg;
    private String url;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public String getUrl() { return url; }
}
