/*
 * Maps each vehicle category to a number and a display label. For example, TRUCK gives 2 from
 * getValue and its label from getDesc.
 */
package com.wt.sl.sdkep.util;

public enum CarTypeEnum {

    BUS(1, "客车"),

    TRUCK(2, "货车"),

    SPECIAL_WORK_TRUCK(3, "专项作业车");

    public int value;

    public String desc;

    CarTypeEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    public String getDesc() {
        return this.desc;
    }

    public int getValue() {
        return this.value;
    }
}
