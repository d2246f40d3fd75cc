/*
 * Extends BaseParam with a free-text description and a final cancelType fixed at 2.
 */
package com.wt.sl.sdk.bean.http.req;

import com.wt.sl.sdk.bean.http.BaseParam;

public class  Param1080 extends BaseParam  {

    public  String  cancelDes;
    public final int cancelType = 2;

}
