/*
 * Exchanges item-list commands, plus two short reads, with the device. sendCommand encodes the
 * caller's hex items with buildPayload and frames them with a command code, a metadata flag and a
 * little-endian length. It sends the frame through ObuProtocol.doCommandAndRead and checks the
 * reply header. It then hands the reply data to parseResponse, which writes the reply items back
 * into the same array. Here the reply length sits in bytes 3–4 and the data starts at 5.
 */
package app.ble.device;

public class ObuCommands {
    /**
     * Sets the size of both the request and the reply buffers. A payload longer than bufferSize −
     * 4 bytes makes the copy into the request buffer throw.
     */
    public static int bufferSize = 1500;

    /**
     *
     * @param commandType 0、1、2 分别发送指令 0xA3、0xA4、0xA8
     * @param rsData 请求数据项，同时保存响应数据
     * @return 0-成功，-1-通信失败或应答错误，-2-响应数据解析失败
     */
    public static int sendCommand(byte commandType, boolean isMetadata, String[] rsData) {
        byte[] commandData = new byte[bufferSize];
        byte[] resData = new byte[bufferSize];

        byte[] reqData = buildPayload(rsData);

        if (commandType == 0) {
            commandData[0] = (byte) 0xA3;
        } else if (commandType == 1) {
            commandData[0] = (byte) 0xA4;
        } else if (commandType == 2) {
            commandData[0] = (byte) 0xA8;
        }

        commandData[1] = (byte) (isMetadata ? 0x01 : 0x00);
        commandData[2] = (byte) (reqData.length & 0xFF);
        commandData[3] = (byte) ((reqData.length >> 8) & 0xFF);
        System.arraycopy(reqData, 0, commandData, 4, reqData.length);

        // A result of zero or less counts as a communication failure.
        int irst = ObuProtocol.doCommandAndRead(commandData, reqData.length + 4, resData);
        if (irst <= 0) {
            return -1;
        }

        // Each command expects its own reply code: A3 gets B3, A4 gets B4 and A8 gets B8.
        if ((commandType == 0 && resData[0] != (byte) 0xB3) ||
                (commandType == 1 && resData[0] != (byte) 0xB4) ||
                (commandType == 2 && resData[0] != (byte) 0xB8)) {
            return -1;
        }

        if (!(resData[1] == 0x00 || resData[1] == (byte) 0xCF)) {
            return -1;
        }

        // The length must be positive and fit in the buffer after the 5-byte header. For example,
        // bytes 14 00 take 20 bytes of data from offset 5.
        int rspDataLen = (resData[3] & 0x000000FF) | ((resData[4] << 8) & 0x0000FF00);
        if (rspDataLen <= 0 || rspDataLen > resData.length - 5) {
            return -1;
        }

        String resDataString = DebugUtil.bytesToHex(resData, 5, rspDataLen);
        // A -2 result means the data did not match the A3/A2 layout. rsData may then be nulled or
        // only partly filled.
        if (!parseResponse(resDataString, rsData)) {
            return -2;
        }

        return 0;
    }

    /**
     * 读取 OBU ID
     */
    public static String readObuId() {
        // Both reads use sendSubCommand and take bytes from offset 4: four bytes for the ID, eight
        // for the serial.
        byte[] resp = ObuProtocol.sendSubCommand(new byte[]{(byte) 0xC6}, 1);
        if (resp == null || resp.length < 8) {
            return null;
        }
        return DebugUtil.bytesToHex(resp, 4, 4);
    }

    /**
     * 读取 OBU 序列号
     */
    public static String readObuSerial() {
        byte[] resp = ObuProtocol.sendSubCommand(new byte[]{(byte) 0xC5}, 1);
        if (resp == null || resp.length < 12) {
            return null;
        }
        return DebugUtil.bytesToHex(resp, 4, 8);
    }


    /**
     * 组装 0xA1 数据包，每个数据项封装为一个 0xA4 子项
     */
    public static byte[] buildPayload(String[] itemString) {
        // Each item takes its byte count plus 12: a 2-byte A4 header and 10 fixed bytes around the
        // data. For example, the single item "1122" gives aSNlen 14 and the payload A1 0E A4 0C 38
        // 01 <index> 39 <length> 11 22 3C 03 90 00 00.
        int aSNlen = 0;
        for (int i = 0; i < itemString.length; i++) {
            aSNlen = aSNlen + itemString[i].length() / 2 + 12;
        }
        byte[] payload = new byte[aSNlen + 2];
        payload[0] = (byte) 0xA1;
        payload[1] = (byte) aSNlen;

        int sourceSeq = 2;
        for (int i = 0; i < itemString.length; i++) {
            byte[] bytesValue = DebugUtil.hexStringToBytes(itemString[i]);
            payload[sourceSeq++] = (byte) 0xA4;
            payload[sourceSeq++] = (byte) (10 + bytesValue.length);

            // The 1-based item index and the data length each come in as the first byte of
            // intToBytesLe.
            String sourceString = "3801"
                    + DebugUtil.bytesToHex(DebugUtil.intToBytesLe(i + 1), 0, 1)
                    + "39" + DebugUtil.bytesToHex(DebugUtil.intToBytesLe(bytesValue.length), 0, 1)
                    + itemString[i] + "3C03900000";
            byte[] sourceByte = DebugUtil.hexStringToBytes(sourceString);
            System.arraycopy(sourceByte, 0, payload, sourceSeq, sourceByte.length);
            sourceSeq = sourceSeq + sourceByte.length;
        }
        return payload;
    }

    /**
     * 解析 0xA3 应答数据包，将各 0xA2 子项的数据写回 itemString
     */
    public static boolean parseResponse(String resString, String[] itemString) {
        if (resString == null || resString.length() <= 0) {
            return false;
        }

        byte[] resByte = DebugUtil.hexStringToBytes(resString);

        if (resByte.length < 2) {
            return false;
        }

        if (resByte[0] != (byte) 0xA3) {
            return false;
        }
        System.out.println("resData-len->"+resByte[1]);

        // resByte[1] is read as unsigned, so bodies of up to 255 bytes can pass, and a length of 1
        // is rejected.
        if ((resByte[1] & 0xFF) != resByte.length - 2 || resByte[1] == 0x01) {
            return false;
        }

        // Every entry is nulled before parsing. On a later failure, the array holds the items
        // parsed so far, with nulls after them.
        for (int i = 0; i < itemString.length; i++) {
            itemString[i] = null;
        }

        // For example, A3 05 A2 03 xx 11 22 gives one item "1122". Here 05 matches the 5 bytes
        // after the header, and itemLen 3 passes over xx and then reads 2 bytes.
        int ci = 2;
        for (int i = 0; i < itemString.length; i++) {
            if (ci + 2 > resByte.length) {
                return false;
            }
            if (resByte[ci++] != (byte) 0xA2) {
                return false;
            }
            // The length byte is read as unsigned. The next byte is passed over, and the data is
            // itemLen − 1 bytes.
            int itemLen = resByte[ci++] & 0xFF;

            ci += 1;

            if (itemLen < 1 || ci + itemLen - 1 > resByte.length) {
                return false;
            }

            itemString[i] = DebugUtil.bytesToHex(resByte, ci, itemLen - 1);
            // This advances itemLen - 1 bytes from the data start, which lands just past the
            // data's end.
            ci += itemLen - 1;
        }

        return true;
    }

}
