/*
 * Standalone holder of an int type and three strings, not extending BaseParam.
 */
package com.wt.sl.sdk.bean.http.req;

public class  Param1149 {

    public int type;

    public String plate;
    public String name;
    public String phone;
}
