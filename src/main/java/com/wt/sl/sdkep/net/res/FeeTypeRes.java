/*
 * Holds one card fee type as a nullable Integer, with no logic.
 */
package com.wt.sl.sdkep.net.res;

/**
 * 卡的付费类型-返回信息
 */

public class FeeTypeRes {
    public Integer feeType;
}
