/*
 * Helpers that work on APDU commands held as hex strings, two characters per byte: block padding
 * and cutting a command down to its declared length.
 */
package obu.ble;

import obu.ble.link.HexUtil;

public class ApduUtil {
    public final static String TAG = "l";

    /**
     * Pads with 80 then 00 bytes up to a multiple of blockLen; input already aligned comes back
     * unchanged. Example: 3 bytes with blockLen 8 gives mod 3, then 80 and four 00 bytes, 8 bytes
     * in all.
     */
    public static String padding(String cmdStr, int blockLen) {
        int byteLen = cmdStr.length() / 2;
        int mod = byteLen % blockLen;
        if (mod == 0) {
            return cmdStr;
        }

        StringBuilder str = new StringBuilder(cmdStr);
        str.append("80"); // byte len of padding is 1
        for (int i = mod + 1; i < blockLen; i++) {
            str.append("00");
        }

        return str.toString();
    }

    // 按Lc截取APDU命令(5字节头 + Lc字节数据)
    public static String trimCommand(String cmdData) {
        // Fewer than 5 header bytes gives an empty string. Example: 00A4000002100199 has Lc 02, so
        // 7 bytes are kept and the trailing 99 is dropped.
        if (cmdData.length() < 10) {
            return "";
        }

        int cmdLen = HexUtil.hexToInt(cmdData.substring(8, 10));
        cmdLen += 5;
        if(cmdData.length() > cmdLen * 2) {
            return cmdData.substring(0, cmdLen * 2);
        } else {
            return cmdData;
        }
    }

    public static String trimResponse(String cmdData) {
        return "";
    }
}
