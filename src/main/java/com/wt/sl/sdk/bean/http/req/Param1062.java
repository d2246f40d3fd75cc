/*
 * Extends BaseParam with an int optType, an int plate colour and a plate string.
 */
package com.wt.sl.sdk.bean.http.req;

import com.wt.sl.sdk.bean.http.BaseParam;

public class Param1062 extends BaseParam {

    public int optType;

    public int vehColor;

    public String vehPlate;
}
