/*
 * Extends BaseParam with a card version and new and old card number strings.
 */
package com.wt.sl.sdk.bean.http.req;

import com.wt.sl.sdk.bean.http.BaseParam;

public class Param1060 extends BaseParam {


    public String cardVer;

    public String newECardNo;
    public String oldECardNo;

}
