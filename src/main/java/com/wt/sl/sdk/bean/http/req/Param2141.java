/*
 * Adds no members, so it carries only the four fields inherited from BaseParam.
 */
package com.wt.sl.sdk.bean.http.req;

import com.wt.sl.sdk.bean.http.BaseParam;

public class  Param2141 extends BaseParam  {

}
