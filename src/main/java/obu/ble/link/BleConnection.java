/*
 * Declares the abstract link to an OBU device: subclasses supply connect, close, the state checks,
 * closeLink and transmit, and this class turns its many send helpers into transmit calls. Each
 * helper fixes a frame-type byte, passes either the caller's group byte or 0xFF as the sub-type,
 * and hands a payload slice and an ObuFrame.ObuResponse to transmit. Full variants send a whole
 * array, and Hex variants first parse a hex string with HexUtil.hexToBytes. errorMessage maps
 * SUCCESS and the ERR_ codes, in either sign, to fixed Chinese text. listener holds a PushListener
 * set through setListener, and this class itself never calls it.
 */
package obu.ble.link;

import android.bluetooth.BluetoothDevice;

public abstract class BleConnection {
    /**
     * Status codes as ints. Values run from 0x10 to 0x27 with 0x20 unused, plus 0x80 and 0xFF.
     * errorMessage has a text for each of them except ERR_CODE_128, which falls to its default
     * branch and prints as 00000080.
     */
    public static final int SUCCESS = 0;
    public static final int ERR_START_SERVICE = 0x10;
    public static final int ERR_DISCONNECT_LOCAL = 0x11;
    public static final int ERR_PACKET_FORMAT = 0x12;
    public static final int ERR_BUFFER_OVERFLOW = 0x13;
    public static final int ERR_BUSY = 0x14;
    public static final int ERR_TIMEOUT = 0x15;
    public static final int ERR_BLE_INIT = 0x16;
    public static final int ERR_GATT_CONNECT = 0x17;
    public static final int ERR_GATT_DISCONNECTED = 0x18;
    public static final int ERR_SERVICE_ITEM = 0x19;
    public static final int ERR_SERVICE_NOT_FOUND = 0x1A;
    public static final int ERR_DATA_LINK_FORMAT = 0x1B;
    public static final int ERR_WRITE_FAILED = 0x1C;
    public static final int ERR_ATTR_UNREADABLE = 0x1D;
    public static final int ERR_ATTR_NOT_FOUND = 0x1E;
    public static final int ERR_LLC_PACKET_LOST = 0x1F;
    public static final int ERR_NO_SERVER = 0x21;
    public static final int ERR_SERVER_PORT = 0x22;
    public static final int ERR_CONNECT_SERVER = 0x23;
    public static final int ERR_INVALID_DEVICE = 0x24;
    public static final int ERR_DEVICE_OFF = 0x25;
    public static final int ERR_CONNECT_DEVICE = 0x26;
    public static final int ERR_INTERRUPTED = 0x27;
    public static final int ERR_CODE_128 = 0x80;
    public static final int ERR_OTHER = 0xFF;

    public interface PushListener {
        void onPushEvent(byte[] frame, int frameId);
    }

    /**
     * This field is public and is also set through setListener, so both paths write the same
     * single slot. Null means no listener, and a later set replaces the earlier one.
     */
    public PushListener listener = null;

    public BleConnection() {
    }

    /**
     * Subclasses open the link to the given device and report the outcome as an int status.
     */
    public abstract int connect(BluetoothDevice device);

    public abstract void close();

    public abstract boolean isConnected();

    public abstract boolean isReady();

    public void setListener(PushListener listener) {
        this.listener = listener;
    }

    /**
     * Sends only payload[offset, offset + length) with frame type 0xA3 and the caller's group byte
     * as sub-type. FrameBuilder.encode lays out this type as type, sub-type, a two-byte
     * little-endian length, then data.
     */
    public int sendTagged(byte frameGroup, byte[] payload, int offset, int length, ObuFrame.ObuResponse response) {
        return transmit((byte) 0xA3, frameGroup, payload, offset, length, response);
    }

    public int sendTaggedAlt(byte frameGroup, byte[] payload, int offset, int length, ObuFrame.ObuResponse response) {
        return transmit((byte) 0xA4, frameGroup, payload, offset, length, response);
    }

    /**
     * Untagged helpers pass 0xFF as the sub-type. 0xA9 is one of the two types that
     * FrameBuilder.encode writes with a one-byte length field.
     */
    public int sendPlain(byte[] payload, int offset, int length, ObuFrame.ObuResponse response) {
        return transmit((byte) 0xA9, (byte) 0xFF, payload, offset, length, response);
    }

    public int sendPlainAlt(byte[] payload, int offset, int length, ObuFrame.ObuResponse response) {
        return transmit((byte) 0xA7, (byte) 0xFF, payload, offset, length, response);
    }

    /**
     * Carries no payload: it passes null with offset and length 0, so a subclass's transmit
     * receives a null array here whenever length is 0.
     */
    public int sendHeartbeat(ObuFrame.ObuResponse response) {
        return transmit((byte) 0xA2, (byte) 0xFF, null, 0, 0, response);
    }

    /**
     * Full variants send the whole array. A null payload throws NullPointerException at
     * payload.length, before transmit is reached.
     */
    public int sendTaggedFull(byte frameGroup, byte[] payload, ObuFrame.ObuResponse response) {
        return sendTagged(frameGroup, payload, 0, payload.length, response);
    }

    public int sendTaggedFullAlt(byte frameGroup, byte[] payload, ObuFrame.ObuResponse response) {
        return sendTaggedAlt(frameGroup, payload, 0, payload.length, response);
    }

    public int sendPlainFull(byte[] payload, ObuFrame.ObuResponse response) {
        return sendPlain(payload, 0, payload.length, response);
    }

    public int sendPlainFullAlt(byte[] payload, ObuFrame.ObuResponse response) {
        return sendPlainAlt(payload, 0, payload.length, response);
    }

    public int sendRaw(byte[] payload, int offset, int length, ObuFrame.ObuResponse response) {
        return transmit((byte) 0xA5, (byte) 0xFF, payload, offset, length, response);
    }

    /**
     * Hex variants parse through HexUtil.hexToBytes, which strips spaces and tabs. An odd trailing
     * digit is dropped, and input shorter than two digits sends an empty payload; for example,
     * "A1B" sends the single byte A1.
     */
    public int sendTaggedHex(byte frameGroup, String hexPayload, ObuFrame.ObuResponse response) {
        byte[] payload = HexUtil.hexToBytes(hexPayload);
        return sendTagged(frameGroup, payload, 0, payload.length, response);
    }

    public int sendTaggedHexAlt(byte frameGroup, String hexPayload, ObuFrame.ObuResponse response) {
        byte[] payload = HexUtil.hexToBytes(hexPayload);
        return sendTaggedAlt(frameGroup, payload, 0, payload.length, response);
    }

    public int sendPlainHex(String hexPayload, ObuFrame.ObuResponse response) {
        byte[] payload = HexUtil.hexToBytes(hexPayload);
        return sendPlain(payload, 0, payload.length, response);
    }

    public int sendPlainHexAlt(String hexPayload, ObuFrame.ObuResponse response) {
        byte[] payload = HexUtil.hexToBytes(hexPayload);
        return sendPlainAlt(payload, 0, payload.length, response);
    }

    public int sendRawFull(byte[] payload, ObuFrame.ObuResponse response) {
        return sendRaw(payload, 0, payload.length, response);
    }

    public int sendRawHex(String hexPayload, ObuFrame.ObuResponse response) {
        byte[] payload = HexUtil.hexToBytes(hexPayload);
        return sendRaw(payload, 0, payload.length, response);
    }

    /**
     * 0xA6 and 0xAB, together with 0xA7 above, share FrameBuilder's layout of type, two-byte
     * little-endian length, then data.
     */
    public int sendPlainB(byte[] payload, int offset, int length, ObuFrame.ObuResponse response) {
        return transmit((byte) 0xA6, (byte) 0xFF, payload, offset, length, response);
    }

    public int sendPlainC(byte[] payload, int offset, int length, ObuFrame.ObuResponse response) {
        return transmit((byte) 0xAB, (byte) 0xFF, payload, offset, length, response);
    }

    public int sendPlainBFull(byte[] payload, ObuFrame.ObuResponse response) {
        return sendPlainB(payload, 0, payload.length, response);
    }

    public int sendPlainCFull(byte[] payload, ObuFrame.ObuResponse response) {
        return sendPlainC(payload, 0, payload.length, response);
    }

    /**
     * 0xAA joins 0xA3 and 0xA4 as the types that carry the caller's group byte as sub-type.
     */
    public int sendTaggedA(byte frameGroup, byte[] payload, int offset, int length, ObuFrame.ObuResponse response) {
        return transmit((byte) 0xAA, frameGroup, payload, offset, length, response);
    }

    public int sendPlainBHex(String hexPayload, ObuFrame.ObuResponse response) {
        byte[] payload = HexUtil.hexToBytes(hexPayload);
        return sendPlainB(payload, 0, payload.length, response);
    }

    public int sendPlainCHex(String hexPayload, ObuFrame.ObuResponse response) {
        byte[] payload = HexUtil.hexToBytes(hexPayload);
        return sendPlainC(payload, 0, payload.length, response);
    }

    public int sendTaggedAFull(byte frameGroup, byte[] payload, ObuFrame.ObuResponse response) {
        return sendTaggedA(frameGroup, payload, 0, payload.length, response);
    }

    public int sendTaggedAHex(byte frameGroup, String hexPayload, ObuFrame.ObuResponse response) {
        byte[] payload = HexUtil.hexToBytes(hexPayload);
        return sendTaggedA(frameGroup, payload, 0, payload.length, response);
    }

    /**
     * Like sendHeartbeat, this sends a payload-free frame. 0xA8 and 0xA2 are among the types that
     * FrameBuilder.encode writes as a single byte.
     */
    public int sendQuery(ObuFrame.ObuResponse response) {
        return transmit((byte) 0xA8, (byte) 0xFF, null, 0, 0, response);
    }

    public abstract int closeLink();

    /**
     * Every send helper in this class ends here, so the frame handling for all of them lives only
     * in subclass implementations of this method.
     */
    public abstract int transmit(byte frameType, byte subType, byte[] payload, int offset, int length, ObuFrame.ObuResponse response);

    /**
     * Accepts codes in either sign, so -0x15 and 0x15 both return the timeout text.
     */
    public String errorMessage(int code) {
        // Negation leaves Integer.MIN_VALUE negative, so that input matches no case and reaches
        // the default text as 80000000.
        if (code < 0) {
            code = -code;
        }
        switch (code) {
            case 0:
                return "操作成功!";
            case 0x10:
                return "启动本地服务失败!";
            case 0x11:
                return "与本地服务断开!";
            case 0x12:
                return "数据包格式错误!";
            case 0x13:
                return "缓冲区溢出!";
            case 0x14:
                return "正在进行读写操作!";
            case 0x15:
                return "操作超时!";
            case 0x16:
                return "BLE设备初始化失败!";
            case 0x17:
                return "连接GATT失败!";
            case 0x18:
                return "GATT 服务断开!";
            case 0x19:
                return "查找BLE服务项错误!";
            case 0x1A:
                return "查找BLE服务失败!";
            case 0x1B:
                return "数据链路层数据格式错误!";
            case 0x1C:
                return "写入数据失败!";
            case 0x1D:
                return "OBU属性不可读!";
            case 0x1E:
                return "OBU属性没有找到!";
            case 0x1F:
                return "LLC层数据包丢失!";
            case 0x21:
                return "没有找到服务器!";
            case 0x22:
                return "服务器端口错误!";
            case 0x23:
                return "连接到服务器!";
            case 0x24:
                return "无效设备!";
            case 0x25:
                return "设备已关闭!";
            case 0x26:
                return "连接设备失败";
            case 0x27:
                return "操作中断!";
            case 0xFF:
                return "未失错误!";
            default:
                // Unlisted codes are shown as eight lower-case hex digits; for example, 0x20
                // prints as 00000020.
                return String.format("未知错误代码 %08x !", code);
        }
    }
}
