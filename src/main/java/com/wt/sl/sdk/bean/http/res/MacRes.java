/*
 * Plain holder of three public strings with no methods or defaults.
 */
package com.wt.sl.sdk.bean.http.res;

public class MacRes {

    public String mac;
    public String transNo;

    public String data;
}
