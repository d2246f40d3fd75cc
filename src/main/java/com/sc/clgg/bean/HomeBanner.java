/*
 * data is typed Object, so a caller must cast or convert it to the form it expects.
 */
package com.sc.clgg.bean;

/** Layout images of one type (constantLayout/getLayoutImages). */
public class HomeBanner {
    private boolean success;
    private String msg;
    private Object data;

    public boolean getSuccess() { return success; }
    public String getMsg() { return msg; }
    public Object getData() { return data; }
}
