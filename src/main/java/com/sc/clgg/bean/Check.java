/*
 * One reply shape shared by several calls; each caller reads the getters its endpoint fills, and
 * the rest stay null, false or 0.
 */
package com.sc.clgg.bean;

/** Common reply: success flag with message, plus the few values some endpoints add. */
public class Check {
    private boolean success;
    private String msg;
    /**
     * A primitive int, so an absent code reads 0 and cannot be told apart from a code of 0 that
     * was sent.
     */
    private int code;
    private String url;
    private String etcUserId;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public int getCode() { return code; }
    public String getUrl() { return url; }
    public String getEtcUserId() { return etcUserId; }
}
