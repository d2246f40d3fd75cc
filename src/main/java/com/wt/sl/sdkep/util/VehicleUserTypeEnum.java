/*
 * Vehicle owner types, each an int code plus Chinese text.
 */
package com.wt.sl.sdkep.util;

public enum VehicleUserTypeEnum {

    // 车主类型
    VehicleUserType_0(0, "普通用户"),

    VehicleUserType_24(24, "专用集装箱运输车辆用户"),

    VehicleUserType_27(27, "其他牵引车用户"),

    VehicleUserType_28(28, "混用集装箱运输车辆用户");

    public int value;

    public String desc;

    /**
     * Codes are sparse (0, 24, 27, 28), so neither ordinal nor list position gives the code; read
     * value instead.
     */
    private VehicleUserTypeEnum(int value, String desc) {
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
