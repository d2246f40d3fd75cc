/*
 * Holds a reply that carries only a success flag and a message.
 */
package com.sc.clgg.bean;

/** Plain success/msg reply. */
public class BaseBean {
    private boolean success;
    private String msg;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
}
