/*
 * Extends BaseParam with a plate string and a boxed colour that may be null.
 */
package com.wt.sl.sdk.bean.http.req;

import com.wt.sl.sdk.bean.http.BaseParam;

public class  Param2070 extends BaseParam  {


    public String vehPlate;
    public Integer vehColor;

}
