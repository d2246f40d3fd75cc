/*
 * Holds an operation result as an SDK code plus a status word, and turns them into an error code
 * or a Chinese message. setResult stores both values but changes the two status-error codes to
 * success when the status word is the accepted one for that code. getErrorCode returns the status
 * word in place of those two codes. getMessage picks a text per code and embeds the status word in
 * hex for the two status errors.
 */
package obu.sdk.model;

public class ObuResult {
    public static final int OPERATION_SUCCESS = 0x00000000;     // 操作成功
    public static final int OPERATION_FAILED = 0x00010000;      // 操作失败
    public static final int NO_BLUETOOTH_FUNCTION = 0x00010001; // 无蓝牙功能
    public static final int COMMAND_TIMEOUT = 0x00010002;       // 指令接收超时
    public static final int DEVICE_NOT_FOUND = 0x00010003;      // 未找到蓝牙设备
    public static final int COMMAND_PARAM_INVALID = 0x00010004; // 指令参数无效
    public static final int SERVICE_NOT_FOUND = 0x00010005;     // 未找到蓝牙服务
    public static final int BLUETOOTH_NOT_CONNECTED = 0x00010006; // 蓝牙未连接
    public static final int RESERVED_ERROR = 0x00010007;
    public static final int RESPONSE_STATUS_ERROR = 0x00010008; // 回应包状态有错
    public static final int COS_RESPONSE_STATUS_ERROR = 0x00010009;  // COS回应包状态有错
    public static final int REPEATED_OPERATION = 0x0001000A;    // 重复操作
    public static final int BLUETOOTH_NOT_OPEN = 0x0001000B;    // 蓝牙未打开
    public static final int RECEIVE_LENGTH_ERROR = 0x0001000C;  // 接收数据长度无效
    public static final int DATA_CHECK_ERROR = 0x0001000D;      // 数据检验错误
    public static final int DEVICE_CONNECT_TIMEOUT = 0x0001000E;    // 设备连接超时
    public static final int DEVICE_BUSY = 0x0001000F;           // 设备忙
    public static final int DEVICE_AUTH_FAILED = 0x00010010;    // 设备验证失败


    /**
     * code holds 0 for success or a failure constant such as 0x00010008. It is public, so it can
     * be assigned directly, and that skips the success mapping in setResult.
     */
    public int code;
    public int statusWord;

    // 设置操作结果
    public void setResult(int resultCode, int statusWord) {
        this.code = resultCode;
        this.statusWord = statusWord;

        // 成功判断
        if (resultCode == RESPONSE_STATUS_ERROR && statusWord == 0x0000) {
            this.code = OPERATION_SUCCESS;
        } else if (resultCode == COS_RESPONSE_STATUS_ERROR && statusWord == 0x9000) {
            this.code = OPERATION_SUCCESS;
        }

    }

    // 返回错误码
    public int getErrorCode() {
        // For example, after setResult(COS_RESPONSE_STATUS_ERROR, 0x1234) this returns 0x1234
        // rather than 0x00010009, so callers see the raw status word; every other code is returned
        // unchanged.
        int resultCode = this.code;

        if (resultCode == RESPONSE_STATUS_ERROR || resultCode == COS_RESPONSE_STATUS_ERROR) {
            resultCode = this.statusWord;
        }

        return resultCode;
    }

    public String getMessage() {
        String message;

        // RESERVED_ERROR and any unlisted value fall to the default text meaning other error. %X
        // prints the status word in uppercase hex without padding, so 0x00AB shows as 0xAB.
        switch (this.code) {
            case OPERATION_SUCCESS:
                message = "操作成功";
                break;
            case OPERATION_FAILED:
                message = "操作失败";
                break;
            case NO_BLUETOOTH_FUNCTION:
                message = "无蓝牙功能";
                break;
            case COMMAND_TIMEOUT:
                message = "指令接收超时";
                break;
            case DEVICE_NOT_FOUND:
                message = "未找到蓝牙设备";
                break;
            case COMMAND_PARAM_INVALID:
                message = "指令参数错误";
                break;
            case SERVICE_NOT_FOUND:
                message = "未找到蓝牙服务";
                break;
            case BLUETOOTH_NOT_CONNECTED:
                message = "蓝牙未连接";
                break;

            case REPEATED_OPERATION:
                message = "重复操作";
                break;
            case BLUETOOTH_NOT_OPEN:
                message = "蓝牙未打开";
                break;
            case RECEIVE_LENGTH_ERROR:
                message = "接收数据长度错误";
                break;
            case DATA_CHECK_ERROR:
                message = "数据校验错误";
                break;
            case DEVICE_CONNECT_TIMEOUT:
                message = "设备连接超时";
                break;
            case DEVICE_BUSY:
                message = "设备忙";
                break;
            case DEVICE_AUTH_FAILED:
                message = "设备验证失败";
                break;
            case RESPONSE_STATUS_ERROR:
                message = String.format("回应包状态错误，错误码为：0x%X", this.statusWord);
                break;

            case COS_RESPONSE_STATUS_ERROR:
                message = String.format("COS回应包状态错误，错误码为：0x%X", this.statusWord);
                break;


            default:
                message = "其他错误";
                break;
        }

        return message;
    }
}
