/*
 * Ties each lower-case action name to an ETC action code from AppConfig. valueOf turns a string
 * such as "pubobu" into its constant, and getValue gives the code.
 */
package com.wt.sl.sdkep.util;

import app.common.AppConfig;

/**
 * What the OBU connect screen does once connected (extra "action").
 */
public enum EpActionEnum {

    pubcard(AppConfig.ETC_ACTION_CODE_PUB_CARD),

    pubobu(AppConfig.ETC_ACTION_CODE_PUB_OBU),

    active(AppConfig.ETC_ACTION_CODE_ACT_OBU);

    public int value;

    EpActionEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
