/*
 * Status codes and the result callback shared by the order filter dialog and its caller;
 * ORDER_STATUS_ALL (0) means no status filter.
 */
package com.wt.sl.sdkep.dialog;

import java.util.Calendar;

public interface EpOnOrderFilterCallback {
    //无实审 无发放OBU  无发放卡 无激活车辆
    int ORDER_STATUS_NO_REVIEW = 10;
    int ORDER_STATUS_NO_PUB_OBU = 20;
    int ORDER_STATUS_NO_PUB_CARD = 30;
    int ORDER_STATUS_NO_ACTIVE = 40;
    int ORDER_STATUS_ALL = 0;

    /**
     * Both calendars are null when no date range was chosen.
     */
    void onOK(int chooseOrderStatus, Calendar startCalendar, Calendar endCalendar);
}
