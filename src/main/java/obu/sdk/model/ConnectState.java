/*
 * Lists the connection lifecycle states passed to ConnectionListener and maps each one to a
 * Chinese display label.
 */
package obu.sdk.model;

public enum ConnectState {
    CONNECT_IDLE,
    ADAPTER_NULL,
    BT_DISABLE,
    SERVICE_INVALID,
    CONNECT_ALREADY,
    SCANNING,
    SCAN_TIMEOUT,
    FOUND_DEVICE,
    NO_FIND_DEVICE,
    SERVICES_DISCOVERED,
    DISCONNECTED
    ;

    /**
     * CONNECT_IDLE has no case, so it returns the default label meaning not connected, as would
     * any constant added later without its own case. Passing null throws NullPointerException,
     * because switching on a null enum does.
     */
    public static String describe(ConnectState state) {
        String des = "未连接";
        switch (state) {
            case ADAPTER_NULL:
                des = "不支持蓝牙";
                break;
            case BT_DISABLE:
                des = "蓝牙未打开";
                break;
            case CONNECT_ALREADY:
                des = "连接已建立";
                break;
            case SCANNING:
                des = "正在搜索蓝牙";
                break;
            case SCAN_TIMEOUT:
                des = "蓝牙搜索超时";
                break;
            case FOUND_DEVICE:
                des = "找到蓝牙设备";
                break;
            case NO_FIND_DEVICE:
                des = "未找到蓝牙设备";
                break;
            case SERVICES_DISCOVERED:
                des = "搜索到服务";
                break;
            case SERVICE_INVALID:
                des = "蓝牙4.0服务无效";
                break;
            case DISCONNECTED:
                des = "连接断开";
                break;
        }

        return des;
    }
}
