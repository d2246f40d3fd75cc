/*
 * Names the string keys under which account, vehicle, order, card and device data are stored and
 * passed around. The values themselves are what storage sees, so changing one leaves any data
 * saved under the old key unreachable. The keys use two spelling styles, upper-case with a suffix
 * and lower-case, so a new key must copy the exact string that its readers expect.
 */
package app.common;

public class StorageKeys {


    public static final String KEY_ACCOUNT_INFO = "ACCOUNT_INFO_KEY";
    public static final String KEY_VEHICLE_INFO = "VEHICLE_INFO_KEY";
    public static final String KEY_ORDER_ID = "ORDER_ID_KEY";
    public static final String KEY_ORDER_CREATE_TIME = "ORDER_CREATE_TIME_KEY";
    public static final String KEY_CARD_BASE_INFO = "CARD_BASE_INFO_KEY";
    public static final String KEY_OBU_ACTIVE_INFO = "OBU_ACTIVE_INFO_KEY";
    public static final String KEY_PLATE_NUM = "plate_num";

    public static final String KEY_CARD_NUM = "card_num";
    public static final String KEY_OBU_ID = "obu_id";
    public static final String KEY_PLATE_COLOR = "plate_color";
    public static final String KEY_EXCHANGE_CHANGE_DES = "exchange_change_des";
    public static final String KEY_EXCHANGE_ORDER_ID = "exchange_order_id";
    public static final String KEY_PLATE_NO = "plateNo";
    public static final String KEY_NAME = "name";
    public static final String KEY_ETC_ACTION_CODE = "ETC_ACTION_CODE_KEY";
}
