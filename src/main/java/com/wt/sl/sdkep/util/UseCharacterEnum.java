/*
 * Vehicle use categories, each an int code with Chinese text, plus a helper that lists the texts
 * in declaration order.
 */
package com.wt.sl.sdkep.util;

import java.util.ArrayList;
import java.util.List;

public enum UseCharacterEnum {

    //2:非营业客车,3:营业客车,4:非营业货车,5:营业货车,6:特种车,7:挂车,8:应急救援,9:专用集装箱运输车辆,10:混用集装箱运输车辆,
    Character_1(1, "家庭自用"),

    Character_2(2, "非营业客车"),

    Character_3(3, "营业客车"),

    Character_4(4, "非营业货车"),

    Character_5(5, "营业货车"),

    Character_6(6, "特种车"),

    Character_7(7, "挂车"),

    Character_8(8, "应急救援"),

    Character_9(9, "专用集装箱运输车辆"),

    Character_10(10, "混用集装箱运输车辆");

    public int value;

    public String desc;

    private UseCharacterEnum(int value, String desc) {
        this.value = value;
        this.desc = desc;
    }

    /**
     * Builds a new list on each call, in values() order, so position i holds the text of
     * values()[i]. With the current constants that code is i + 1; for example, position 4 holds
     * the text for code 5.
     */
    public static List<String> genDescList() {
        List<String> typeList = new ArrayList<>();
        for (UseCharacterEnum useCharacterEnum : UseCharacterEnum.values()) {
            typeList.add(useCharacterEnum.desc);
        }
        return typeList;
    }


    public String getDesc() {
        return this.desc;
    }

    public int getValue() {
        return this.value;
    }
}
