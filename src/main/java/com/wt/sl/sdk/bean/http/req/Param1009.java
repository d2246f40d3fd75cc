/*
 * Adds a command string, a random string and an int type to the inherited BaseParam fields.
 */
package com.wt.sl.sdk.bean.http.req;

import com.wt.sl.sdk.bean.http.BaseParam;

public class  Param1009 extends BaseParam  {

    public String  cmd;
    public String random;
    public int type;

}
