/*
 * Runs the authentication exchanges with the device. Each method builds a request whose first byte
 * is a command code and sends it through ObuProtocol.sendLongCommand. It then checks that byte 4
 * of the reply echoes that code and, for most commands, that the little-endian length in bytes 2–3
 * matches what it expects. Finally it slices fixed offsets out of the reply as hex. Results that
 * are not returned go into public static fields, which every caller shares. Each authenticate
 * method nulls the fields it fills before sending, so after a false return those fields read null.
 */
package app.ble.device;

public class ObuAuthCommands {
    /**
     * Filled by authenticateLevel1 (32 bytes, 64 hex characters) or by authenticateLevel1Extended
     * (16 bytes). Whichever ran last wins.
     */
    public static String sessionId;
    /**
     * One byte of hex taken from the last position of the C0 or C6 reply.
     */
    public static String status;
    public static String certificate;
    /**
     * Eight bytes of hex, set by authenticateLevel1Extended and by authenticateLevel4.
     */
    public static String serialNumber;
    public static String signature;
    /**
     * Set only by authenticateLevel2. Its length follows the reply length, so it varies.
     */
    public static String sessionKey;
 
    /**
     * Twenty bytes of hex, set only by authenticateLevel3.
     */
    public static String digest; 
   
    /**
     * 获取 Session ID
     */
    public static String getSessionId() {
        return sessionId;
    }

    /**
     * 获取证书
     */
    public static String getCertificate() {
        return certificate;
    }
    /**
     * 获取 Session Key
     * 认证指令 0xC1 使用
     */
    public static String getSessionKey() {
        return sessionKey;
    }


    /**
     * 获取杂凑值
     * 认证指令 0xC2 使用
     */
    public static String getDigest() {
        return digest;
    }

    /**
     * 获取签名
     * 认证指令 0xC1、0xC3 使用
     */
    public static String getSignature() {
        return signature;
    }

    /**
     * 获取序列号
     * 认证指令 0xC6、0xC3 使用
     */
    public static String getSerialNumber() {
        return serialNumber;
    }

    /**
     * 认证指令 0xC0、0xC6 返回的状态
     */
    public static String getStatus() {
        return status;
    }

    /**
     * 认证指令 0xC0 认证 Level 1
     */
    public static boolean authenticateLevel1() {
        // Cleared before sending, so any failure below leaves null rather than values from an
        // earlier session.
        ObuAuthCommands.sessionId = null;
        ObuAuthCommands.status = null;
        byte[] resp = ObuProtocol.sendLongCommand(new byte[]{(byte) 0xC0}, 1);
        if (resp == null) {
            return false;
        }
        if (resp.length < 5) {
            return false;
        }
        if (resp[4] != (byte) 0xC0) {
            return false;
        }
        // The reply length is little-endian in bytes 2–3 and counts from the echoed code at byte
        // 4. For example, bytes 22 00 give 34 = 1 code byte + 32 session bytes + 1 status byte.
        int dataLen = (resp[2] & 0x000000FF) | ((resp[3] << 8) & 0x0000FF00);
        if (dataLen != 34) {
            return false;
        }
        // The frame must then hold 4 + 34 = 38 bytes, which keeps offsets 5–36 and 37 in range.
        if (resp.length < 38) {
            return false;
        }
        ObuAuthCommands.sessionId = DebugUtil.bytesToHex(resp, 5, 32);
        ObuAuthCommands.status = DebugUtil.bytesToHex(resp, 37, 1);
        DebugUtil.writeBleLog("认证指令1成功！");
        return true;
    }

    /**
     * 认证指令 0xC6 认证 Level 1，同时读取序列号和证书
     */
    public static boolean authenticateLevel1Extended() {
        ObuAuthCommands.sessionId = null;
        ObuAuthCommands.status = null;
        ObuAuthCommands.serialNumber = null;
        ObuAuthCommands.certificate = null;
        byte[] resp = ObuProtocol.sendLongCommand(new byte[]{(byte) 0xC6}, 1);
        if (resp == null) {
            return false;
        }
        if (resp.length < 5) {
            return false;
        }
        if (resp[4] != (byte) 0xC6) {
            return false;
        }
        int dataLen = (resp[2] & 0x000000FF) | ((resp[3] << 8) & 0x0000FF00);
        // 154 = 1 code + 8 serial + 16 session + 128 certificate + 1 status. These fields lie back
        // to back from offset 5, at 5, 13, 29 and 157, and the frame needs 158 bytes.
        if (dataLen != 154) {
            return false;
        }
        if (resp.length < 158) {
            return false;
        }
        ObuAuthCommands.serialNumber = DebugUtil.bytesToHex(resp, 5, 8);
        ObuAuthCommands.sessionId = DebugUtil.bytesToHex(resp, 13, 16);
        ObuAuthCommands.certificate = DebugUtil.bytesToHex(resp, 29, 128);
        ObuAuthCommands.status = DebugUtil.bytesToHex(resp, 157, 1);
        DebugUtil.writeBleLog("认证指令1成功！");
        return true;
    }

    /**
     * 认证指令 0xC9 外部 CA 验证用户卡
     */
    public static String activateCard(String reqAuthData) {
        // The decoded hex argument follows the C9 code unchanged, so the request length is its
        // byte count plus one.
        byte[] reqAuthDataBytes = DebugUtil.hexStringToBytes(reqAuthData);
        byte[] req = new byte[reqAuthDataBytes.length + 1];
        req[0] = (byte) 0xC9;
        System.arraycopy(reqAuthDataBytes, 0, req, 1, reqAuthDataBytes.length);
        byte[] resp = ObuProtocol.sendLongCommand(req, req.length);
        if (resp == null) {
            return null;
        }
        if (resp.length < 7) {
            return null;
        }
        if (resp[4] != (byte) 0xC9) {
            return null;
        }

        DebugUtil.writeBleLog("河南圈存认证成功！");
        // The reply holds two length-prefixed fields. Byte 6 gives the first field's length, and
        // its data starts at 7. The second field's length sits at 8 plus that length, and its data
        // starts at 9 plus it. For example, a first length of 16 puts the second length at 24 and
        // its data from 25.
        int certUserSign_Len = resp[6] & 0x000000FF;
        // These two checks keep both slices below inside the reply. The two fields come back
        // joined by "&".
        if (resp.length < 9 + certUserSign_Len) {
            return null;
        }

        int cardSign_len = resp[8 + certUserSign_Len] & 0x000000FF;
        if (resp.length < 9 + certUserSign_Len + cardSign_len) {
            return null;
        }

        String certUserSign = DebugUtil.bytesToHex(resp, 7, certUserSign_Len)+"&"
                +DebugUtil.bytesToHex(resp, 9 + certUserSign_Len, cardSign_len);
        return certUserSign;
    }

    /**
     * 外部CA认证OBU接口 （指令 CA）
     */
    public static String activateObu(String activateData) {

        byte[] reqAuthBytes = DebugUtil.hexStringToBytes(activateData);
        byte[] req = new byte[reqAuthBytes.length + 1];
        req[0] = (byte) 0xCA;
        System.arraycopy(reqAuthBytes, 0, req, 1, reqAuthBytes.length);
        byte[] resp = ObuProtocol.sendLongCommand(req, req.length);
        if (resp == null ) {
            return null;
        }
        DebugUtil.writeBleLog("auth_CA-authData:"+DebugUtil.bytesToHex(resp,0,resp.length));
        if (resp.length < 5) {
            return null;
        }
        if(resp[4] != (byte) 0xCA) {
            return null;
        }
        // Unlike the other commands, this one returns the whole frame prefix of 4 + data_len
        // bytes, header included, as hex rather than picking out fields.
        int data_len = (resp[2] & 0x000000FF) | ((resp[3] << 8) & 0x0000FF00);
        if (data_len + 4 > resp.length) {
            return null;
        }
        DebugUtil.writeBleLog("auth_CA-data_len:"+data_len);
        byte[] resultData =  new byte[data_len+4];
        DebugUtil.writeBleLog("auth_CA-resultData-len:"+(data_len+4));

        System.arraycopy(resp, 0, resultData, 0, data_len+4);
        DebugUtil.writeBleLog("auth_CA-resultData:"+DebugUtil.bytesToHex(resultData,0,resultData.length));

        DebugUtil.writeBleLog("河南OBU激活成功！");
        return DebugUtil.bytesToHex(resultData,0,resultData.length);
    }

    /**
     * 认证指令 0xC1 认证 Level 2
     *
     * @param methodFlag       取值 0x01、0x02、0x03
     * @param obuCert          不少于 128 个字符的16进制字符串
     * @param signatureMeta    64个字符长度的16进制字符串
     */
    public static boolean authenticateLevel2(byte methodFlag, String obuCert, String signatureMeta) {

        // All inputs are validated before any field is cleared, so a rejected call keeps the
        // previous certificate, signature and session key.
        if (!(methodFlag == 0x01 || methodFlag == 0x02 || methodFlag == 0x03)) {
            return false;
        }

        if (obuCert == null || signatureMeta == null) {
            return false;
        }

        if (signatureMeta.length() != 64) {
            return false;
        }

        if (obuCert.length() < 128) {
            return false;
        }

        ObuAuthCommands.certificate = null;
        ObuAuthCommands.signature = null;
        ObuAuthCommands.sessionKey = null;

        // The request is C1, then the method flag, then every certificate byte (at least 64), then
        // the 32 bytes decoded from signatureMeta.
        byte[] obuCertBytes = DebugUtil.hexStringToBytes(obuCert);
        byte[] req = new byte[2 + obuCertBytes.length + 32];
        req[0] = (byte) 0xC1;
        req[1] = methodFlag;
        System.arraycopy(obuCertBytes, 0, req, 2, obuCertBytes.length);
        System.arraycopy(DebugUtil.hexStringToBytes(signatureMeta), 0, req, 2 + obuCertBytes.length, 32);
        byte[] resp = ObuProtocol.sendLongCommand(req, req.length);
        if (resp == null) {
            return false;
        }
        if (resp.length < 5) {
            return false;
        }
        if ((resp[4] != (byte) 0xC1)) {
            return false;
        }

        int dataLen = (resp[2] & 0x000000FF) | ((resp[3] << 8) & 0x0000FF00);
        // The data holds 1 code byte, a 128-byte certificate at 5 and a 128-byte signature at 133.
        // That fixes 257 bytes, and the session key is the rest, starting at 261. The minimum of
        // 385 means a key of at least 128 bytes; for example, dataLen 385 gives a key ending at
        // 389 = dataLen + 4.
        if (dataLen < 385) {
            return false;
        }
        if (dataLen + 4 > resp.length) {
            return false;
        }

        ObuAuthCommands.certificate = DebugUtil.bytesToHex(resp, 5, 128);
        ObuAuthCommands.signature = DebugUtil.bytesToHex(resp, 133, 128);
        ObuAuthCommands.sessionKey = DebugUtil.bytesToHex(resp, 261, dataLen - 257);
        DebugUtil.writeBleLog("认证指令2成功！");
        return true;
    }


    /**
     * 认证指令 0xC8 圈存初始化
     */
    public static String initCard(String reqAuthData) {
        byte[] reqAuthDataBytes = DebugUtil.hexStringToBytes(reqAuthData);
        // Unlike C9, this request puts a fixed 01 byte and a one-byte data length between the code
        // and the data.
        byte[] req = new byte[reqAuthDataBytes.length + 3];
        req[0] = (byte) 0xC8;
        req[1] = (byte) 0x01;
        req[2] = (byte) reqAuthDataBytes.length;
        System.arraycopy(reqAuthDataBytes, 0, req, 3, reqAuthDataBytes.length);
        
       
        byte[] resp = ObuProtocol.sendLongCommand(req, req.length);
        if (resp == null) {
            return null;
        }
        if (resp.length < 7) {
            return null;
        }
        if (resp[4] != (byte) 0xC8) {
            return null;
        }

        DebugUtil.writeBleLog("河南圈存初始化指令成功！");
        // The reply uses the same two length-prefixed fields as activateCard, joined by "&".
        int certUserSign_Len = resp[6] & 0x000000FF;
        if (resp.length < 9 + certUserSign_Len) {
            return null;
        }

        int cardSign_len = resp[8 + certUserSign_Len] & 0x000000FF;
        if (resp.length < 9 + certUserSign_Len + cardSign_len) {
            return null;
        }

        String initcardData = DebugUtil.bytesToHex(resp, 7, certUserSign_Len)+"&"
                +DebugUtil.bytesToHex(resp, 9 + certUserSign_Len, cardSign_len);
        return initcardData;
    }

    /**
     * 认证指令 0XC2 认证 Level 3
     *
     * @param metaDataHash 40个字符长度的16进制字符串
     */

    public static boolean authenticateLevel3(String metaDataHash) {
        if (metaDataHash == null) {
            return false;
        }
        if (metaDataHash.length() != 40) {
            return false;
        }
        ObuAuthCommands.digest = null;
        // The request is C2 followed by the 20 bytes decoded from the 40-character hash.
        byte[] req = new byte[21];
        req[0] = (byte) 0xC2;
        System.arraycopy(DebugUtil.hexStringToBytes(metaDataHash), 0, req, 1, 20);
        byte[] resp = ObuProtocol.sendLongCommand(req, req.length);
        if (resp == null) {
            return false;
        }
        if (resp.length < 5) {
            return false;
        }
        if (resp[4] != (byte) 0xC2) {
            return false;
        }
        int dataLen = (resp[2] & 0x000000FF) | ((resp[3] << 8) & 0x0000FF00);
        // 21 = 1 code byte + 20 digest bytes, so the frame must be at least 25 bytes long.
        if (dataLen != 21) {
            return false;
        }
        if (resp.length < 25) {
            return false;
        }
        ObuAuthCommands.digest = DebugUtil.bytesToHex(resp, 5, 20);
        DebugUtil.writeBleLog("认证指令3成功！");
        return true;
    }

    /**
     * 认证指令 0XC3 认证 Level 4
     *
     * @param methodFlag  取值 0x01、0x02、0x03
     * @param obuCertHash 64个字符长度的16进制字符串
     */
    public static boolean authenticateLevel4(byte methodFlag, String obuCertHash) {
        if (!(methodFlag == 0x01 || methodFlag == 0x02 || methodFlag == 0x03)) {
            return false;
        }
        if (obuCertHash == null) {
            return false;
        }
        if (obuCertHash.length() != 64) {
            return false;
        }
        ObuAuthCommands.certificate = null;
        ObuAuthCommands.signature = null;
        ObuAuthCommands.serialNumber = null;
        byte[] req = new byte[34];
        req[0] = (byte) 0xC3;
        req[1] = methodFlag;
        System.arraycopy(DebugUtil.hexStringToBytes(obuCertHash), 0, req, 2, 32);
        byte[] resp = ObuProtocol.sendLongCommand(req, req.length);
        if (resp == null) {
            return false;
        }
        if (resp.length < 5) {
            return false;
        }
        if (resp[4] != (byte) 0xC3) {
            return false;
        }
        int dataLen = (resp[2] & 0x000000FF) | ((resp[3] << 8) & 0x0000FF00);
        // 265 = 1 code + 128 certificate + 128 signature + 8 serial, read from offsets 5, 133 and
        // 261.
        if (dataLen != 265) {
            return false;
        }
        if (resp.length < 269) {
            return false;
        }
        ObuAuthCommands.certificate = DebugUtil.bytesToHex(resp, 5, 128);
        ObuAuthCommands.signature = DebugUtil.bytesToHex(resp, 133, 128);
        ObuAuthCommands.serialNumber = DebugUtil.bytesToHex(resp, 261, 8);
        DebugUtil.writeBleLog("认证指令4成功！");
        return true;
    }

    /**
     * 签名验证
     * 认证指令 0xC7
     */
    public static boolean verifySignature(byte[] dataHash, byte[] signatureMeta) {
        // There are no null or length checks here. A null array throws, and both arrays are sent
        // in full after the C7 code.
        byte[] req = new byte[1 + dataHash.length + signatureMeta.length];
        req[0] = (byte) 0xC7;
        System.arraycopy(dataHash, 0, req, 1, dataHash.length);
        System.arraycopy(signatureMeta, 0, req, 1 + dataHash.length, signatureMeta.length);
        byte[] resp = ObuProtocol.sendLongCommand(req, req.length);
        if (resp == null) {
            return false;
        }
        if (resp.length < 5) {
            return false;
        }
        // Success only means the reply echoed C7. No payload or status byte is read.
        if (resp[4] != (byte) 0xC7) {
            return false;
        }

        DebugUtil.writeBleLog("认证指令2成功！");
        return true;
    }

    /**
     * 河南透传指令  0xCB
     */
    public static String transparentTransmit(byte byte_1, byte byte_2 ,String LV_Commands) {

        byte[] reqAuthBytes = DebugUtil.hexStringToBytes(LV_Commands);
        // The request is CB, one packed byte, then the LV_Commands bytes. In the packed byte,
        // byte_1 0x02 and byte_2 0x03 give 0x32, and any bits above the low four of either
        // argument are dropped.
        byte[] req = new byte[reqAuthBytes.length + 2];
        req[0] = (byte) 0xCB;
        // 低4位为 byte_1，高4位为 byte_2
        req[1] = (byte) ((byte_1 & 0x0F ) | (byte_2 << 4 & 0xF0));
        System.arraycopy(reqAuthBytes, 0, req, 2, reqAuthBytes.length);

        byte[] resp = ObuProtocol.sendLongCommand(req, req.length);
        if (resp == null) {
            return null;
        }
        if (resp.length < 5) {
            return null;
        }
        if (resp[4] != (byte) 0xCB) {
            return null;
        }
        int data_len = (resp[2] & 0x000000FF) | ((resp[3] << 8) & 0x0000FF00);
        // After the code byte, the data splits into a variable part of data_len − 65 bytes from
        // offset 5, followed by 64 bytes at data_len − 60. The second part ends exactly at
        // data_len + 4; for example, data_len 100 gives 35 bytes at 5 and 64 at 40. The minimum of
        // 65 keeps the first part's length non-negative.
        if (data_len < 65 || data_len + 4 > resp.length) {
            return null;
        }
        String transparent_data = DebugUtil.bytesToHex(resp, 5, data_len-65)+"&"
                +DebugUtil.bytesToHex(resp, data_len - 60, 64);
        DebugUtil.writeBleLog("河南透传指令成功："+transparent_data);
        return transparent_data;
    }

}
