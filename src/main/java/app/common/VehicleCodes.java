/*
 * Maps integer vehicle codes to fixed display names, with each code and its name held as a pair of
 * constants and getName doing the lookup.
 */
package app.common;

/**
 * 车辆代码
 */
public class VehicleCodes {
    public static final int NORMAL_CODE = 0;
    public static final String NORMAL_NAME = "普通车";
    public static final int POLICE_CODE = 8;
    public static final String POLICE_NAME = "军警车";
    public static final int TOW_CODE = 27;
    public static final String TOW_NAME = "普通牵引拖挂车";
    public static final int BYPASS_15_CODE = 15;
    public static final String BYPASS_15_NAME = "普通车（绕城15）";
    public static final int WEST_16_CODE = 16;
    public static final String WEST_16_NAME = "普通车（西阎16）";
    public static final int BYPASS_WEST_17_CODE = 17;
    public static final String BYPASS_WEST_17_NAME = "普通车（绕城+西阎 17）";
    public static final int J1_CODE = 24;
    public static final String J1_NAME = "J1专用集装箱车";
    public static final int EMERGENCY_CODE = 26;
    public static final String EMERGENCY_NAME = "应急车";
    public static final int J2_CODE = 28;
    public static final String J2_NAME = "J2混用集装箱车";
    /**
     * Each code is tested by equality, and the nine codes are all distinct, so the order of the
     * tests does not change the result. Any other code, such as 1 or -1, falls through to the
     * fallback name "未知".
     */
    public static String getName(int code) {
        if (code == NORMAL_CODE) return NORMAL_NAME;
        else if (code == POLICE_CODE) return POLICE_NAME;
        else if (code == TOW_CODE) return TOW_NAME;
        else if (code == J1_CODE) return J1_NAME;
        else if (code == EMERGENCY_CODE) return EMERGENCY_NAME;
        else if (code == J2_CODE) return J2_NAME;
        else if (code == BYPASS_15_CODE) return BYPASS_15_NAME;
        else if (code == WEST_16_CODE) return WEST_16_NAME;
        else if (code == BYPASS_WEST_17_CODE) return BYPASS_WEST_17_NAME;
        else return "未知";
    }
}
