/*
 * Holds the reply listing the account's ETC users; the list may be null when absent, so check it
 * before use.
 */
package com.sc.clgg.bean;

import java.util.ArrayList;

/** Users already opened for ETC under this account (icbc/etc/getIsOpenUser). */
public class BaseUserBean {
    private boolean success;
    private String msg;
    private ArrayList<UserBean> icbcEtcUsers;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public ArrayList<UserBean> getIcbcEtcUsers() { return icbcEtcUsers; }
}
