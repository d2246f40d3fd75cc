/*
 * Holds only a code and a message, for replies that carry no payload.
 */
package com.wt.sl.sdkep.net.res;

/**
 * Reply of the enterprise backend without data.
 */
public class NoDataRes {
    public int code;
    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
