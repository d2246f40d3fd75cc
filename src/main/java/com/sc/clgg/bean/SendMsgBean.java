/*
 * umsMsgNo is text and null until filled; success reads false when the reply lacks it.
 */
package com.sc.clgg.bean;

/** Bank SMS code sent (icbc/etc/sendMessage); umsMsgNo numbers the code the user must type. */
public class SendMsgBean {
    private boolean success;
    private String msg;
    private String umsMsgNo;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public String getUmsMsgNo() { return umsMsgNo; }
}
