/*
 * Holds the app-wide integer codes for account types, order review results, push states, device
 * types and action codes. It also picks the backend base URL and the app id from the build mode.
 * Both methods read EpConfig's debug flag on every call, so each result follows that flag at the
 * moment of the call.
 */
package app.common;

import com.wt.sl.sdkep.EpConfig;

/**
 * app 常量
 */
public class AppConfig {
    public static final int ACCOUNT_USER_TYPE_PERSON = 0;
    public static final int HTTP_ERROR_CODE = 999;
    public static final int ACCOUNT_USER_TYPE_COMPANY = 1;
    public static final int CHECK_ORDER_DETAIL_ACCEPT = 1;
    public static final int CHECK_ORDER_DETAIL_REJECT = 2;
    public static final int CHECK_ORDER_DETAIL_CARD_FAIL = 5;
    public static final int OBU_TYPE_QF = 256;
    public static final int OBU_TYPE_JY = 257;
    /**
     * 审核拒绝状态：发卡失败
     */
    public static final int ORDER_PUSH_STATE_CHECK_OR_PUB_CARD_FAIL = 1;
    public static final int ORDER_PUSH_STATE_PUBLISH_SUCCESS = 2;
    public static final int RX_OP_TIME_OUT_LIMIT = 20;
    public static final int NONE_SELECTED = -1;
    public static final int ETC_ACTION_CODE_PUB_CARD = 8;
    public static final int ETC_ACTION_CODE_PUB_OBU = 9;
    public static final int ETC_ACTION_CODE_ACT_OBU = 16;
    public static final int ETC_ACTION_CODE_CARD_EXCHANGE = 17;
    public static final int ETC_ACTION_CODE_OBU_EXCHANGE = 18;

    public static String getApiBaseUrl() {
        // the setting clgg.server (the backend stand-in) replaces both hosts
        String server = System.getProperty("clgg.server");
        // A set property wins over the debug flag and is returned unchanged, with none of the
        // trailing slash that the built-in values end with added to it.
        if (server != null) return server;
        if (EpConfig.getIns().isDebugMode()) {
            return "http://203.0.113.10:9838/";
        } else {
            return "http://back.example:9838/";
        }
    }

    /**
     * Unlike getApiBaseUrl, this ignores clgg.server and depends only on the debug flag.
     */
    public static String getAppId(){
        if (EpConfig.getIns().isDebugMode()) {
            return "YOUR_DEBUG_APP_ID";
        } else {
            return "YOUR_APP_ID";
        }
    }
}
