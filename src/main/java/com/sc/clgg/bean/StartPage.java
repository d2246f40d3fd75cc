/*
 * Reply of the start page request: a success flag, a message and a data value held as a plain
 * Object that the caller must convert itself.
 */
package com.sc.clgg.bean;

/** Start page (constantLayout/queryStartPage). */
public class StartPage {
    private boolean success;
    private String msg;
    private Object data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
}
