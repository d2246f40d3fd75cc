/*
 * Holds a reply as a code, a message and a payload of type T; EpCallBack decides success or
 * failure by its code.
 */
package com.wt.sl.sdkep.net.res;

/**
 * Envelope of the enterprise backend's replies: code 200 = success, 401 = session expired.
 */
public class EpBaseRes<T> {
    public int code;
    public String msg;
    public T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
