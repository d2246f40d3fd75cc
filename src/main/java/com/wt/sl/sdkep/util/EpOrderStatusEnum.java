/*
 * Order lifecycle statuses, each pairing a numeric code with Chinese display text.
 */
package com.wt.sl.sdkep.util;

public enum EpOrderStatusEnum {

    CREATED(0, "创建订单"),

    PUSHED(10, "已推送"),

    VERIFIED(20, "已审核，待发OBU"),

    WAIT_ISSUE_CARD(30, "待发卡"),

    WAIT_ACTIVE(40, "待激活"),

    ISSUED(80, "已发行"),

    CANCEL(90, "取消"),

    REVIEW_FILED(91, "审核不通过"),

    FAILED(99, "订单失败");

    public int value;

    public String desc;

    /**
     * Codes are spaced (0, 10 through 80, then 90, 91, 99) rather than ordinal, so match on value,
     * not ordinal().
     */
    EpOrderStatusEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public int getValue() {
        return this.value;
    }
}
