/*
 * Extends BaseParam with cancelType and optType both preset to 2, plus a plate and a colour.
 */
package com.wt.sl.sdk.bean.http.req;

import com.wt.sl.sdk.bean.http.BaseParam;

public class  Param1150 extends BaseParam  {

    public int cancelType=2;
    public int optType=2;
    public  String  vehPlate;
    public int vehColor;

}
