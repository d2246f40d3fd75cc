/*
 * success is a boxed Boolean, so if (getSuccess()) throws when the reply omits it.
 */
package com.sc.clgg.bean;

/** Reply of address save/update/delete. */
public class OperateAddrModel {
    private Boolean success;
    private String message;

    public Boolean getSuccess() { return success; }
    public String getMessage() { return message; }
}
