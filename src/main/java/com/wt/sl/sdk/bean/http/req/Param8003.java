/*
 * Extends BaseParam with an order identifier and a card version string.
 */
package com.wt.sl.sdk.bean.http.req;

import com.wt.sl.sdk.bean.http.BaseParam;

public class Param8003 extends BaseParam {

    public String orderId;
    public String cardVersion;

}
