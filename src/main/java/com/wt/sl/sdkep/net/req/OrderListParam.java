/*
 * Holds the filters and paging for an order list query, defaulting to status 0, the first page and
 * 20 rows per page.
 */
package com.wt.sl.sdkep.net.req;

import java.util.List;

public class OrderListParam {
    public Integer orderStatus =0 ;
    public Integer pageNumber = 1;
    public Integer pageSize = 20;
    public List<Integer> orderType;

    public String keyWord; // 查具体车牌或者订单号
    public String startTime;
    public String endTime;
}
