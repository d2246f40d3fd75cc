/*
 * Routes card-reader and OBU operations over BLE to one of several protocol classes, chosen on
 * every call by the static mode byte: 0 is BleProtocol, 1 is CardReaderLink, 3 and 4 are
 * DeviceProtocol, 9 is BleTransport, and 2 and 5 to 8 mostly ObuProtocol, with LegacyPacketCodec,
 * PacketCodec or ObuCommands in places. Card commands are hex strings that encodeLength wraps in a
 * 0x80 packet; parseTlv splits the 0x81 reply back into the caller's array, and verifySwStatus
 * decodes the status word into the shared mSWStatus and result. Higher-level card flows such as
 * issue info, purchase, load and record reads chain transmit calls and return mSWStatus at the
 * first null reply. Firmware helpers either cut an image into CRC-checked 512-byte blocks or send
 * HexFileParser segments, resuming through preImgFileId and sendIndex. All state lives in static
 * fields, so mode must be set before setGatt and before any other call reads it.
 */
package app.ble.device;

import android.bluetooth.BluetoothGatt;
import android.text.TextUtils;
import android.util.Log;

import com.lannovio.obusdk.data.InitInfo;

import app.crypto.CryptoUtil2;
import obu.sdk.model.CardOwner;
import obu.sdk.model.CardRecord;
import obu.sdk.model.ObuResult;
import obu.sdk.model.ObuSystemInformation;
import obu.sdk.model.ShakeHandInfo;
import obu.sdk.model.TransactionRecord;
import device.util.HexFileParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * BLE API: routes every operation to the protocol implementation selected by {@link #mode}.
 */
public class BleApi {

    /** Selects the link/protocol implementation used by the calls below. */
    public static byte mode = 2;

    /**
     * Shared result slot: verifySwStatus and the two readWithStatusCheck variants store code 65545
     * with the 16-bit status word here, and the last three methods store OPERATION_FAILED; callers
     * read it after a call returns.
     */
    public static ObuResult result = new ObuResult();
    /** Last card status word (SW1SW2). */
    public static int mSWStatus;
    /** Checksum of the image of the last firmware transfer, used to resume it. */
    public static int preImgFileId = 0;
    /** Next segment to send when a firmware transfer is resumed. */
    public static int sendIndex = 0;
    /** Cleared while parsing when no further transaction records are available. */
    public static boolean readingRecords = false;

    /**
     * check and get the online status
     * @return true or false
     */
    public static boolean isLinkOnline() {
        // Modes other than 0 and 2 report offline without touching any link.
        boolean pretStatus = false;
        if (mode == 0) {
            pretStatus = BleProtocol.pingDevice();
        } else if (mode == 2) {
            pretStatus = ObuProtocol.checkLinkOnline();
        }

        return pretStatus;
    }

    /**
     * get the module status
     *
     * @return 0, 1 or 2 depending on the reported status, -1 on failure
     */
    public static int queryStatusCode() {
        // In mode 0 only a null reply from the parameter query is checked, so any answer at all
        // leaves the result at 0.
        int nStatus = 0;

        if (mode == 0) {
            if (BleProtocol.queryParameter((byte) 2, (byte) 1) == null) {
                nStatus = -1;
            }
        } else {
            byte[] aszBuffer = null;
            if (mode == 2) {
                aszBuffer = ObuProtocol.queryModuleState();
            }

            if (aszBuffer == null)
                nStatus = -1;
            else {
                // The low nibble of byte 4 is the length of the status field, and the field ends
                // at the index held in byte 2; e.g. byte 2 = 10 and byte 4 = 0x23 give length 3,
                // so bytes 7 to 9 are converted to hex.
                int nLength = aszBuffer[4] & 0xF;
                String strStatus = DebugUtil.bytesToHex(aszBuffer, aszBuffer[2] - nLength, nLength);

                DebugUtil.writeBleLog(strStatus);
                if (strStatus.indexOf("") >= 0)
                    nStatus = 1;
                else if (strStatus.indexOf("") >= 0)
                    nStatus = 2;
            }
        }

        return nStatus;
    }

    /**
     * Sends an address whose hex pairs are separated by one character to the device.
     * @return result of the device, true for modes without this feature
     */
    public static boolean verifyCode(String pwd) {
        // Drops the separator characters at indexes 2, 5, 8, 11 and 14, keeping six hex pairs;
        // e.g. "12:34:56:78:9A:BC" becomes "123456789ABC". An input shorter than 15 characters
        // makes substring throw StringIndexOutOfBoundsException.
        pwd = pwd.substring(0, 2) + pwd.substring(3, 5) + pwd.substring(6, 8) + pwd.substring(9, 11) + pwd.substring(12, 14) + pwd.substring(15);

        byte[] pszBuffer = DebugUtil.hexStringToBytes(pwd);

        // Modes that match no branch (1, 3, 4, 9) return true without sending anything.
        boolean lret = true;

        if (mode == 0) {
            lret = BleProtocol.setMacAddress(pszBuffer);
        } else if (mode == 2 || mode == 5 || mode == 6 || mode == 7 || mode == 8) {
            lret = ObuProtocol.writeKeyBlock(pszBuffer);
        }

        return lret;
    }

    /**
     * Reads through BleTransport whatever the mode, and passes the response to parseResponse
     * without a null check; a new ShakeHandInfo is returned in every case.
     */
    public static ShakeHandInfo getShakeHandInfo() {
        String response = BleTransport.readDeviceId();
        ShakeHandInfo shakeHandInfo = new ShakeHandInfo();
        shakeHandInfo.parseResponse(response);
        return shakeHandInfo;
    }

    /**
     * Each branch hands the GATT to the writer that the mode uses and, for modes 1 to 8, calls the
     * reset or clear method of the protocol behind that writer; modes 0 and 9 only store the GATT
     * in their own class.
     */
    public static void setGatt(BluetoothGatt gatt) {
        if (mode == 0) {
            BleProtocol.setGatt(gatt);
        } else if (mode == 2 || mode == 5 || mode == 6 || mode == 7 || mode == 8) {
            BleWriter.setGatt(gatt);
            ObuProtocol.resetBusy();
        } else if (mode == 3 || mode == 4) {
            BleWriter.setGatt(gatt);
            DeviceProtocol.clearBusy();
        } else if (mode == 1) {
            BleWriter.setGatt(gatt);
            CardReaderLink.clearBusy();
        } else if (mode == 9) {
            BleTransport.setGatt(gatt);
        }
    }

    /**
     * Synchronized on the class, so only one thread at a time runs this dispatch. Modes 3, 4 and 6
     * return 0 whatever happens, because the call's outcome is not kept.
     */
    public static synchronized int sendRawData(byte[] data) {
        int result = 0;
        if (mode == 0) {
            result = BleProtocol.writeBuffer(data, 0, data.length);
        } else if (mode == 3 || mode == 4) {
            DeviceProtocol.sendBytes(data, 0, data.length);
        } else if (mode == 6) {
            ObuProtocol.writeToReceiveBuffer(data, 0, data.length);
        } else if (mode == 9) {
            result = BleTransport.writeBuffer(data, 0, data.length);
        } else {
            result = BleWriter.processRecvFrame(data);
        }

        return result;
    }

    /**
     * Signals the end of a write: mode 0 and mode 9 use their own hook, and every other mode goes
     * to BleWriter.markReadyToSend.
     */
    public static void closeChannel() {
        if (mode == 0) {
            BleProtocol.onWriteAck();
        } else if (mode == 9) {
            BleTransport.notifyWriteDone();
        } else {
            BleWriter.markReadyToSend();
        }
    }

    /**
     * get the standby status
     * @return true or false
     */
    public static boolean isStandby() {
        // Only mode 2 has a standby query; every other mode reports false.
        boolean retStatus = false;
        if (mode == 2)
            retStatus = ObuProtocol.checkLinkStandby();
        return retStatus;
    }

    /**
     * check the selftest result
     */
    public static int checkSelfTestResult() {
        // -1 stands for "not supported" in every mode except 2, which returns the protocol's own
        // self-test code.
        int nStatus = -1;

        if (mode == 0)
            return nStatus;
        else if (mode == 2)
            nStatus = ObuProtocol.checkSelfTest();

        return nStatus;
    }

    public static int queryStatusByteValue(byte statusLen) {
        // Same pattern as checkSelfTestResult: only mode 2 queries the device, passing statusLen
        // through unchanged.
        int nStatus = -1;

        if (mode == 0)
            return nStatus;
        else if (mode == 2)
            nStatus = ObuProtocol.queryStatusByte(statusLen);
        return nStatus;
    }

    public static byte getLastStatus() {
        // Mode 9 matches no branch and returns 0, which cannot be told apart from a real status
        // byte of 0.
        byte statusByte = 0;

        if (mode == 0)
            statusByte = BleProtocol.lastStatus;
        else if (mode == 2 || mode == 5 || mode == 6 || mode == 7 || mode == 8)
            statusByte = ObuProtocol.lastStatus;
        else if (mode == 1)
            statusByte = CardReaderLink.getTerminalStatus();
        else if (mode == 3 || mode == 4)
            statusByte = DeviceProtocol.getStatusByte();

        return statusByte;
    }

    /**
     * Sets the work mode.
     * @return true or false
     */
    public static boolean setWorkMode(byte flag) {
        // Only modes 0 and 2 can set the work mode; the rest return false.
        boolean bRet = false;

        if (mode == 0) {
            bRet = BleProtocol.setDeviceFlag(flag);
        } else if (mode == 2) {
            bRet = ObuProtocol.setParam(flag);
        }

        return bRet;
    }

    public static byte getStatus() {
        byte byRet = 0;

        // Mode 0 reads a two-byte id and returns its first byte; if the read fails the value stays
        // 0.
        if (mode == 0) {
            byte[] pszBuffer = new byte[2];

            if (BleProtocol.readDeviceId(pszBuffer))
                byRet = pszBuffer[0];
        } else if (mode == 2 || mode == 5 || mode == 6 || mode == 7 || mode == 8) {
            byRet = ObuProtocol.readStatusByte();
        } else if (mode == 1) {
            byRet = CardReaderLink.getTerminalStatus();
        } else if (mode == 3 || mode == 4) {
            byRet = DeviceProtocol.getStatusByte();
        }

        return byRet;
    }

    /**
     * 获取设备 ID
     */
    public static String getDeviceId() {
        // Only mode 1 uses the card reader; every other mode, including 0 and 2, asks
        // DeviceProtocol.
        String sRet;

        if (mode == 1)
            sRet = CardReaderLink.getDeviceId();
        else
            sRet = DeviceProtocol.getDeviceId();

        return sRet;
    }

    /**
     * Null or empty input returns an empty string. Otherwise the first four characters are skipped
     * before decryption, so input of one to three characters makes substring throw.
     */
    public static String decryptCipher(String sData) {

        if (sData == null || sData.equals(""))
            return "";

        String str = sData.substring(4, sData.length());

        str = CryptoUtil2.decrypt(str, "");

        return str;
    }

    /**
     * 获取蓝牙设备名称
     */
    public static String getDeviceName() {
        // Only mode 2 reads a name; mode 0 and the others return null.
        String strRet = null;

        if (mode == 0)
            return strRet;
        else if (mode == 2) {
            strRet = ObuProtocol.readDeviceName();
        }
        return strRet;
    }

    public static int getStatusCode() {
        int statusCode = -1;

        // -1 marks modes without a status-code query; mode 2 returns what the protocol reads.
        if (mode == 0)
            return statusCode;
        else if (mode == 2) {
            statusCode = ObuProtocol.readStatusCode();
        }

        return statusCode;
    }

    public static int getSwStatus() {
        return mSWStatus;
    }

    public static String readHash(String strFileId) {
        String sRet = null;

        // Ids of any length other than 8 characters return null before the mode is checked.
        if (strFileId != null && strFileId.length() == 8) {
            if (mode == 0)
                return null;
            if (mode == 2)
                sRet = ObuProtocol.readHashString(strFileId);
        }

        return sRet;
    }

    /**
     * 读终端机初始化信息
     *
     * @return InitInfo对象
     */
    public static InitInfo readInitInfo() {

        byte[] result;

        // Only mode 1 reads from the card reader; every other mode asks DeviceProtocol for the
        // same block.
        if (mode == 1)
            result = CardReaderLink.readCardInfo();
        else
            result = DeviceProtocol.getDeviceInfo();

        if (result == null) {
            return null;
        }

        // Byte 3 of the response is split into its high and low hex digit. Each digit is turned
        // into a binary string by DebugUtil and passed through normalizeString, and the two are
        // joined; buildInitInfo then reads eight characters of that result by position.
        String info = DebugUtil.bytesToHex(result, 3, 1);
        String normalString_1 = info.substring(0, 1);
        String normalString_2 = info.substring(1, 2);

        return buildInitInfo(normalizeString(DebugUtil.hexToBinaryString(normalString_1)) + normalizeString(DebugUtil.hexToBinaryString(normalString_2)));
    }

    /**
     * 制卡指令.
     * @return TAC值为16进制表示
     */
    public static String loadCreditWriteCard(String strSelect) {

        // Sends one command through transmit and returns the first 8 hex characters (4 bytes) of
        // its reply as the TAC, or an empty string when transmit fails.
        DebugUtil.writeBleLog("loadCreditWriteCard start");

        strSelect = "" + strSelect;
        String ret = transmit(strSelect);
        if (ret == null) {
            logError("creditExecuteWrite: command=" + strSelect);
            return "";
        }

        // 制卡返回交易验证码TAC
        String sTAC = ret.substring(0, 8);
        System.out.println("creditExecuteWrite: sTAC=" + sTAC);

        DebugUtil.writeBleLog("loadCreditWriteCard end");

        System.out.println("");

        return sTAC;
    }

    /**
     * 获取设备标签
     */
    public static String getDeviceLabel() {
        // Only mode 2 has a label to read; other modes return null.
        if (mode == 2)
            return ObuProtocol.readDeviceLabel();

        return null;
    }

    public static void sendReset() {
        // Goes straight to ObuProtocol whatever the mode.
        ObuProtocol.sendResetCommand();
    }

    /**
     * Reads the segments 1..9 in turn and joins them.
     *
     * @return the joined segments, or null if none was read
     */
    public static String readAllSegments() {

        // Mode 0 has no segment store and returns null at once.
        if (mode == 0)
            return null;

        String tmp = null;
        String szRet = "";

        // Asks for indexes 1 through 9 and stops at the first null, so later segments are never
        // read past a gap. In modes with no branch here (1, 3, 4, 8, 9), tmp stays null and the
        // loop ends on its first pass.
        for (int i = 1; i < 10; i++) {
            if (mode == 2)
                tmp = ObuProtocol.readStringByIndex(i);
            else if (mode == 5 || mode == 6)
                tmp = LegacyPacketCodec.requestLegacyInfo(i);
            else if (mode == 7)
                tmp = PacketCodec.requestInfo(i);

            if (tmp == null)
                break;

            szRet = szRet + tmp;
        }

        if (szRet == "")
            return null;

        return szRet;
    }

    public static boolean checkString(String tac) {
        // Only mode 2 writes the text field; other modes return false without sending.
        if (mode == 2)
            return ObuProtocol.writeTextField(tac);

        return false;
    }

    /**
     * 向读卡器发送命令.
     * @param strCmd 命令
     * @return 返回值为16进制表示
     */
    public static String transmit(String strCmd) {

        String value;

        // Mode 0 goes through readWithStatusCheckRaw, which returns null for any status other than
        // 0x9000. Other modes use sendApdu, which also lets 0x9406 through as the string "9406",
        // so callers that only check for null treat that status as success.
        if (mode == 0) {
            value = readWithStatusCheckRaw(strCmd);
        } else {
            value = sendApdu(strCmd);
        }

        return value;
    }

    public static String getSerialNumber() {
        String sRet = null;

        // Mode 9 matches no branch, so the serial stays null.
        if (mode == 0)
            sRet = BleProtocol.getDeviceUid();
        else if (mode == 2 || mode == 5 || mode == 6 || mode == 7 || mode == 8)
            sRet = ObuProtocol.readObuSerial();
        else if (mode == 1)
            sRet = CardReaderLink.getDeviceSerial();
        else if (mode == 3 || mode == 4)
            sRet = DeviceProtocol.getDeviceCode();

        return sRet;
    }

    public static ObuSystemInformation readSystemInfo() {
        // Sends a type-2 request through readCardField, which already requires a 0x9000 status; an
        // empty or null reply gives null instead of a half-filled object.
        String response = readCardField((byte) 2, "");
        if (TextUtils.isEmpty(response)) {
            return null;
        }

        ObuSystemInformation info = new ObuSystemInformation();
        info.parseSystemInfo(response);
        return info;
    }

    public static String getSerialPrefix() {
        String strRet = null;

        // Mode 0 takes its prefix from the BLE MAC address; modes 1, 3, 4 and 9 return null.
        if (mode == 0)
            strRet = BleProtocol.getMacAddress();
        else if (mode == 2 || mode == 5 || mode == 6 || mode == 7 || mode == 8) {
            strRet = ObuProtocol.readSerialPrefix();
        }
        return strRet;
    }

    /**
     * 读取卡的整体信息.
     */
    public static String readCardInfo() {

        String strRet = null;

        // Each protocol answers with a different source, such as the device name in mode 0 or the
        // card UID in mode 1; the string is returned as it arrives.
        if (mode == 0)
            strRet = BleProtocol.getDeviceName();
        else if (mode == 2 || mode == 5 || mode == 6 || mode == 7 || mode == 8)
            strRet = ObuProtocol.readCardInfo();
        else if (mode == 1)
            strRet = CardReaderLink.getCardUid();
        else if (mode == 3 || mode == 4)
            strRet = DeviceProtocol.getModelName();

        return strRet;
    }

    /**
     * Mode 8 sends a type-2 command through ObuCommands. Every other mode wraps the single command
     * with encodeLength, sends it through PacketCodec.sendFlaggedData and unpacks the 0x81 reply
     * into sRet[0]. Either way the reply must end in 0x9000, or null is returned.
     */
    public static String sendPacketApdu(String strData) {
        // The one-element array is both input and output: the command goes in and the transport or
        // parseTlv replaces it with the reply.
        String[] sRet = {strData};
        int nRet;

        if (mode == 8) {
            nRet = ObuCommands.sendCommand((byte) 2, false, sRet);
        } else {
            byte[] szLink = encodeLength(1, sRet);
            if (szLink == null)
                return null;

            if (!parseTlv(PacketCodec.sendFlaggedData(false, szLink), 1, sRet))
                return null;
            nRet = 0;
        }

        if (nRet != 0)
            return null;

        if (verifySwStatus(1, sRet) != 0x9000)
            return null;

        return sRet[0];
    }

    public static String decryptCipherAlt(String sData) {

        if (sData == null || sData.equals(""))
            return "";

        String str = sData.substring(4, sData.length());

        // Same trimming as decryptCipher, but uses CryptoUtil2.decryptWithMode with mode 1.
        str = CryptoUtil2.decryptWithMode(str, 1);

        return str;
    }

    /**
     * Returns -1 when the packet would exceed 384 bytes and -2 for no reply or a bad TLV. Only
     * mode 2 actually sends, so every other mode gets -2 once encoding succeeds. The status word
     * is not checked here; writeCardKey, readMemory and the other memory helpers check the first
     * two reply bytes themselves.
     */
    public static int exchangeApdu(int lenNumber, String[] ss) {
        byte[] szLink = encodeLength(lenNumber, ss);
        if (szLink == null)
            return -1;

        String szRet = null;
        if (mode == 2)
            szRet = ObuProtocol.sendCommandString(false, szLink);

        if (szRet == null)
            return -2;

        if (!parseTlv(szRet, lenNumber, ss)) {
            return -2;
        }

        return 0;
    }

    /**
     * Plain and secure variants differ only in the encrypt flag handed to exchangeCommand, which
     * picks the protocol call or frame type.
     */
    public static int exchangeApduPlain(int lenNumber, String[] ss) {
        return exchangeCommand(false, lenNumber, ss);
    }

    public static int exchangeApduSecure(int lenNumber, String[] ss) {
        return exchangeCommand(true, lenNumber, ss);
    }

    public static String decryptCipherZero(String sData) {

        if (sData == null || sData.equals(""))
            return "";

        String str = sData.substring(4, sData.length());

        // Same trimming as decryptCipher, but uses decryptWithMode with mode 0.
        str = CryptoUtil2.decryptWithMode(str, 0);

        return str;
    }

    public static String decryptCipherBlank(String sData) {

        if (sData == null || sData.equals(""))
            return "";

        // Same steps as decryptCipher: trim four characters, then CryptoUtil2.decrypt.
        String str = sData.substring(4, sData.length());

        str = CryptoUtil2.decrypt(str, "");

        return str;
    }

    public static String readDeviceDetail() {
        // Modes 1, 3, 4 and 9 have no version query and return null.
        if (mode == 0)
            return BleProtocol.getFirmwareVersion();
        if (mode == 2 || mode == 5 || mode == 6 || mode == 7 || mode == 8)
            return ObuProtocol.getVersionInfo();
        return null;
    }

    /**
     * 连续读，采用密钥加密连接通信
     * @param strApdu 所执行的命令
     * @return 卡返回的信息
     */
    public static String readCardData(String strApdu) {

        String retCode;

        // Neither path checks the status word: mode 0 returns the raw samCommand reply, and other
        // modes return the unpacked field from the encrypted exchangeCommand path.
        if (mode == 0) {
            retCode = BleProtocol.samCommand(strApdu);
        } else {
            String[] cmds = {strApdu};
            int nRet = exchangeCommand(true, 1, cmds);
            if (nRet != 0)
                return null;

            retCode = cmds[0];
        }

        return retCode;
    }

    /**
     * 是否是有效的id
     * @return true or false
     */
    public static boolean isValidId(String idCode) {
        boolean bRet = false;

        // Rejects null, empty and over-16-character ids before any device call; mode 9 then
        // matches no branch and also returns false.
        if (idCode == null || idCode.length() == 0)
            return false;
        else if (idCode.length() > 16)
            return false;

        if (mode == 0)
            bRet = BleProtocol.setDeviceUid(idCode);
        else if (mode == 2 || mode == 5 || mode == 6 || mode == 7 || mode == 8)
            bRet = ObuProtocol.writeEf04String(idCode);
        else if (mode == 1)
            bRet = CardReaderLink.setDisplayText(idCode);
        else if (mode == 3 || mode == 4)
            bRet = DeviceProtocol.sendString(idCode);

        return bRet;
    }

    public static String readWithStatusCheck(String pinCode) {

        // Set to 1 before the call, so when samCommand returns null, callers that read mSWStatus
        // see 1 rather than a stale word.
        mSWStatus = 1;

        String retPin = BleProtocol.samCommand(pinCode);
        if (retPin != null) {
            int len = retPin.length();
            if (len < 4) {
                return null;
            }

            // The last 4 hex characters are the status word SW1SW2; e.g. a reply ending "6A82"
            // sets 0x6A82 and returns null. A reply ending "9000" is returned whole, with the
            // status still attached.
            byte[] tmpBuf = DebugUtil.hexStringToBytes(retPin.substring(len - 4, len));
            mSWStatus = ((tmpBuf[0] << 8) & 0xff00) | (tmpBuf[1] & 0xff);
            result.setResult(65545, mSWStatus & 0xFFFF);

            if (mSWStatus != 0x9000)
                return null;
        }

        return retPin;
    }

    /**
     * 带状态验证写多字节
     */
    public static boolean writeStringData(String strWrite2) {
        // Encodes the text as GBK and sends it under tag 0x83 with a 0x00 parameter; only mode 1
        // uses the card reader, and all others go to DeviceProtocol.sendSetOption.
        byte[] writeBuf = DebugUtil.stringToGbkBytes(strWrite2);
        if (mode == 1)
            return CardReaderLink.sendParamTagged((byte) 0x83, (byte) 0x00, writeBuf);
        else
            return DeviceProtocol.sendSetOption((byte) 0x83, (byte) 0x00, writeBuf);
    }

    public static String getDeviceSerial() {
        return mode == 2 ? ObuProtocol.readSerialString() : null;
    }

    /**
     * 获取生成空白卡数据
     */
    public static String getNullRecord() {

        // Builds 46 '0' characters, the same width as the record body that parseTransactionRecords
        // compares against to spot an empty record.
        String record = "";

        for (int i = 0; i < 46; i++) {
            record += "0";
        }

        return record;
    }

    public static boolean readDeviceType() {
        // Queries ObuProtocol whatever the mode and reports only whether any answer came back.
        return (ObuProtocol.queryHardwareInfo() != null);
    }

    public static String readTerminalInfo() {
        return mode == 1 ? CardReaderLink.getHardwareVersion() : DeviceProtocol.getDeviceName();
    }

    /**
     * Looks up a key in mnt/sdcard/key.txt, whose lines have the form "key|value".
     *
     * @return the value, or "" if not found
     */
    public static String lookupKey(String key) {

        // Null or empty keys return an empty string without opening the file.
        String key_value = "";

        if (key == null || key.length() <= 0)
            return key_value;

        try {
            File dirFile = new File("mnt/sdcard/key.txt");
            BufferedReader bre = new BufferedReader(new InputStreamReader(new FileInputStream(dirFile), "UTF-8"));
            String str;
            while ((str = bre.readLine()) != null) {
                // Each line is split on '|', and the first line whose first field equals the key
                // wins. A matching line with no '|' has no data[1]; the exception this throws,
                // like a missing file, is caught and printed, and an empty string is returned.
                String[] data = str.split("\\|");
                if (key.equals(data[0])) {
                    key_value = data[1];
                    break;
                }
            }
            bre.close();
        } catch (Exception e) {
            System.out.println(e);
        }

        return key_value;
    }

    public static String readVerified(String pin) {

        // Mode 0 needs configure to succeed first, and tries it at most twice; two failures return
        // null.
        if (mode == 0) {
            boolean bResult = false;

            for (int i = 0; i < 2; i++) {
                bResult = BleProtocol.configure((byte) 0);
                if (bResult)
                    break;
            }

            if (!bResult)
                return null;
        }

        String strCard = readCardInfo();

        // Other modes retry a failed read once, unless the last status byte is -111, in which case
        // the serial prefix is read instead.
        if (strCard == null && mode != 0) {
            if (getLastStatus() == -111) {
                strCard = getSerialPrefix();
            } else {
                strCard = readCardInfo();
            }
        }

        if (strCard != null) {
            // The PIN is passed to verifyCode, so it must have at least 15 characters; its result
            // is ignored, and the card string is returned whether or not the device accepted it.
            verifyCode(pin);
        }

        return strCard;
    }

    public static String readPacketPayload() {

        byte[] retBuff = PacketCodec.readStatus();

        String strRet = null;
        // Byte 2 of the status frame is the payload length, and the payload starts at byte 3.
        if (retBuff != null)
            strRet = DebugUtil.bytesToHex(retBuff, 3, retBuff[2] & 0xFF);

        return strRet;
    }

    public static byte[] readFile(String path) {
        File fil = new File(path);
        // A missing path returns null. A read error after the buffer is allocated still returns
        // that buffer, as far as it was filled.
        if (!fil.exists())
            return null;

        byte[] btArr = null;

        FileInputStream fis;

        try {
            fis = new FileInputStream(path);
            // available() is used as the file size, so the whole file is read with one read call
            // into a buffer of that size.
            btArr = new byte[fis.available()];
            fis.read(btArr);
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return btArr;
    }

    public static int probeSecureExchange() {
        // Probes the encrypted path with one command and returns exchangeCommand's code unchanged:
        // 0, -1 or -2.
        int nRet = exchangeCommand(true, 1, new String[]{""});
        if (nRet != 0)
            return nRet;
        return 0;
    }

    public static boolean setStatusFlag(byte flag) {
        // Only mode 2 writes the option byte.
        return mode == 2 ? ObuProtocol.writeOptionByte(flag) : false;
    }

    public static String exchangeRawApdu(String apdu) {
        String[] cmds = {apdu};
        // Unlike the exchange helpers, the reply is not passed to parseTlv, so the caller gets the
        // whole 0x81 frame. Mode 8 is the exception: ObuCommands writes into cmds and its return
        // code is ignored. Modes 0 and 9 give null.
        byte[] szLink = encodeLength(1, cmds);
        String strRet = null;
        if (szLink == null)
            return null;

        if (mode == 2 || mode == 5 || mode == 6 || mode == 7)
            strRet = ObuProtocol.readDataWithFlag(false, szLink);
        else if (mode == 3 || mode == 4)
            strRet = DeviceProtocol.queryValue((byte) 0, false, szLink);
        else if (mode == 1)
            strRet = CardReaderLink.sendFrameByTypeHex((byte) 0, false, szLink);
        else if (mode == 8) {
            ObuCommands.sendCommand((byte) 0, false, cmds);
            strRet = cmds[0];
        }

        return strRet;
    }

    public static String readCardDataPlain(String strApdu) {
        String retCode;

        // Mode 0 uses proCommand directly with no status check; other modes use the plain
        // exchangeCommand path and return the unpacked field.
        if (mode == 0) {
            retCode = BleProtocol.proCommand(strApdu);
        } else {
            String[] cmds = {strApdu};
            if (exchangeCommand(false, 1, cmds) != 0)
                return null;

            retCode = cmds[0];
        }

        return retCode;
    }

    public static String readCardNumber(String pinCode) {
        // Mode 0 uses the samCommand path with a 0x9000 check; other modes use getCardResponse,
        // the encrypted exchange with the same check.
        return mode == 0 ? readWithStatusCheck(pinCode) : getCardResponse(pinCode);
    }

    public static String readWithStatusCheckRaw(String pinCode) {

        // Mirrors readWithStatusCheck but sends through proCommand; transmit uses this variant for
        // mode 0.
        mSWStatus = 1;

        String retPin = BleProtocol.proCommand(pinCode);
        if (retPin != null) {
            int len = retPin.length();
            if (len < 4) {
                return null;
            }

            byte[] tmpBuf = DebugUtil.hexStringToBytes(retPin.substring(len - 4, len));
            mSWStatus = ((tmpBuf[0] << 8) & 0xff00) | (tmpBuf[1] & 0xff);
            result.setResult(65545, mSWStatus & 0xFFFF);

            if (mSWStatus != 0x9000)
                return null;
        }

        return retPin;
    }

    public static boolean writeGbkString(String str) {
        // Same as writeStringData, but through CardReaderLink.sendTagged or
        // DeviceProtocol.sendParamData.
        byte[] writeBuf = DebugUtil.stringToGbkBytes(str);
        if (mode == 1)
            return CardReaderLink.sendTagged((byte) 0x83, (byte) 0x00, writeBuf);
        else
            return DeviceProtocol.sendParamData((byte) 0x83, (byte) 0x00, writeBuf);
    }

    /**
     * Converts an 8-character bit string into an InitInfo object.
     */
    public static InitInfo buildInitInfo(String info) {

        InitInfo initInfo = new InitInfo();
        // Needs at least 8 characters. Index 0 picks the first flag, indexes 1 to 3 are copied as
        // a three-character string, and indexes 4 to 7 each pick one flag by comparing with "0".
        if (info.substring(0, 1).equals("0")) {
            initInfo.setFirstFlag("");
        } else {
            initInfo.setFirstFlag("");
        }
        initInfo.setMiddleBits(info.substring(1, 4));

        if (info.substring(4, 5).equals("0")) {
            initInfo.setFifthFlag("");
        } else {
            initInfo.setFifthFlag("");
        }

        if (info.substring(5, 6).equals("0")) {
            initInfo.setSixthFlag("");
        } else {
            initInfo.setSixthFlag("");
        }

        if (info.substring(6, 7).equals("0")) {
            initInfo.setSeventhFlag("");
        } else {
            initInfo.setSeventhFlag("");
        }

        if (info.substring(7, 8).equals("0")) {
            initInfo.setLastFlag("");
        } else {
            initInfo.setLastFlag("");
        }

        return initInfo;
    }

    /**
     * Pads a binary string that is shorter than four characters.
     */
    public static String normalizeString(String str) {

        // Only strings of length 1 to 3 are changed; longer strings and the empty string come back
        // unchanged.
        if (str.length() == 1) {
            str = "" + str;
        } else if (str.length() == 2) {
            str = "" + str;
        } else if (str.length() == 3) {
            str = "" + str;
        }

        return str;
    }

    /**
     * Checks a key from key.txt against the device.
     *
     * @return result of {@link #computeMac}, -2 if the key was not found
     */
    public static int checkKeyPart(String data_data) {

        // Looks up the value stored for data_data, decodes it with CryptoUtil2.decodeKey and
        // passes its first 8 hex characters (4 bytes) to computeMac with a block length of 2; -2
        // means the lookup found nothing.
        String data_key = BleApi.lookupKey(data_data);
        if (data_key.length() <= 0) {
            return -2;
        }

        return computeMac(2, "", CryptoUtil2.decodeKey(data_key, "", "").substring(0, 8));
    }

    /**
     * Checks the tamper flag of the OBU.
     *
     * @return 0 if valid, -1 if the tamper flag is 0, else the last status word
     */
    public static int checkObuStatus() {
        // The type-2 field is read first as a check, then again for its value, and once more when
        // the flag is 2; any empty read returns the current mSWStatus.
        if (TextUtils.isEmpty(readCardField((byte) 2, "")))
            return mSWStatus;

        String status = readCardField((byte) 2, "");
        if (TextUtils.isEmpty(status))
            return mSWStatus;

        // tamper flag
        byte byvalue = DebugUtil.hexStringToBytes(status)[26];

        if (byvalue == 0x01) {
            DebugUtil.writeBleLog("");
            return 0;
        }
        if (byvalue == 0x00) {
            DebugUtil.writeBleLog("OBU防拆位为0，失效");
            return -1;
        }
        // Only a flag of 2 triggers one more read, whose failure returns mSWStatus; a successful
        // read, and any other flag value, fall through to 0.
        if (byvalue == 0x02 && TextUtils.isEmpty(readCardField((byte) 2, ""))) {
            return mSWStatus;
        }

        DebugUtil.writeBleLog("");
        return 0;
    }

    public static boolean sendEncodedString(String strParam) {
        byte[] aszBuffer;

        try {
            // If the charset name is not supported, the exception is printed and a null buffer is
            // passed on to the send call.
            aszBuffer = strParam.getBytes("");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            aszBuffer = null;
        }
        if (mode == 1)
            return CardReaderLink.sendDataPacket((byte) 1, aszBuffer);
        else
            return DeviceProtocol.writeBlock((byte) 1, aszBuffer);
    }

    public static byte[] exchangeRaw(int cnt, byte[] cmds) {
        // Only mode 2 sends; every other mode returns null.
        if (mode != 0 && mode == 2)
            return ObuProtocol.sendDataCommand(cnt, cmds);
        return null;
    }

    public static boolean disconnectObu() {
        DebugUtil.writeBleLog("BleApi-ObuDisconnect");

        boolean ret = false;

        // Each mode calls one protocol method and returns its boolean; mode 9 matches no branch
        // and returns false.
        if (mode == 0)
            ret = BleProtocol.applyDefaultConfig();
        else if (mode == 2 || mode == 5 || mode == 6 || mode == 7 || mode == 8)
            ret = ObuProtocol.checkDeviceReady();
        else if (mode == 1)
            ret = CardReaderLink.checkDevice();
        else if (mode == 3 || mode == 4)
            ret = DeviceProtocol.pingDevice();

        return ret;
    }

    public static boolean setRangeStatus(byte start, byte count, int status) {
        boolean ret = false;

        // Only mode 2 can set a status range; start, count and status pass through unchanged.
        if (mode == 0)
            return ret;
        else if (mode == 2)
            ret = ObuProtocol.setRangeStatus(start, count, status);

        return ret;
    }

    public static boolean setLevelFlag(byte flag) {
        // Mode 1 uses the card reader and every other mode uses DeviceProtocol, with the flag
        // passed unchanged.
        if (mode == 1)
            return CardReaderLink.setSlot(flag);
        else
            return DeviceProtocol.sendModeCommand(flag);
    }

    /**
     * Reads the status word from the last four hex characters of each response.
     *
     * @return the first status word other than 0x9000, else 0x9000
     */
    public static int verifySwStatus(int count, String[] cmds) {

        // mSWStatus is reset to 1 for each response, so a null entry returns 1 and an entry
        // shorter than 4 characters returns 1 too. E.g. count 2 with replies ending "9000" and
        // "6A82" returns 0x6A82. A count of 0 leaves mSWStatus untouched and returns its old
        // value.
        for (int i = 0; i < count; i++) {
            mSWStatus = 1;

            if (cmds[i] == null)
                return 1;

            int length = cmds[i].length();
            if (length < 4) {
                return mSWStatus;
            }

            byte[] tmpBuf = DebugUtil.hexStringToBytes(cmds[i].substring(length - 4, length));
            // Only the last two bytes are decoded, with the high byte masked so it is not
            // sign-extended; e.g. "0102039000" gives 0x90 and 0x00, that is 0x9000.
            mSWStatus = ((tmpBuf[0] << 8) & 0xFF00) | (tmpBuf[1] & 0xFF);
            result.setResult(65545, mSWStatus & 0xFFFF);

            if (mSWStatus != 0x9000) {
                return mSWStatus;
            }
        }

        return mSWStatus;
    }

    public static int processFrame(byte[] data) {
        int connCode = -1;

        // Modes other than 0 and 2 return -1 without sending.
        if (mode == 0)
            connCode = BleProtocol.sendRawFrame(data);
        else if (mode == 2)
            connCode = ObuProtocol.forwardBleFrame(data);

        return connCode;
    }

    /**
     * Sends data in 512-byte blocks, each followed by its CRC16; the last block is padded with 0xFF.
     */
    public static int sendFirmwareDevice(byte[] inData, int len) {
        // Example: len 1300 gives 1300 / 512 = 2 full blocks with 276 bytes left, so blockCount
        // becomes 3. The last block copies 276 bytes from offset 1024 and pads the other 236 with
        // 0xFF. For len 1024, remainLen is forced to 512 and nothing is padded. For len up to 512
        // there is one block, padded from len.
        int blockCount;
        int remainLen = len;
        int fillLen;

        if (inData == null || len <= 0)
            return -1;

        Log.i("obuvendor", "inData, len: " + len);

        if (len <= 512) {
            blockCount = 1;
            fillLen = (512 - len);
        } else {
            blockCount = len / 512;
            remainLen = len % 512;
            if (remainLen > 0) {
                ++blockCount;
                fillLen = 512 - remainLen;
            } else {
                fillLen = 0;
                remainLen = 512;
            }
            // The cap keeps block indexes at 65533 or below, so none equals the FF FF index sent
            // after the last block. Single-block images never reach this check.
            if (blockCount > 65534)
                return -2;
            Log.i("obuvendor", "blockCount: " + blockCount + " remainLen: " + remainLen);
        }

        // retbuf receives the device's reply for a block; only its first byte is used, as the
        // error code when sending returns -3.
        byte[] retbuf = new byte[512];
        // The same 512-byte block is reused for every iteration; each pass overwrites it through
        // the copy and, on the last block, the 0xFF padding.
        byte[] block = new byte[512];
        int pos = 0;

        for (int i = 0; i < blockCount; i++) {
            Log.i("obuvendor", "Block  i : " + Integer.toString(i));

            if (i == blockCount - 1) { // last block
                Log.i("obuvendor", "last block: " + Integer.toString(i) + " pos  : " + Integer.toString(pos));

                try {
                    System.arraycopy(inData, pos, block, 0, remainLen);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int len1 = remainLen;
                for (int k = 0; k < fillLen; k++) {
                    block[len1] = (byte) 0xFF;
                    len1++;
                }

                Log.i("obuvendor", "block : " + i + " data : " + DebugUtil.bytesToHex(block, 0, len1));

            } else {
                Log.i("obuvendor", "Block  : " + Integer.toString(i) + " pos : " + Integer.toString(pos));

                try {
                    System.arraycopy(inData, pos, block, 0, 512);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pos += 512;

                Log.i("obuvendor", "block : " + i + " data : " + DebugUtil.bytesToHex(block, 0, 512));
            }

            // The CRC16 covers all 512 bytes, padding included, starting from 0xFFFF, so the
            // device must check the padded block.
            char nCRC16 = Crc16Util.crc16(block, 512, '\uffff');

            Log.i("obuvendor", "block : " + i + "" + String.format("", (byte) (nCRC16 & 0xFF), (byte) ((nCRC16 >> 8) & 0xFF)));

            // The block index is sent as the bytes from DebugUtil.intToBytesLe(i).
            int ret = DeviceProtocol.sendBlockWithSeq(DebugUtil.intToBytesLe(i), block, nCRC16, retbuf);
            if (ret == 0) {
                Log.i("obuvendor", "Send block " + Integer.toString(i) + " success!");
            } else {
                // For -3 the first byte of the device reply is returned in its place; any other
                // non-zero code is returned as it is, and no later blocks are sent.
                if (ret == -3)
                    ret = retbuf[0];

                Log.i("obuvendor", "Send block: " + i + " failed! error code: " + ret);
                return ret;
            }
        }

        // An FF FF index with no data follows the last block; its result is not checked, and 0 is
        // returned.
        DeviceProtocol.sendBlockWithSeq(new byte[]{(byte) 0xFF, (byte) 0xFF}, null, 0, null);

        return 0;
    }

    public static boolean setDeviceParams(byte param1, byte param2, byte param3, byte param4) {
        // Only modes 0 and 2 accept these four parameters; others return false.
        if (mode == 0)
            return BleProtocol.setConnectionParams(param1, param2, param3, param4);
        if (mode == 2)
            return ObuProtocol.setLevelPair(param1, param2, param3, param4);
        return false;
    }

    public static String getCardResponse(String apdu) {
        String[] cmds = {apdu};
        int nRet;

        // Mode 8 sends a type-2 command through ObuCommands; other modes use the encrypted
        // exchangeCommand path. Both require a 0x9000 status word before the reply is returned.
        if (mode == 8)
            nRet = ObuCommands.sendCommand((byte) 2, false, cmds);
        else
            nRet = exchangeCommand(true, 1, cmds);

        if (nRet != 0)
            return null;

        if (verifySwStatus(1, cmds) != 0x9000)
            return null;

        return cmds[0];
    }

    public static void setTimeouts(int[] timeout) {
        // Modes 1 and 2 both configure ObuProtocol, mode 0 configures BleProtocol, and every
        // remaining mode configures DeviceProtocol.
        if (mode == 0)
            BleProtocol.setTimeouts(timeout);
        else if (mode == 2)
            ObuProtocol.setTimeoutMillis(timeout);
        else if (mode == 1)
            ObuProtocol.setTimeoutMillis(timeout);
        else
            DeviceProtocol.setTimeout(timeout);
    }

    public static String sendAndRead(boolean clear, byte[] bytes) {

        String retCode = null;

        // Null or empty input returns null before the mode is checked.
        if (bytes == null || bytes.length == 0)
            return null;

        if (mode == 0) {

            byte[] retBuf = new byte[384];
            int retCount = BleProtocol.doCommand(clear, (byte) 19, bytes, bytes.length, retBuf);
            if (retCount <= 0)
                return null;

            // The full 384-byte buffer is converted, not just retCount bytes, so bytes the device
            // did not fill appear in the string as zeros.
            retCode = DebugUtil.bytesToHex(retBuf, 0, 384);
        } else if (mode == 2 || mode == 5 || mode == 6 || mode == 7 || mode == 8) {
            retCode = ObuProtocol.readDataWithFlag(clear, bytes);
        }

        return retCode;
    }

    /**
     * Sends 0xC1, the random bytes and the key to the OBU.
     *
     * @return the status byte of the response, -1 without response
     */
    public static int computeMac(int macBlockLength, String random, String password) {

        // Layout: byte 0 is 0xC1, then the random bytes, then the key bytes. The buffer is
        // macBlockLength + key length + 1 bytes, so macBlockLength must equal the random length
        // for the key to fit; e.g. 2 random and 4 key bytes give 7 bytes: C1 r0 r1 k0 k1 k2 k3.
        byte[] tmp_random = DebugUtil.hexStringToBytes(random);
        byte[] ttMac = DebugUtil.hexStringToBytes(password);
        int len = macBlockLength + (ttMac.length + 1);
        byte[] tmp_buf = new byte[len];

        tmp_buf[0] = (byte) 0xC1;
        System.arraycopy(tmp_random, 0, tmp_buf, 1, tmp_random.length);
        DebugUtil.writeBleLog("BleApi-random：" + DebugUtil.bytesToHex(tmp_buf, 0, len));
        System.arraycopy(ttMac, 0, tmp_buf, tmp_random.length + 1, ttMac.length);
        DebugUtil.writeBleLog("BleApi-mac：" + DebugUtil.bytesToHex(tmp_buf, 0, len));

        // Sent through ObuProtocol whatever the mode.
        byte[] szRsp = ObuProtocol.sendRawCommand(tmp_buf, len);

        // Byte 1 of the reply is the status. It is sign-extended, so values 0x80 to 0xFF come back
        // negative, and 0xFF cannot be told apart from the -1 used for no reply.
        return szRsp != null ? (int) szRsp[1] : -1;
    }

    /**
     * Splits a response of tag 0x81 into its length-prefixed fields.
     */
    public static boolean parseTlv(String sSource, int lenNumber, String[] outPut) {
        // The reply must start with tag 0x81, and the total length field is skipped by form: one
        // byte up to 0x80, or 0x81 plus one byte, or any other value plus two bytes. pos then
        // points at the first field's number byte, which is skipped unchecked.
        int[] lenArr = new int[lenNumber];
        int pos;

        if (lenNumber == 0)
            return false;
        if (sSource == null)
            return false;

        byte[] msgBuf = DebugUtil.hexStringToBytes(sSource);
        if (msgBuf == null || msgBuf.length < 2)
            return false;
        if (msgBuf[0] != (byte) 0x81)
            return false;
        if ((msgBuf[1] & 0xFF) <= 0x80)
            pos = 2;
        else if ((msgBuf[1] & 0xFF) == 0x81)
            pos = 3;
        else
            pos = 4;

        // Outputs are cleared first, so fields the loop never reaches stay null even when true is
        // returned.
        for (int i = 0; i < lenNumber; i++)
            outPut[i] = null;

        for (int i = 0; i < lenNumber; i++) {
            // Example: bytes 81 04 01 02 90 00. The header sets pos to 2, ++pos moves to 3, the
            // length is 2, data starts at 4, and outPut[0] is "9000". pos becomes 6, the end of
            // the buffer, and the loop breaks with true.
            ++pos;
            if (pos >= msgBuf.length)
                return false;
            lenArr[i] = msgBuf[pos] & 0xFF;
            if (lenArr[i] <= 0x80)
                pos += 1;
            else if (lenArr[i] == 0x81) {
                if (pos + 1 >= msgBuf.length)
                    return false;
                lenArr[i] = msgBuf[pos + 1] & 0xFF;
                pos += 2;
            } else {
                if (pos + 2 >= msgBuf.length)
                    return false;
                lenArr[i] = ((msgBuf[pos + 1] << 8) & 0xFF00)
                        | (msgBuf[pos + 2] & 0xFF);
                pos += 3;
            }

            // A declared length larger than the remaining bytes returns false, leaving earlier
            // fields filled.
            if (lenArr[i] > msgBuf.length - pos)
                return false;

            outPut[i] = DebugUtil.bytesToHex(msgBuf, pos, lenArr[i]);
            pos += lenArr[i];

            // Running out of bytes stops early but still returns true, so callers must allow null
            // in later slots.
            if (pos >= msgBuf.length)
                break;
        }

        return true;
    }

    public static String getCardNoByType(byte byFlag) {
        byte[] rsp = null;

        // byFlag 0 reads the info block and any other value reads the module state; the hex
        // payload is taken from byte 3 on, with byte 2 as its length.
        if (mode == 0)
            return null;
        else if (byFlag == 0) {
            if (mode == 2 || mode == 5 || mode == 6 || mode == 7 || mode == 8)
                rsp = ObuProtocol.queryInfoBlock();
        } else {
            if (mode == 2 || mode == 5 || mode == 6 || mode == 7 || mode == 8)
                rsp = ObuProtocol.queryModuleState();
        }

        if (rsp != null)
            return DebugUtil.bytesToHex(rsp, 3, rsp[2] & 0xFF);

        return null;
    }

    /**
     * Reads the issue data and the balance of the card.
     *
     * @return 0 on success, 1 if the card is not ready, else the status word
     */
    public static int readCardIssueInfo(CardInfo cardInfo) {
        // Sends three commands in order, each required to succeed: one that selects, one that
        // reads the issue data, and one that reads the balance. Any failure returns mSWStatus and
        // leaves cardInfo as the earlier steps set it.
        if (!isValidCardStatus()) {
            return 1;
        }

        if (transmit("") == null)
            return mSWStatus;

        String ret = transmit("");
        if (ret == null)
            return mSWStatus;

        // Byte layout of the reply: 0-7 issuer (GBK), 8 card type, 9 version, 10-19 card number,
        // 20-23 start date, 24-27 expiry, 28-39 plate (GBK), 40 user type. The reply must hold at
        // least 86 hex characters.
        byte[] retBuf = DebugUtil.hexStringToBytes(ret);
        cardInfo.issuer = DebugUtil.bytesToGbkString(retBuf, 0, 8);
        cardInfo.plateNo = DebugUtil.bytesToGbkString(retBuf, 28, 12);
        cardInfo.cardType = ret.substring(16, 18);
        cardInfo.cardVersion = ret.substring(18, 20);
        cardInfo.cardNo = ret.substring(20, 40);
        cardInfo.startDate = ret.substring(40, 48);
        cardInfo.expireDate = ret.substring(48, 56);
        cardInfo.userType = ret.substring(80, 82);
        // Bit 0x40 of byte 9 picks the layout. When it is set, plate colour is byte 41 and vehicle
        // type is byte 42. When it is clear, plate colour comes from byte 42 and vehicle type is
        // fixed at "00".
        if ((retBuf[9] & 0x40) == 0x40) {
            cardInfo.plateColor = ret.substring(82, 84);
            cardInfo.vehicleType = ret.substring(84, 86);
        } else {
            cardInfo.plateColor = ret.substring(84, 86);
            cardInfo.vehicleType = "00";
        }

        String balance = transmit("");
        if (balance == null)
            return mSWStatus;

        // The balance is the first four bytes of the reply, converted by DebugUtil.bytesToIntBe;
        // cardInfo.balance keeps its decimal string.
        cardInfo.balanceValue = DebugUtil.bytesToIntBe(DebugUtil.hexStringToBytes(balance), 4);
        cardInfo.balance = "" + cardInfo.balanceValue;
        cardInfo.valid = true;
        return 0;
    }

    public static int computeMacSmall(String str, int macLength) {
        // Builds 0xC2 followed by the data bytes. str must hold at most macLength bytes or
        // arraycopy throws, and shorter data leaves the tail as zeros. Only mode 2 sends; the rest
        // return -1.
        int total = macLength + 1;
        byte[] tmp_buf = new byte[total];

        tmp_buf[0] = (byte) 0xC2;
        byte[] tmpBuf = DebugUtil.hexStringToBytes(str);
        System.arraycopy(tmpBuf, 0, tmp_buf, 1, tmpBuf.length);

        if (mode == 2) {
            byte[] resp = ObuProtocol.sendRawCommand(tmp_buf, total);
            return resp == null ? -1 : resp[1];
        }

        return -1;
    }

    public static boolean sendTaggedFlag(byte flag) {
        // Sends tag 0x82 with the flag and no data through the reader or DeviceProtocol.
        if (mode == 1)
            return CardReaderLink.sendTagged((byte) 0x82, flag, null);
        else
            return DeviceProtocol.sendParamData((byte) 0x82, flag, null);
    }

    /**
     * Builds the packet 0x80, total length, then for each command its number, length and bytes.
     *
     * @return the packet, or null if it would exceed 384 bytes
     */
    public static byte[] encodeLength(int lenNumber, String[] ss) {
        // Example: one command "0102030405" has 5 bytes, so totalLen is 5 + 2 = 7 and bufLen is 9.
        // The packet is 80 07 01 05 01 02 03 04 05: tag, total length, command number, command
        // length, data. ss must hold lenNumber non-null strings.
        int[] blocks = new int[lenNumber];
        int totalLen = 0;

        for (int i = 0; i < lenNumber; ++i) {
            blocks[i] = (ss[i].length() >> 1);

            // The size rules match encodeLengthBytes: a length up to 128 takes one byte, 129 to
            // 255 take two, and larger lengths take three, plus one byte for the command number.
            if (blocks[i] <= 128) {
                totalLen += (blocks[i] + 2);
            } else {
                totalLen += (blocks[i] < 256 ? (blocks[i] + 3) : (blocks[i] + 4));
            }
        }

        int bufLen;
        if (totalLen <= 128)
            bufLen = totalLen + 2;
        else
            bufLen = (totalLen < 256) ? totalLen + 3 : totalLen + 4;

        // 384 bytes is the limit for the whole packet; every caller treats null here as "too long"
        // (-1 or null).
        if (bufLen > 384)
            return null;

        byte[] retBuf = new byte[bufLen];

        retBuf[0] = (byte) 0x80;

        byte[] cTotalLenArray = encodeLengthBytes(totalLen);
        System.arraycopy(cTotalLenArray, 0, retBuf, 1, cTotalLenArray.length);
        int pos = 1 + cTotalLenArray.length;

        for (int i = 0; i < lenNumber; ++i) {
            // Commands are numbered from 1, which is the byte parseTlv skips in the reply.
            retBuf[pos++] = (byte) (i + 1);
            byte[] cLenArray = encodeLengthBytes(blocks[i]);
            System.arraycopy(cLenArray, 0, retBuf, pos, cLenArray.length);
            pos += cLenArray.length;

            byte[] dataArray = DebugUtil.hexStringToBytes(ss[i]);
            System.arraycopy(dataArray, 0, retBuf, pos, dataArray.length);
            pos += dataArray.length;
        }

        return retBuf;
    }

    /**
     * Same as {@link #sendFirmwareDevice} with one-byte block numbers.
     */
    public static int sendFirmwareShort(byte[] inData, int len) {
        // Differs from sendFirmwareDevice only in the index width: blocks are capped at 254 and
        // indexes are sent as one byte, so 0xFF, the end marker, is never a block number.
        int blockCount;
        int remainLen = len;
        int fillLen;

        if (inData == null || len <= 0)
            return -1;

        Log.i("obuvendor", "inData, len: " + len);

        if (len <= 512) {
            blockCount = 1;
            fillLen = (512 - len);
        } else {
            blockCount = len / 512;
            remainLen = len % 512;
            if (remainLen > 0) {
                ++blockCount;
                fillLen = 512 - remainLen;
            } else {
                fillLen = 0;
                remainLen = 512;
            }
            if (blockCount > 254)
                return -2;
            Log.i("obuvendor", "blockCount: " + blockCount + " remainLen: " + remainLen);
        }

        byte[] retbuf = new byte[512];
        byte[] block = new byte[512];
        int pos = 0;

        for (int i = 0; i < blockCount; i++) {
            Log.i("obuvendor", "Block  i : " + Integer.toString(i));

            if (i == blockCount - 1) { // last block
                Log.i("obuvendor", "last block: " + Integer.toString(i) + " pos  : " + Integer.toString(pos));

                try {
                    System.arraycopy(inData, pos, block, 0, remainLen);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int len1 = remainLen;
                for (int k = 0; k < fillLen; k++) {
                    block[len1] = (byte) 0xFF;
                    len1++;
                }

                Log.i("obuvendor", "block : " + i + " data : " + DebugUtil.bytesToHex(block, 0, len1));

            } else {
                Log.i("obuvendor", "Block  : " + Integer.toString(i) + " pos : " + Integer.toString(pos));

                try {
                    System.arraycopy(inData, pos, block, 0, 512);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pos += 512;

                Log.i("obuvendor", "block : " + i + " data : " + DebugUtil.bytesToHex(block, 0, 512));
            }

            char nCRC16 = Crc16Util.crc16(block, 512, '\uffff');

            Log.i("obuvendor", "block : " + i + "" + String.format("", (byte) (nCRC16 & 0xFF), (byte) ((nCRC16 >> 8) & 0xFF)));

            int ret = DeviceProtocol.sendBlock((byte) i, block, nCRC16, retbuf);
            if (ret == 0) {
                Log.i("obuvendor", "Send block " + Integer.toString(i) + " success!");
            } else {
                if (ret == -3)
                    ret = retbuf[0];

                Log.i("obuvendor", "Send block: " + i + " failed! error code: " + ret);
                return ret;
            }
        }

        DeviceProtocol.sendBlock((byte) 0xFF, null, 0, null);

        return 0;
    }

    /**
     * Reads transaction records in batches of up to ten records per command.
     */
    public static int readTransactionRecordsBatch(String pinCode, int recordCount, List<TransactionRecord> cardRecordList) {
        // Clears the output list, then selects with one command, submits the PIN, and fetches
        // records in batches; a batch failure ends with 0 and keeps earlier batches.
        Log.i("TransactionRecord", "readCardTransactionRecord");
        cardRecordList.clear();

        if (pinCode == null || pinCode.length() == 0) {
            logError("readCardTransactionRecord: input pinCode is null");
            return -3;
        }

        if (!isValidCardStatus()) {
            logError("readCardTransactionRecord: IccReset != true");
            return -1;
        }

        if (transmit("") == null) {
            logError("readCardTransactionRecord: command=00A40000021001, mSWStatus=" + mSWStatus);
            return mSWStatus;
        }

        // Prefixes the PIN with its length in bytes, without padding; e.g. a six-character PIN
        // gives "3".
        String strLenPin = "" + pinCode.length() / 2;
        String submitPin = "" + strLenPin + pinCode;
        if (transmit(submitPin) == null) {
            logError("readCardTransactionRecord: pin command=" + submitPin + ", mSWStatus=" + mSWStatus);
            return mSWStatus;
        }

        // parseTransactionRecords clears this flag at a short, failed, empty or FFFF record, which
        // stops the batch loop before the next command.
        readingRecords = true;
        // Rounds up: 25 records give 3 batches of 10, 10 and 5. A count of 0 gives no batches, and
        // 0 is returned with an empty list.
        int batchCount = recordCount % 10 == 0 ? recordCount / 10 : recordCount / 10 + 1;
        for (int batch = 0; batch < batchCount && readingRecords; batch++) {
            int count = 10;
            if (recordCount <= 10) {
                count = recordCount;
            }
            recordCount -= count;

            String strCmd = "";
            for (int k = 1; k <= count; k++) {
                // Records are numbered from 1 across batches; only the low byte of each number is
                // written, so numbers above 255 wrap.
                int recordNo = batch * 10 + k;
                strCmd = strCmd + DebugUtil.bytesToHex(DebugUtil.intToBytesLe(recordNo), 0, 1) + "" + DebugUtil.bytesToHex(DebugUtil.intToBytesLe(recordNo), 0, 1) + "";
            }
            Log.e("command" + batch, "command：" + strCmd);

            String response = sendBatchCommand(strCmd, count);
            if (response == null) {
                logError("readCardTransactionRecord: command=" + strCmd + ", mSWStatus=" + mSWStatus);
                // A failed batch returns 0, not an error code, so callers judge success by the
                // list size.
                return 0;
            }
            Log.e("response", "response：" + response);
            List<TransactionRecord> records = parseTransactionRecords(response, count);
            if (records == null) {
                return 0;
            }
            cardRecordList.addAll(records);
        }

        Log.e("cardRecordList", "num:" + cardRecordList.size());
        return 0;
    }

    public static int exchangeCommand(boolean encrypt, int lenNumber, String[] ss) {
        String szRet;

        // Starts at 1 so callers that read mSWStatus after a transport or TLV failure do not see
        // the previous command's status word.
        mSWStatus = 1;

        byte[] szLink = encodeLength(lenNumber, ss);
        if (szLink == null)
            return -1;

        // Modes 2 and 5 to 7 pick between two ObuProtocol calls, and mode 1 picks frame type 1
        // (encrypted) or 0. Every other mode, including 0, 8 and 9, falls to DeviceProtocol. The
        // status word is left for the caller to check.
        if (mode == 2 || mode == 5 || mode == 6 || mode == 7) {
            if (encrypt)
                szRet = ObuProtocol.sendStringWithFlag(false, szLink);
            else
                szRet = ObuProtocol.readDataWithFlag(false, szLink);
        } else if (mode == 1) {
            if (encrypt)
                szRet = CardReaderLink.sendFrameByTypeHex((byte) 1, false, szLink);
            else
                szRet = CardReaderLink.sendFrameByTypeHex((byte) 0, false, szLink);
        } else {
            if (encrypt)
                szRet = DeviceProtocol.queryValue((byte) 1, false, szLink);
            else
                szRet = DeviceProtocol.queryValue((byte) 0, false, szLink);
        }

        if (szRet == null)
            return -2;

        if (!parseTlv(szRet, lenNumber, ss)) {
            return -2;
        }

        return 0;
    }

    public static boolean setTaggedFlag(byte flag) {
        // Tag 0x82 with a flag, as in sendTaggedFlag, but through the set-option variants of each
        // protocol.
        if (mode == 1)
            return CardReaderLink.sendParamTagged((byte) 0x82, flag, null);
        else
            return DeviceProtocol.sendSetOption((byte) 0x82, flag, null);
    }

    public static boolean setModeFlag(byte flag, byte value) {
        // Mode 1 goes to CardReaderLink.setParam; every other mode to DeviceProtocol.setMode.
        if (mode == 1)
            return CardReaderLink.setParam(flag, value);
        else
            return DeviceProtocol.setMode(flag, value);
    }

    public static int sendCommandByType(byte type, int lenNumber, String[] ss) {
        // Like exchangeCommand, but the caller picks the frame type. Modes 0, 8 and 9 leave szRet
        // null and return -2.
        mSWStatus = 1;

        byte[] szLink = encodeLength(lenNumber, ss);
        if (szLink == null)
            return -1;

        String szRet = null;

        if (mode == 2 || mode == 5 || mode == 6 || mode == 7)
            szRet = ObuProtocol.sendCommandNibble(type, false, szLink);
        else if (mode == 1)
            szRet = CardReaderLink.sendFrameByTypeHex(type, false, szLink);
        else if (mode == 3 || mode == 4)
            szRet = DeviceProtocol.queryValue(type, false, szLink);

        if (szRet == null)
            return -2;

        if (!parseTlv(szRet, lenNumber, ss)) {
            return -2;
        }

        return 0;
    }

    public static String readCardField(byte type, String apdu) {
        String[] cmds = {apdu};
        int nRet;

        // Mode 8 goes through ObuCommands; other modes through sendCommandByType. Only a reply
        // ending in 0x9000 is returned.
        if (mode == 8)
            nRet = ObuCommands.sendCommand(type, false, cmds);
        else
            nRet = sendCommandByType(type, 1, cmds);

        if (nRet != 0)
            return null;

        if (verifySwStatus(1, cmds) != 0x9000)
            return null;

        return cmds[0];
    }

    /**
     * Sends an APDU and checks its status word.
     *
     * @return the response, the status word in hex if it is 0x9406, else null on error
     */
    public static String sendApdu(String strData) {
        // A status of 0x9406 is returned as the string "9406" instead of null, so transmit callers
        // that only test for null carry on; every other status other than 0x9000 gives null.
        String[] cmds = {strData};
        int nRet;

        if (mode == 8)
            nRet = ObuCommands.sendCommand((byte) 0, false, cmds);
        else
            nRet = exchangeCommand(false, 1, cmds);

        if (nRet != 0)
            return null;

        int status = verifySwStatus(1, cmds);
        if (status != 0x9000) {
            if (status == 0x9406)
                return Integer.toHexString(status);
            return null;
        }

        return cmds[0];
    }

    public static String sendBatchCommand(String strCmd, int count) {
        // Builds 0x80, a one-byte length and the raw commands, without the per-command number that
        // encodeLength adds. Only payloads up to 255 bytes get a correct length byte.
        byte[] cmdBuf = DebugUtil.hexStringToBytes(strCmd);
        byte[] packet = new byte[cmdBuf.length + 2];
        packet[0] = (byte) 0x80;
        packet[1] = (byte) cmdBuf.length;
        System.arraycopy(cmdBuf, 0, packet, 2, cmdBuf.length);

        if (mode == 2 || mode == 5 || mode == 6 || mode == 7 || mode == 8)
            return ObuProtocol.readDataWithFlag(false, packet);
        if (mode == 1)
            return CardReaderLink.sendFrameByTypeHex((byte) 0, false, packet);
        if (mode == 3 || mode == 4)
            return DeviceProtocol.queryValue((byte) 0, false, packet);
        // Modes 0 and 9 get an empty string, not null; parseTransactionRecords then rejects it
        // because it does not start with "81".
        return "";
    }

    public static String readIdentifierBlock(boolean isEncrypt, byte[] mac) {
        String retCode = null;

        if (mac == null || mac.length == 0) {
            return null;
        }

        // Mode 0 converts the whole 384-byte reply buffer; mode 2 passes the bytes through
        // readDataWithFlag. Other modes return null.
        if (mode == 0) {

            byte[] retBuf = new byte[384];
            int cnt = BleProtocol.doCommand(isEncrypt, (byte) 18, mac, mac.length, retBuf);
            if (cnt <= 0) {
                return null;
            }

            retCode = DebugUtil.bytesToHex(retBuf, 0, 384);
        }

        if (mode == 2) {
            retCode = ObuProtocol.readDataWithFlag(isEncrypt, mac);
        }

        return retCode;
    }

    public static boolean resetCard(byte flag) {
        // Succeeds when the chosen protocol returns any reply; mode 0 and mode 9 return false.
        if (mode == 0)
            return false;

        byte[] rsp = null;

        if (mode == 2 || mode == 5 || mode == 6 || mode == 7 || mode == 8)
            rsp = ObuProtocol.sendChannelCommand(flag);
        else if (mode == 1)
            rsp = CardReaderLink.sendModeCommand(flag);
        else if (mode == 3 || mode == 4)
            rsp = DeviceProtocol.queryKeyData(flag);

        return rsp != null;
    }

    /**
     * Purchase with the given amount and verifies the MAC returned by the card.
     * @return 0 on success, 1 if the card is not ready, 19 or 20 on key/MAC errors, else the status word
     */
    public static int purchaseCredit(int nPurchaseCredit, String sKey, String strTerminal) {

        // Steps in order: card check, two setup commands, the purchase initialisation with amount
        // and terminal, key derivation, debit with MAC, then a check of the card's MAC. Codes: 1
        // for no card, 19 if key derivation fails, 20 for a MAC failure or mismatch, and mSWStatus
        // for a failed command.
        if (!isValidCardStatus()) {
            return 1;
        }

        if (transmit("") == null) {
            return mSWStatus;
        }

        // The amount is written as the four bytes from intToBytesBe, that is 8 hex characters.
        String strCredit = DebugUtil.bytesToHex(DebugUtil.intToBytesBe(nPurchaseCredit), 0, 4);

        if (transmit("") == null) {
            return mSWStatus;
        }

        String retData = transmit("" + strCredit + strTerminal);
        if (retData == null) {
            return mSWStatus;
        }

        retData.substring(0, 8);
        // From the initialisation reply, characters 8 to 11 (2 bytes) and 22 to 29 (4 bytes) are
        // kept; the reply must hold at least 30 characters.
        String tTacValue = retData.substring(8, 12);
        retData.substring(18, 20);
        retData.substring(20, 22);
        String tRandom = retData.substring(22, 30);

        String sExtAuth = "0000" + tTacValue;
        // sExtAuth.substring(4) is tTacValue again, so the derivation input is the random followed
        // by tTacValue twice.
        String szSingleKey = CryptoUtil2.deriveKey((byte) 0, (byte) 0, tRandom + tTacValue + sExtAuth.substring(4), sKey);
        if (szSingleKey == null) {
            return 19;
        }

        String identifyCode = DebugUtil.currentTimestamp();
        // The MAC covers amount, transaction type "06" (the Purchase code of getCreditType),
        // terminal and the timestamp; its first 8 hex characters go into the debit command.
        String szMAC = CryptoUtil2.calcMac(szSingleKey, "0000000000000000", strCredit + "06" + strTerminal + identifyCode);
        if (szMAC == null) {
            return 20;
        }

        String ret = transmit("" + sExtAuth + identifyCode + szMAC.substring(0, 8) + "08");
        if (ret == null) {
            return mSWStatus;
        }

        ret.substring(0, 8);
        // Characters 8 to 15 of the debit reply must equal the first 8 characters of a MAC over
        // the amount alone, or 20 is returned.
        String tFinalMacValue = ret.substring(8, 16);

        String szMAC2 = CryptoUtil2.calcMac(szSingleKey, "0000000000000000", strCredit);
        if (szMAC2 == null) {
            return 20;
        }

        if (!tFinalMacValue.equals(szMAC2.substring(0, 8))) {
            return 20;
        }

        System.out.println("");

        return 0;
    }

    /**
     * 检测卡是否有效.
     */
    public static boolean isValidCardStatus() {
        // Only checks that the protocol returned some reply; the content is not inspected.
        Object szBuffer = null;

        if (mode == 0)
            szBuffer = BleProtocol.queryParameter((byte) 2, (byte) 0);
        else if (mode == 2 || mode == 5 || mode == 6 || mode == 7 || mode == 8)
            szBuffer = ObuProtocol.queryInfoBlock();
        else if (mode == 1)
            szBuffer = CardReaderLink.sendModeCommand((byte) 0x00);
        else if (mode == 3 || mode == 4)
            szBuffer = DeviceProtocol.queryKeyData((byte) 0x00);

        return (szBuffer != null);
    }

    /**
     * 获取卡状态.
     */
    public static boolean loadCardStatus(CardInfo cardInfo) {

        byte[] retBuffer = null;

        // cardInfo is cleared before the mode check, so even a false return leaves it empty.
        cardInfo.clear();

        if (mode == 0)
            return false;

        if (mode == 2)
            retBuffer = ObuProtocol.queryStatus();

        if (retBuffer != null) {
            // Bits 0x24 of byte 6 decide: 0x20 marks a valid card, 0x00 an invalid one (both with
            // the serial from byte 8, length in byte 7), and 0x04 set leaves the cleared fields.
            // True is returned in all three cases.
            if ((retBuffer[6] & 0x24) == 0x20) {
                cardInfo.valid = true;
                cardInfo.cardSerial = DebugUtil.bytesToHex(retBuffer, 8, retBuffer[7]);
                return true;
            }
            if ((retBuffer[6] & 0x04) == 0x00) {
                cardInfo.valid = false;
                cardInfo.cardSerial = DebugUtil.bytesToHex(retBuffer, 8, retBuffer[7]);
            }
            return true;
        }

        return false;
    }

    public static String readWithPin(String pinCode, int type, String apdu) {
        // Checks for a card, runs a selection command and submits the PIN before sending apdu.
        // Modes 0 to 4 stop with null after the PIN. Modes 8 and 9 match no send branch and return
        // the PIN reply instead.
        if (pinCode == null || pinCode.length() == 0) {
            logError("readCardTransactionRecord: input pinCode is null");
            return null;
        }

        if (!isValidCardStatus()) {
            logError("readCardTransactionRecord: IccReset != true");
            return null;
        }

        if (transmit("") == null) {
            logError("readCardTransactionRecord: command=" + apdu + ", mSWStatus=" + mSWStatus);
            return null;
        }

        // The length prefix is padded with "0"; e.g. a six-character PIN gives "03".
        String strLenPin = "0" + pinCode.length() / 2;
        String ret = transmit("" + strLenPin + pinCode);
        if (ret == null) {
            logError("readCardTransactionRecord: pin command=" + apdu + ", mSWStatus=" + mSWStatus);
            return null;
        }

        byte[] szLink = encodeLength(1, new String[]{apdu});
        if (mode == 0 || mode == 1 || mode == 2 || mode == 3 || mode == 4)
            return null;

        if (mode == 5 || mode == 6)
            ret = LegacyPacketCodec.sendLegacyData(type, szLink);
        else if (mode == 7)
            ret = PacketCodec.sendData(type, szLink);

        if (ret == null)
            return null;

        return ret;
    }

    public static boolean sendFlagPair(byte flag, byte value) {
        // Sends the fixed byte 1 with flag and value through the reader or DeviceProtocol.
        if (mode == 1)
            return CardReaderLink.sendThreeBytes((byte) 1, flag, value);
        else
            return DeviceProtocol.sendConfig((byte) 1, flag, value);
    }

    public static boolean writeCardKey(byte keyFlag, String sId, int keyIndex, String sKey) {
        if (mode == 0)
            return false;

        // Layout: 0xC1, keyFlag, the last 4 bytes of sId, the key index, then 6 key bytes, or 1
        // when bit 0x80 of keyFlag is set; 13 or 8 bytes are sent. sId must hold at least 4 bytes
        // and sKey at least keyLen bytes, or arraycopy throws.
        byte[] szBuffer = new byte[13];
        szBuffer[0] = (byte) 0xC1;
        szBuffer[1] = keyFlag;

        byte[] idBuf = DebugUtil.hexStringToBytes(sId);
        if (idBuf == null)
            return false;

        System.arraycopy(idBuf, idBuf.length - 4, szBuffer, 2, 4);

        int keyLen = 6;
        szBuffer[6] = (byte) keyIndex;

        byte[] keyBuf = DebugUtil.hexStringToBytes(sKey);
        if (keyBuf == null)
            return false;

        if ((keyFlag & 0x80) != 0)
            keyLen = 1;

        System.arraycopy(keyBuf, 0, szBuffer, 7, keyLen);

        String[] szLink = {DebugUtil.bytesToHex(szBuffer, 0, keyLen + 7)};
        // exchangeApdu only sends in mode 2. The reply must echo 0xC1 with a status byte of 0.
        if (exchangeApdu(1, szLink) != 0)
            return false;

        byte[] dataBuf = DebugUtil.hexStringToBytes(szLink[0]);
        if (dataBuf == null || dataBuf.length < 2)
            return false;

        if (dataBuf[0] != (byte) 0xC1)
            return false;

        return dataBuf[1] == 0;
    }

    /**
     * Same as {@link #sendFirmwareDevice} through the card reader, without logging.
     */
    public static int sendFirmwareReader(byte[] inData, int len) {
        // Same block arithmetic as sendFirmwareDevice, through CardReaderLink.sendUpdateBlock.
        // Unlike the other two, it returns the end marker's result instead of 0.
        int blockCount;
        int remainLen = len;
        int fillLen;

        if (inData == null || len <= 0)
            return -1;

        if (len <= 512) {
            fillLen = 512 - len;
            blockCount = 1;
        } else {
            blockCount = len / 512;
            remainLen = len % 512;
            if (remainLen > 0) {
                blockCount++;
                fillLen = 512 - remainLen;
            } else {
                fillLen = 0;
                remainLen = 512;
            }
            if (blockCount > 65534)
                return -2;
        }

        byte[] retbuf = new byte[512];
        byte[] block = new byte[512];
        int pos = 0;

        for (int i = 0; i < blockCount; i++) {
            if (i == blockCount - 1) {
                try {
                    System.arraycopy(inData, pos, block, 0, remainLen);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int len1 = remainLen;
                for (int k = 0; k < fillLen; k++) {
                    block[len1] = (byte) 0xFF;
                    len1++;
                }
            } else {
                try {
                    System.arraycopy(inData, pos, block, 0, 512);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pos += 512;
            }

            char nCRC16 = Crc16Util.crc16(block, 512, '\uffff');
            String.format("", (byte) (nCRC16 & 0xFF), (byte) ((nCRC16 >> 8) & 0xFF));

            int ret = CardReaderLink.sendUpdateBlock(DebugUtil.intToBytesLe(i), block, nCRC16, retbuf);
            if (ret != 0) {
                // -3 is mapped to the first reply byte, as in the other block senders.
                return ret == -3 ? (int) retbuf[0] : ret;
            }
        }

        return CardReaderLink.sendUpdateBlock(new byte[]{(byte) 0xFF, (byte) 0xFF}, null, 0, null);
    }

    public static String readMemory(int type, int offset, int length) {
        if (mode == 0)
            return null;

        // Layout C2, address, length. computeOffset keeps the address at 255 or below: for example
        // type 39 with offset 15 gives 112 + 128 + 15 = 255, so the address fits in one byte.
        byte[] szBuffer = new byte[3];
        int address = computeOffset(type, offset);
        if (address < 0)
            return null;

        szBuffer[0] = (byte) 0xC2;
        szBuffer[1] = (byte) address;
        szBuffer[2] = (byte) length;

        String[] szLink = {DebugUtil.bytesToHex(szBuffer, 0, 3)};
        // The reply must echo 0xC2 with status 0; the data follows those two bytes, hence the
        // first 4 hex characters are dropped.
        if (exchangeApdu(1, szLink) != 0)
            return null;

        byte[] dataBuf = DebugUtil.hexStringToBytes(szLink[0]);
        if (dataBuf == null || dataBuf.length < 2)
            return null;

        if (dataBuf[0] != (byte) 0xC2)
            return null;

        if (dataBuf[1] != 0)
            return null;

        return szLink[0].substring(4);
    }

    public static int exchangeVerified(int lenNumber, String[] ss) {
        // Uses ObuProtocol whatever the mode and checks the status word of the first field only;
        // every transport or TLV failure returns -1.
        mSWStatus = 1;

        byte[] szLink = encodeLength(lenNumber, ss);
        if (szLink == null)
            return -1;

        String szRet = ObuProtocol.writeRecordString(false, szLink);
        if (szRet == null)
            return -1;

        if (!parseTlv(szRet, lenNumber, ss))
            return -1;

        if (verifySwStatus(1, ss) != 0x9000)
            return mSWStatus;

        return 0;
    }

    public static boolean writeMemory(int type, int offset, String sData) {
        if (mode == 0)
            return false;

        // Layout C3, address, data bytes; the reply must echo 0xC3 with status 0.
        int address = computeOffset(type, offset);
        if (address < 0)
            return false;

        byte[] dataBuf = DebugUtil.hexStringToBytes(sData);
        if (dataBuf == null)
            return false;

        int total = dataBuf.length + 2;
        byte[] szBuffer = new byte[total];
        szBuffer[0] = (byte) 0xC3;
        szBuffer[1] = (byte) address;
        System.arraycopy(dataBuf, 0, szBuffer, 2, dataBuf.length);

        String[] szLink = {DebugUtil.bytesToHex(szBuffer, 0, total)};
        if (exchangeApdu(1, szLink) != 0)
            return false;

        byte[] rspBuf = DebugUtil.hexStringToBytes(szLink[0]);
        if (rspBuf == null || rspBuf.length < 2)
            return false;

        if (rspBuf[0] != (byte) 0xC3)
            return false;

        return rspBuf[1] == 0;
    }

    public static boolean setMemoryRange(byte flag, int type, int startOffset, int endOffset, int value) {
        if (mode == 0)
            return false;

        // Layout: C4, flag, start address, the 4 bytes of value from intToBytesLe, end address;
        // both offsets go through computeOffset and either one being out of range returns false.
        byte[] szBuffer = new byte[8];
        int startAddress = computeOffset(type, startOffset);
        if (startAddress < 0)
            return false;

        int endAddress = computeOffset(type, endOffset);
        if (endAddress < 0)
            return false;

        szBuffer[0] = (byte) 0xC4;
        szBuffer[1] = flag;
        szBuffer[2] = (byte) startAddress;
        System.arraycopy(DebugUtil.intToBytesLe(value), 0, szBuffer, 3, 4);
        szBuffer[7] = (byte) endAddress;

        String[] szLink = {DebugUtil.bytesToHex(szBuffer, 0, 8)};
        if (exchangeApdu(1, szLink) != 0)
            return false;

        byte[] dataBuf = DebugUtil.hexStringToBytes(szLink[0]);
        if (dataBuf == null || dataBuf.length < 2)
            return false;

        if (dataBuf[0] != (byte) 0xC4)
            return false;

        return dataBuf[1] == 0;
    }

    public static boolean setKeyRecord(byte keyFlag, int keyIndex, String sKey) {
        if (mode == 0)
            return false;

        // Layout: C5, flag, key index, 6 key bytes; sKey must hold at least 6 bytes or arraycopy
        // throws. The reply must echo 0xC5 with status 0.
        byte[] szBuffer = new byte[9];

        szBuffer[0] = (byte) 0xC5;
        szBuffer[1] = keyFlag;
        szBuffer[2] = (byte) keyIndex;

        byte[] szPIN = DebugUtil.hexStringToBytes(sKey);

        if (szPIN == null)
            return false;

        System.arraycopy(szPIN, 0, szBuffer, 3, 6);

        String[] szLink = new String[]{DebugUtil.bytesToHex(szBuffer, 0, 9)};

        if (exchangeApdu(1, szLink) != 0)
            return false;

        byte[] dataBuf = DebugUtil.hexStringToBytes(szLink[0]);

        if (dataBuf == null || dataBuf.length < 2)
            return false;

        if (dataBuf[0] != (byte) 0xC5)
            return false;

        return dataBuf[1] == 0;
    }

    public static String loadCreditGetMac1(int nAmount, String terminalNo, String pinCode, String cmdHead, String cmdBody) {
        // Card check, selection and PIN must each succeed, or "" is returned. The last command
        // joins cmdHead, cmdBody, the four-byte amount, terminalNo and "10", and its full reply,
        // status word included, is returned.
        DebugUtil.writeBleLog("loadCreditGetMac1 start");

        if (!isValidCardStatus()) {
            logError("creditGetResponse: IccReset != true");
            return "";
        }

        if (transmit("") == null) {
            logError("readCardTransactionRecord: command=00A40000021001, mSWStatus=" + mSWStatus);
            return "";
        }

        String strAmount = DebugUtil.bytesToHex(DebugUtil.intToBytesBe(nAmount), 0, 4);
        String strLenPin = "0" + pinCode.length() / 2;
        String submitPin = "" + strLenPin + pinCode;
        if (transmit(submitPin) == null) {
            logError("creditGetResponse: pin command=" + submitPin);
            return "";
        }

        String ret = transmit("" + cmdHead + "" + cmdBody + strAmount + terminalNo + "10");
        if (ret == null) {
            return "";
        }

        DebugUtil.writeBleLog("loadCreditGetMac1 end");
        return ret;
    }

    /**
     * 读取卡交易记录.
     * @return 0 on success, -1 if the card is not ready, -3 without PIN, else the status word
     */
    public static int readTransactionRecords(String pinCode, int recordCount, List<TransactionRecord> cardRecordList) {

        // Reads one record per command, numbered from 1 in a single byte. It continues while
        // records parse and fewer than recordCount have been asked for; e.g. recordCount 3 asks
        // for 1, 2 and 3. A count of 0 or less still reads one.
        cardRecordList.clear();

        if (pinCode == null || pinCode.length() == 0) {
            logError("readCardTransactionRecord: input pinCode is null");
            return -3;
        }

        if (!isValidCardStatus()) {
            logError("readCardTransactionRecord: IccReset != true");
            return -1;
        }

        if (transmit("") == null) {
            logError("readCardTransactionRecord: command=00A40000021001, mSWStatus=" + mSWStatus);
            return mSWStatus;
        }

        String strLenPin = "" + pinCode.length() / 2;
        String submitPin = "" + strLenPin + pinCode;
        if (transmit(submitPin) == null) {
            logError("readCardTransactionRecord: pin command=" + submitPin + ", mSWStatus=" + mSWStatus);
            return mSWStatus;
        }

        int monitorTime = 0;
        boolean parsed;
        do {
            monitorTime++;

            String strNum = "" + DebugUtil.bytesToHex(DebugUtil.intToBytesLe(monitorTime), 0, 1) + "";

            String ret = transmit(strNum);
            if (ret == null) {
                logError("readCardTransactionRecord: command=" + strNum + ", mSWStatus=" + mSWStatus);
                // A failed record command ends the read with 0, keeping records already added.
                return 0;
            }

            TransactionRecord tradeRecord = new TransactionRecord();
            parsed = tradeRecord.parseResponse(ret);
            if (parsed) {
                cardRecordList.add(tradeRecord);
            }
        } while (parsed && recordCount > 0 && monitorTime < recordCount);

        return 0;
    }

    /**
     * 读取消费记录.
     * @return 0 on success, -1 if the card is not ready, -2 if the selection failed
     */
    public static int readConsumeRecords(int recordCount, List<CardRecord> cardRecordList) {

        // Same loop as readTransactionRecords without the PIN step. A failed selection returns -2
        // instead of mSWStatus.
        cardRecordList.clear();

        if (!isValidCardStatus()) {
            logError("readCardConsumeRecord: IccReset != true");
            return -1;
        }

        if (transmit("") == null) {
            logError("readCardConsumeRecord: command=00A40000021001, mSWStatus=" + mSWStatus);
            return -2;
        }

        int monitorTime = 0;
        boolean parsed;
        do {
            monitorTime++;

            String strNum = "" + DebugUtil.bytesToHex(DebugUtil.intToBytesLe(monitorTime), 0, 1) + "";

            String ret = transmit(strNum);
            if (ret == null) {
                logError("readCardConsumeRecord: command=" + strNum + ", mSWStatus=" + mSWStatus);
                return 0;
            }

            CardRecord cardRecord = new CardRecord();
            parsed = cardRecord.parseResponse(ret);
            if (parsed) {
                cardRecordList.add(cardRecord);
            }
        } while (parsed && recordCount > 0 && monitorTime < recordCount);

        return 0;
    }

    /**
     * 读卡人信息
     */
    public static int readCardOwner(String AccRan, CardOwner owner) {

        // Card check and selection, then one read whose reply goes to owner.parseResponse; AccRan
        // plays no part.
        if (!isValidCardStatus()) {
            return 1;
        }

        if (transmit("") == null)
            return mSWStatus;

        String ret = transmit("");
        if (ret == null)
            return mSWStatus;

        owner.parseResponse(ret);
        owner.logFields();

        return 0;
    }

    /**
     * Codes as in purchaseCredit: 1 for no card, 19 if key derivation fails, 20 for a MAC failure
     * or mismatch, and mSWStatus for a failed command.
     */
    public static int readCardRecordAt(int recordNo, String AccRan, String ranNumber) {
        if (!isValidCardStatus()) {
            return 1;
        }

        if (transmit("") == null) {
            return mSWStatus;
        }

        String recordNumber = DebugUtil.bytesToHex(DebugUtil.intToBytesBe(recordNo), 0, 4);

        if (transmit("") == null) {
            return mSWStatus;
        }

        String ret = transmit("" + recordNumber + ranNumber + "10");
        if (ret == null) {
            return mSWStatus;
        }

        // Reply layout: characters 0 to 7 the SAM id, 8 to 11 an id value, 16 to 23 the card
        // random, 24 to 31 the card MAC; the reply must hold at least 32 characters.
        String CardSAMID = ret.substring(0, 8);
        String SAMEAID = ret.substring(8, 12);
        ret.substring(12, 14);
        ret.substring(14, 16);
        String sRanNumberCard = ret.substring(16, 24);
        String sMac = ret.substring(24, 32);

        // The session key comes from the card random, the value at characters 8 to 11, and "8000",
        // under AccRan.
        String szSingleKey = CryptoUtil2.deriveKey((byte) 0, (byte) 0, sRanNumberCard + SAMEAID + "8000", AccRan);
        if (szSingleKey == null) {
            return 19;
        }

        String vertifyMac = CryptoUtil2.calcMac(szSingleKey, "0000000000000000", CardSAMID + recordNumber + "02" + ranNumber);
        if (vertifyMac == null) {
            return 20;
        }

        if (!sMac.equals(vertifyMac.substring(0, 8))) {
            return 20;
        }

        String terminalNo = DebugUtil.currentTimestamp();
        // The second MAC adds the fresh timestamp and is sent with it, as the final command.
        String sMac2 = CryptoUtil2.calcMac(szSingleKey, "0000000000000000", recordNumber + "02" + ranNumber + terminalNo);
        if (sMac2 == null) {
            return 20;
        }

        if (transmit("" + terminalNo + sMac2.substring(0, 8)) == null) {
            return mSWStatus;
        }

        System.out.println("");

        return 0;
    }

    public static String getCreditType(String strPIN, String strType) {
        // Only the second argument is read: "CreditForLoad" gives "02", "Purchase" gives "06",
        // anything else "00".
        return strType.equals("CreditForLoad") ? "02" : strType.equals("Purchase") ? "06" : "00";
    }

    /**
     * Verifies MAC1 of a load and computes MAC2.
     *
     * @return timestamp followed by MAC2, or "" on error
     */
    public static String creditForLoad(String strSAMID, String sKey, String strPIN, String creditType, String creditValue, String terminialNo, String tTacFromSel, String randomFromCard, String RandomFromTer) {

        // Derives a session key from terminal, terminal random and "8000", checks MAC1 from the
        // card, then builds MAC2 over value, type, PIN and a fresh timestamp. Any failure is
        // logged and "" is returned.
        String tmpString = terminialNo + RandomFromTer + "8000";
        String szSingleKey = CryptoUtil2.deriveKey((byte) 0, (byte) 0, tmpString, sKey);

        if (szSingleKey == null) {
            logError("CreditForLoad: sKey=" + sKey);
            logError("CreditForLoad: sInData=" + tmpString);
            logError("CreditForLoad: szSingleKey=" + szSingleKey);
            return "";
        }

        // Called with the literal "CreditForLoad", so creditVal is "02" whatever creditType holds.
        String creditVal = getCreditType(creditType, "CreditForLoad");
        String strFactorData = tTacFromSel + creditValue + creditVal + strPIN;

        String szMAC = CryptoUtil2.calcMac(szSingleKey, "0000000000000000", strFactorData);
        if (szMAC == null) {
            logError("CreditForLoad: mac1 error, sInData=" + strFactorData);
            return "";
        }

        // randomFromCard carries the card's MAC1 here; only the first 8 hex characters of the
        // computed MAC are compared.
        if (!randomFromCard.equals(szMAC.substring(0, 8))) {
            logError("CreditForLoad: mac1 error");
            logError("CreditForLoad: sMac1=" + randomFromCard);
            logError("CreditForLoad: sMac=" + szMAC);
            return "";
        }

        String curTime = DebugUtil.currentTimestamp();

        String strAddData = creditValue + creditVal + strPIN + curTime;

        szMAC = CryptoUtil2.calcMac(szSingleKey, "0000000000000000", strAddData);
        if (szMAC == null) {
            logError("CreditForLoad: mac2 error, sInData=" + strAddData);
            return "";
        }

        // The caller gets the timestamp text followed by the first 8 hex characters of MAC2.
        return curTime + szMAC.substring(0, 8);
    }

    /**
     * Firmware update in segments; an interrupted transfer of the same image resumes at {@link #sendIndex}.
     */
    public static int updateBin(int UpdateType, HexFileParser inputArray) {
        // Example of the resume rule: an image with checksum S and 10 segments fails at segment 4,
        // leaving sendIndex 4. A new call with the same image continues from 4. A different image,
        // or sendIndex already at 10, starts again at 0.
        byte[] merges = inputArray.assembleContent();
        if (merges == null)
            return -1;
        int len = merges.length;

        int nsum = DebugUtil.checksumComplement(merges, len);

        // The block length is passed to the upload calls: 88 by default, 64 for update type 1.
        int block_len = 88;
        if (1 == UpdateType)
            block_len = 64;

        int blockNo = inputArray.getCutSegmentCount();
        if (blockNo == 0)
            return -1;

        int[] cutAddrs = inputArray.getCutAddrs();
        String[] cutData = inputArray.getCutData();

        // The session command always carries the first segment's address, even when the transfer
        // resumes later.
        int packetAddr = cutAddrs[0];

        // another image, or a finished transfer: start from the first segment
        if (nsum != preImgFileId) {
            sendIndex = 0;
        } else if (sendIndex >= blockNo) {
            sendIndex = 0;
        }

        preImgFileId = nsum;

        DebugUtil.writeBleLog("UpdateBin: start");

        int ret;
        if (mode == 0) {
            ret = BleProtocol.updateParams32(blockNo, UpdateType, packetAddr, len, nsum);
            // In mode 0, any positive answer to the session command is turned into 205, which the
            // next check returns as an error.
            if (ret > 0)
                ret = 205;
        } else
            ret = ObuProtocol.sendSessionCommand(blockNo, UpdateType, packetAddr, len, nsum);

        DebugUtil.writeBleLog("UpdateBin1: ret = " + ret);

        if (ret != 0)
            return ret;

        for (int i = sendIndex; i < blockNo; i++) {

            packetAddr = cutAddrs[i];
            byte[] byTmpBuffer = DebugUtil.hexStringToBytes(cutData[i]);

            len = byTmpBuffer.length;
            // Each segment gets its own address, length and checksum, sent before its data.
            nsum = DebugUtil.checksumComplement(byTmpBuffer, len);

            DebugUtil.writeBleLog("UpdateBin: segmentNo = " + i);

            int segRet;
            if (mode == 0)
                segRet = BleProtocol.updateParams34(i, UpdateType, packetAddr, len, nsum);
            else
                segRet = ObuProtocol.sendTimedCommand(i, UpdateType, packetAddr, len, nsum);

            DebugUtil.writeBleLog("UpdateBin2: ret = " + segRet);
            if (segRet != 0)
                return segRet;

            if (mode == 0)
                ret = BleProtocol.uploadFirmware(byTmpBuffer, block_len);
            else
                ret = ObuProtocol.sendFirmwareUpdate(byTmpBuffer, block_len);

            DebugUtil.writeBleLog("UpdateBin3: ret = " + ret);
            if (ret != 0)
                return ret;

            // Advanced only after both the header and the data of a segment succeed, so a failed
            // segment is sent again on the next call.
            sendIndex++;
        }
        return ret;
    }

    /**
     * Sends a firmware file in 16-byte frames through the card reader link.
     */
    public static int updateFirmwareFile(boolean start, String path) {
        // Only mode 1 is accepted, yet every frame is sent through ObuProtocol. start decides
        // whether the session command is sent first.
        byte[] frame = new byte[20];
        if (mode != 1)
            return -1;

        byte[] data = readFile(path);
        if (data == null)
            return -1;

        int remaining = data.length;
        int sum = DebugUtil.checksumComplement(data, remaining);
        // Rounds up to 16-byte frames; e.g. a 40-byte file gives 3 frames of 16, 16 and 8 data
        // bytes, with the last 8 padded with 0xFF.
        int frameCount = remaining / 16;
        if (remaining % 16 != 0)
            frameCount++;

        if (start) {
            int ret = ObuProtocol.sendSessionCommand(frameCount, 1, 0x5000, remaining, sum);
            if (ret != 0)
                return ret;
        }

        // Header frame of 13 bytes: 0xC0, then the fixed word, the frame count and the checksum,
        // each as four bytes from intToBytesLe.
        frame[0] = (byte) 0xC0;
        System.arraycopy(DebugUtil.intToBytesLe(0x10005000), 0, frame, 1, 4);
        System.arraycopy(DebugUtil.intToBytesLe(frameCount), 0, frame, 5, 4);
        System.arraycopy(DebugUtil.intToBytesLe(sum), 0, frame, 9, 4);
        if (!ObuProtocol.sendBleFrame(frame, 13))
            return -1;

        int frameNo = 0;
        int pos = 0;
        while (remaining > 0) {
            // Data frames are 18 bytes: a big-endian frame number in bytes 0 and 1, then 16 data
            // bytes. The 20-byte array is reused, so bytes 18 and 19 are never sent.
            frame[0] = (byte) (frameNo >> 8 & 0xff);
            frame[1] = (byte) (frameNo & 0xff);
            frameNo++;

            int chunk;
            if (remaining > 16)
                chunk = 16;
            else
                chunk = remaining;

            System.arraycopy(data, pos, frame, 2, chunk);
            for (int k = chunk; k < 16; k++) {
                frame[k + 2] = (byte) 0xFF;
            }

            if (!ObuProtocol.sendBleFrame(frame, 18))
                return -1;

            remaining -= chunk;
            pos += chunk;
        }

        return 0;
    }

    /**
     * @param sData     16进制字符串
     * @param keyLength length of the command after its 0xC0 tag
     * @return status byte of the response, -1 if not sent
     */
    public static int sendDataWithLog(String sData, int keyLength, String cmd, int index) {
        // Builds 0xC0 followed by the data bytes, keyLength + 1 in all. Only mode 2 sends; its
        // reply's byte 1 is returned as the status, and other modes return -1.
        int total = keyLength + 1;
        byte[] tmpBuf = new byte[total];
        byte[] xBatch = new byte[1200];

        tmpBuf[0] = (byte) 0xC0;

        byte[] dataBuf = DebugUtil.hexStringToBytes(sData);
        System.arraycopy(dataBuf, 0, tmpBuf, 1, dataBuf.length);

        Log.i("data-1", DebugUtil.bytesToHex(tmpBuf, 0, total));

        byte status = -1;
        if (mode == 2) {
            xBatch = ObuProtocol.sendRawCommand(tmpBuf, total);
            if (xBatch == null)
                return -1;
            status = xBatch[1];
        }

        DebugUtil.bytesToHex(xBatch, 5, xBatch[2] - 1).length();
        return status;
    }

    /**
     * 解析读卡交易记录
     * @param response    解析前卡交易数据
     * @param recordCount 读取卡交易记录次数限制
     * @return 返回实体类列表
     */
    public static List<TransactionRecord> parseTransactionRecords(String response, int recordCount) {

        // Returns null when the response is missing or lacks tag 81. Otherwise it returns the
        // records parsed before a stop condition.
        List<TransactionRecord> cardRecordList = new ArrayList<TransactionRecord>();

        if (response == null)
            return null;

        if (!safeSubstring(response, 0, 2).equals("81"))
            return null;

        String lstData;

        // The header is 4, 6 or 8 hex characters, depending on whether the length field is one
        // byte, 81 plus one byte, or 82 plus two bytes; it is removed with replaceAll.
        if (safeSubstring(response, 2, 4).equals("82"))
            lstData = response.replaceAll(safeSubstring(response, 0, 8), "");
        else if (safeSubstring(response, 2, 4).equals("81"))
            lstData = response.replaceAll(safeSubstring(response, 0, 6), "");
        else
            lstData = response.replaceAll(safeSubstring(response, 0, 4), "");

        for (int i = 0; i < recordCount; i++) {

            TransactionRecord tradeRecord = new TransactionRecord();

            // Each record must carry length 0x19 = 25 bytes = 50 hex characters: a 46-character
            // body plus the "9000" status. A record with another length, or nothing after it, ends
            // the loop without clearing readingRecords.
            if (!safeSubstring(lstData, 2, 4).equals("19") || safeSubstring(lstData, 4, 8).equals("")) {
                break;
            }
            String formStr = safeSubstring(lstData, 4, 54);
            Log.e("formStr" + i, formStr);
            int formLen = formStr.length();
            Log.e("formLen" + i, "" + formLen);
            // A short record, a status other than 9000, an all-zero body or a serial of FFFF
            // clears readingRecords and returns what was parsed so far.
            if (formLen < 50) {
                logError("response=" + lstData);
                readingRecords = false;
                return cardRecordList;
            }

            if (!safeSubstring(formStr, 46, 50).equals("9000")) {
                logError("response=" + lstData);
                readingRecords = false;
                return cardRecordList;
            }

            // 判断是否是空卡
            Log.e("formLen0-46", safeSubstring(formStr, 0, 46));
            Log.e("getNullRecordString", getNullRecord());
            if (safeSubstring(formStr, 0, 46).equals(getNullRecord())) {
                readingRecords = false;
                return cardRecordList;
            }
            // Removes the consumed record (its two-byte prefix and 50 characters) so the next
            // record sits at the front of lstData.
            lstData = lstData.replaceAll(safeSubstring(lstData, 0, 4) + formStr, "");
            Log.e("response" + i, lstData);
            tradeRecord.setOnlineSn(safeSubstring(formStr, 0, 4));
            // Field layout in hex characters: 0-3 online serial, 4-9 overdraw limit (3 bytes,
            // widened to 4 with a leading 00), 10-17 amount, 18-19 type, 20-31 terminal, 32-39
            // date, 40-45 time.
            tradeRecord.setOverdrawLimit("" + DebugUtil.bytesToIntBe(DebugUtil.hexStringToBytes("00" + safeSubstring(formStr, 4, 10)), 4));
            tradeRecord.setTransAmount("" + DebugUtil.bytesToIntBe(DebugUtil.hexStringToBytes(safeSubstring(formStr, 10, 18)), 4));
            tradeRecord.setTransType(safeSubstring(formStr, 18, 20));
            tradeRecord.setTerminalNo(safeSubstring(formStr, 20, 32));
            tradeRecord.setTransDate(safeSubstring(formStr, 32, 40));
            tradeRecord.setTransTime(safeSubstring(formStr, 40, 46));

            if (tradeRecord.getOnlineSn().equals("FFFF")) {
                readingRecords = false;
                return cardRecordList;
            }
            cardRecordList.add(tradeRecord);
        }
        return cardRecordList;
    }

    /**
     * @return str.substring(start, end), or "" if str is null or shorter than end
     */
    public static String safeSubstring(String str, int start, int length) {
        // The third parameter is an end index, not a length; e.g. safeSubstring("ABC", 2, 4)
        // returns "" because 3 < 4. A start beyond the end still throws.
        if (str == null || str.length() < length) {
            return "";
        }
        return str.substring(start, length);
    }

    public static boolean setRegisterFlag(byte flag, byte value) {
        if (mode == 1)
            return CardReaderLink.sendConfigTag(flag, value);
        else
            return DeviceProtocol.setOption(flag, value);
    }

    public static String exchangeTerminalApdu(byte type, String[] ss) {
        mSWStatus = 1;

        // Uses every entry of ss and returns the reply bytes as hex; ss itself is not updated.
        byte[] szLink = encodeLength(ss.length, ss);
        if (szLink == null)
            return null;
        DebugUtil.bytesToHex(szLink, 0, szLink.length);

        byte[] rsp;
        if (mode == 1)
            rsp = CardReaderLink.sendFrameByType(type, false, szLink);
        else
            rsp = DeviceProtocol.requestData(type, false, szLink);

        if (rsp == null)
            return null;

        // The payload length is little-endian in bytes 3 and 4, and the payload starts at byte 5;
        // e.g. 0x10 and 0x01 give 0x0110 = 272 bytes. A length of 0 gives null.
        int len = rsp[3] & 0xff | rsp[4] << 8 & 0xff00;
        if (len == 0)
            return null;

        return DebugUtil.bytesToHex(rsp, 5, len);
    }

    /**
     * Fills ss through parseTlv but returns the raw reply string. Only modes 5, 6 and 7 have a
     * transport here; the rest return null.
     */
    public static String exchangePacketApdu(int type, int lenNumber, String[] ss) {
        mSWStatus = 1;

        byte[] szLink = encodeLength(lenNumber, ss);
        if (szLink == null)
            return null;

        String szRet;
        if (mode == 5 || mode == 6)
            szRet = LegacyPacketCodec.sendLegacyData(type, szLink);
        else if (mode == 7)
            szRet = PacketCodec.sendData(type, szLink);
        else
            szRet = null;

        if (szRet == null)
            return null;

        if (!parseTlv(szRet, lenNumber, ss))
            return null;

        return szRet;
    }

    /**
     * Same as {@link #sendFirmwareDevice} through the OBU.
     */
    public static int sendFirmwareObu(byte[] inData, int len) {
        // The block loop and end marker match sendFirmwareDevice; blocks go to
        // ObuProtocol.sendBlock.
        int blockCount;
        int remainLen = len;
        int fillLen;

        if (inData == null || len <= 0)
            return -1;

        Log.i("obuvendor", "inData, len: " + len);

        if (len <= 512) {
            blockCount = 1;
            fillLen = (512 - len);
        } else {
            blockCount = len / 512;
            remainLen = len % 512;
            if (remainLen > 0) {
                ++blockCount;
                fillLen = 512 - remainLen;
            } else {
                fillLen = 0;
                remainLen = 512;
            }
            if (blockCount > 65534)
                return -2;
            Log.i("obuvendor", "blockCount: " + blockCount + " remainLen: " + remainLen);
        }

        byte[] retbuf = new byte[512];
        byte[] block = new byte[512];
        int pos = 0;

        for (int i = 0; i < blockCount; i++) {
            Log.i("obuvendor", "Block  i : " + Integer.toString(i));

            if (i == blockCount - 1) { // last block
                Log.i("obuvendor", "last block: " + Integer.toString(i) + " pos  : " + Integer.toString(pos));

                try {
                    System.arraycopy(inData, pos, block, 0, remainLen);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                int len1 = remainLen;
                for (int k = 0; k < fillLen; k++) {
                    block[len1] = (byte) 0xFF;
                    len1++;
                }

                Log.i("obuvendor", "block : " + i + " data : " + DebugUtil.bytesToHex(block, 0, len1));

            } else {
                Log.i("obuvendor", "Block  : " + Integer.toString(i) + " pos : " + Integer.toString(pos));

                try {
                    System.arraycopy(inData, pos, block, 0, 512);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pos += 512;

                Log.i("obuvendor", "block : " + i + " data : " + DebugUtil.bytesToHex(block, 0, 512));
            }

            char nCRC16 = Crc16Util.crc16(block, 512, '\uffff');

            Log.i("obuvendor", "block : " + i + "" + String.format("", (byte) (nCRC16 & 0xFF), (byte) ((nCRC16 >> 8) & 0xFF)));

            int ret = ObuProtocol.sendBlock(DebugUtil.intToBytesLe(i), block, nCRC16, retbuf);
            if (ret == 0) {
                Log.i("obuvendor", "Send block " + Integer.toString(i) + " success!");
            } else {
                if (ret == -3)
                    ret = retbuf[0];

                Log.i("obuvendor", "Send block: " + i + " failed! error code: " + ret);
                return ret;
            }
        }

        ObuProtocol.sendBlock(new byte[]{(byte) 0xFF, (byte) 0xFF}, null, 0, null);

        return 0;
    }

    /**
     * Maps a type and offset to a memory address: types below 32 have 4 entries from 0,
     * types 32..39 have 16 entries from 128.
     *
     * @return the address, 0 for types from 40, -1 if out of range
     */
    public static int computeOffset(int nType, int nOffset) {
        // Examples: type 3 with offset 2 gives 3 * 4 + 2 = 14. Type 33 with offset 5 gives 16 +
        // 128 + 5 = 149. Type 40 or above gives 0 for any offset.
        if (nType < 0 || nOffset < 0)
            return -1;
        if (nType < 32) {
            if (nOffset >= 4)
                return -1;
            return (nType * 4 + nOffset);
        } else if (nType < 40) {
            if (nOffset >= 16)
                return -1;
            return (((nType - 32) * 16) + 128 + nOffset);
        } else
            return 0;
    }

    /**
     * Encodes a length: one byte up to 128, 0x81 and one byte below 256, 0x82 and two bytes up to 384.
     */
    public static byte[] encodeLengthBytes(int len) {
        // Examples: 100 gives [64]; 128 gives [80]; 200 gives [81 C8]; 300 gives [82 01 2C]. A
        // length above 384 gives null.
        if (len > 384)
            return null;
        if (len > 128) {
            if (len < 256)
                return (new byte[]{(byte) 0x81, (byte) len});
            else
                return (new byte[]{(byte) 0x82, (byte) (len >> 8), (byte) len});
        } else
            return (new byte[]{(byte) len});
    }

    /**
     * Has an empty body, so messages passed here are dropped; logInfo below is the same.
     */
    public static void logError(String msg) {
    }

    public static void logInfo(String msg) {
    }

    /*
     * Card issue record, device data and activation state: the reader routines behind these three
     * are not in this tree, so each reports a failed operation.
     */
    public static int readCardRecord(app.ble.device.CardRecord record) {
        result.setResult(ObuResult.OPERATION_FAILED, 0);
        return -1;
    }

    public static String readCardData(int parseType, String wholeData, String key, String svc, String cardNo) {
        result.setResult(ObuResult.OPERATION_FAILED, 0);
        return null;
    }

    public static String queryCardNumber(String cardNumber) {
        result.setResult(ObuResult.OPERATION_FAILED, 0);
        return null;
    }
}
