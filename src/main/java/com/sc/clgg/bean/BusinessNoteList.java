/*
 * Holds the business note reply; data is an untyped Object that the caller must convert.
 */
package com.sc.clgg.bean;

/** ETC business notes (etc/cardApply/getEtcBusinessNote). */
public class BusinessNoteList {
    private boolean success;
    private String msg;
    private Object data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
}
