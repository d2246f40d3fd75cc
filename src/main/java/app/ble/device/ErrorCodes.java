/*
 * Maps single-byte device result codes to display text through getErrorMessage, a switch over the
 * byte constants declared here. Only four codes carry a message: CODE_SECURITY_FAIL (security
 * conditions not met), CODE_REQUEST_LENGTH_ERR (request packet length wrong),
 * CODE_RESPONSE_LENGTH_ERR (response packet length wrong) and CODE_OBU_REQUEST_MISSING (OBU
 * request packet not received). Every other listed code, and any unlisted one, falls to the same
 * literal as default.
 */
package app.ble.device;

public class ErrorCodes {
    public static final byte CODE_SUCCESS = 0x00;
    public static final byte CODE_ERR_1 = 0x01;
    public static final byte CODE_ERR_2 = 0x02;
    public static final byte CODE_SECURITY_FAIL = 0x03;
    public static final byte CODE_ERR_4 = 0x04;
    public static final byte CODE_REQUEST_LENGTH_ERR  = 0x05;
    public static final byte CODE_ERR_6  = 0x06;
    public static final byte CODE_RESPONSE_LENGTH_ERR  = 0x07;
    public static final byte CODE_ERR_8  = 0x08;
    public static final byte CODE_ERR_9  = 0x09;
    public static final byte CODE_ERR_64  = 0x40;
    /**
     * As a Java byte, 0x80 is -128, so this case matches only when the caller passes the signed
     * byte -128.
     */
    public static final byte CODE_ERR_NEG128  = (byte) 0x80;
    public static final byte CODE_ERR_16  = 0x10;
    public static final byte CODE_ERR_17  = 0x11;
    public static final byte CODE_OBU_REQUEST_MISSING  = 0x12;
    public static final byte CODE_ERR_19  = 0x13;
    public static final byte CODE_ERR_20  = 0x14;
    public static final byte CODE_ERR_21  = 0x15;


    /**
     * Declared as an int because 0x200 (512) is outside the byte range.
     */
    public static final int MAX_PACKET_SIZE = 0x200;
    /**
     * The parameter is a byte, so an int result must be cast before lookup, and only its low 8
     * bits are compared.
     */
    public static String getErrorMessage(byte resultCode) {
        String message = "";
        switch (resultCode) {
            case CODE_SUCCESS:
                message = "";
                break;
            case CODE_ERR_1:
                message = "";
                break;
            case CODE_ERR_2:
                message = "";
                break;
            case CODE_SECURITY_FAIL:
                message = "安全条件不满足";
                break;
            case CODE_ERR_4:
                message = "";
                break;
            case CODE_REQUEST_LENGTH_ERR:
                message = "请求包长度错误";
                break;
            case CODE_ERR_6:
                message = "";
                break;
            case CODE_RESPONSE_LENGTH_ERR:
                message = "回应包长度错误";
                break;
            case CODE_ERR_8:
                message = "";
                break;
            case CODE_ERR_9:
                message = "";
                break;
            case CODE_ERR_64:
                message = "";
                break;
            case CODE_ERR_NEG128:
                message = "";
                break;
            case CODE_ERR_16:
                message = "";
                break;
            case CODE_ERR_17:
                message = "";
                break;
            case CODE_OBU_REQUEST_MISSING:
                message = "未收到OBU请求包";
                break;
            case CODE_ERR_19:
                message = "";
                break;
            case CODE_ERR_20:
                message = "";
                break;
            case CODE_ERR_21:
                message = "";
                break;
            default:
                message = "";
                break;
        }
        return message;
    }
}
