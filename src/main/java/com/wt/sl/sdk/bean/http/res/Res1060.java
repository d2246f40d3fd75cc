/*
 * Wraps a single trade-number string, which is null until assigned.
 */
package com.wt.sl.sdk.bean.http.res;

public class Res1060 {


    /**
     * （标签）换发流水号
     */
    public String tradeNo;

}
