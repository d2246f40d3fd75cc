/*
 * Drives a smart card through BleApi by building APDUs as hex strings, sending them with
 * BleApi.exchangeApdu and checking status words with BleApi.verifySwStatus. After an exchange, the
 * code reads each array slot as that command's response, ending in a four-hex-digit status word.
 * The shared static smMode flag changes, in every method that reads it, the challenge length (8 or
 * 16 bytes), which CryptoUtil2 routines are used (mac/cipher or smMac/smCipher) and some command
 * bytes. Secured commands first fetch a challenge with 0084 and use it as the MAC or cipher input
 * for the command that follows. createFileSystem runs card issuance through writeKeyFile and
 * verifyPin.
 */
package app.ble.device;

import app.crypto.CryptoUtil2;

public class CardOperations {
    /**
     * One static value is read at call time and shared by all callers, so switching it changes
     * every later operation.
     */
    public static boolean smMode = false;

    /**
     * fileID is appended unchecked after a header whose last byte is 02, so it must be four hex
     * digits. Returns true only when the exchange returns 0 and the status word is 0x9000.
     */
    public static boolean selectFile(String fileID) {
        String[] apdus = {"00A4000002"+fileID};
        if(BleApi.exchangeApdu(1, apdus) != 0) {
            return false;
        }
        return (BleApi.verifySwStatus(1, apdus) == 0x9000);
    }

    public static boolean authenticateIssuer() {
        String apdu = "80CE00000400120011";
        String[] commands = {apdu};

        if(BleApi.exchangeApdu(1, commands) != 0) {
            return false;
        }
        return (BleApi.verifySwStatus(1, commands) == 0x9000);
    }

    public static boolean generateCryptogram(int orderNo) {
        String[] apdus = new String[1];
        apdus[0] = String.format("80AE04000400120011");

        // 发送结果不检查,只看状态字
        BleApi.exchangeApdu(1, apdus);
        return (BleApi.verifySwStatus(1, apdus) == 0x9000);
    }


    //b'6103'
    public static String getResponse(int statusCode) {
        // The mask accepts any code with the 0x6100 bits set. For example, 0x6103 passes and
        // becomes 00C0000003, asking for 3 bytes, while 0x9000 & 0x6100 is 0, so it returns null.
        if( (statusCode & 0x6100) != 0x6100)
            return null;

        String[] apdus = new String[1];
        apdus[0] = String.format("00C00000%02X",statusCode & 0xFF);

        if(BleApi.exchangeApdu(1, apdus) != 0) {
            return null;
        }
        if(BleApi.verifySwStatus(1, apdus) != 0x9000) {
            return null;
        }

        // The response keeps its trailing status word; readPublicKey strips it along with four
        // more bytes.
        return apdus[0];
    }

    /**
     * Returns the response without its status word. Returns null for empty data, more than 117
     * bytes, a transport error or any status other than 0x9000.
     */
    public static String exchangeData(String apduData) {
        String[] apdus = new String[1];
        if(apduData == null || apduData.length() == 0)
            return null;

        int dataLen = apduData.length()>>1;  //单位为Byte

        if(dataLen > 117)
            return null;

        // Two bytes are added for the 0012 prefix, and the sum fills both length positions. For
        // example, 10 hex chars are 5 bytes, or 7 after adding, giving 80A68007070012 followed by
        // the data.
        dataLen += 2;
        if(!smMode) {
            apdus[0] = String.format("80A680%02X%02X0012%s", dataLen, dataLen, apduData);
        } else {
            apdus[0] = String.format("80C480%02X%02X0012%s", dataLen, dataLen, apduData);
        }

        if (BleApi.exchangeApdu(1, apdus) != 0)
            return null;
        if (BleApi.verifySwStatus(1, apdus) != 0x9000)
            return null;

        return apdus[0].substring(0, apdus[0].length()-4);
    }

    /**
     * Selects the file, prefixes the data with its byte length and writes it in chunks. Returns 0
     * on success; -1 for empty input, input of 4096 hex chars or more, or a null MAC; otherwise
     * the first failing exchange code or status word. With flag set, each chunk follows a
     * challenge fetch and carries a 4-byte MAC, so its length byte is 4 larger.
     */
    public static int writeCertificate(int fileid, String pulickey, boolean flag) {
        String[] apdus = new String[2];

        byte[] fileid_d = DebugUtil.intToBytesBe(fileid);
        DebugUtil.writeBleLog("readCer fileid = "+fileid);
        if(pulickey  == null || pulickey .length() == 0) return -1;
        if(pulickey .length() >= 4096) return -1;

        apdus[0] = "00A4000002" + DebugUtil.bytesToHex(fileid_d, 2, 2);
        int sws = BleApi.exchangeApdu(1, apdus);

        if(sws != 0) return sws;
        sws = BleApi.verifySwStatus(1, apdus);
        if(sws != 0x9000) return sws;
        // 前两字节为数据长度
        pulickey  = DebugUtil.bytesToHex(DebugUtil.intToBytesBe(pulickey.length()/2), 2, 2) +pulickey;

        // temp and index count hex characters, not bytes. For example, 600 hex chars of key become
        // 604 with the prefix for 300 bytes, sent as a 494-char chunk at byte offset 0 and a
        // 110-char chunk at byte offset 247.
        int temp = pulickey.length();
        int index=0;
        while (temp > 0) {
            int len = temp;
            len = len<494?len:494;

            System.out.println("len = "+len);
            System.out.println("index = "+index);
            System.out.println("temp = "+temp);

            byte[] index_d = DebugUtil.intToBytesBe(index>>1);
            byte[] len_b;

            if(flag) {
                len_b = DebugUtil.intToBytesLe((len>>1)+4);
            } else {
                len_b = DebugUtil.intToBytesLe(len>>1);
            }

            if(flag) {
                if(!smMode)
                    apdus[0] = "0084000008";
                else
                    apdus[0] = "0084000010";

                sws = BleApi.exchangeApdu(1, apdus);
                if(sws != 0) return sws;
                sws = BleApi.verifySwStatus(1, apdus);
                if(sws != 0x9000) return sws;

                String WR = null;
                // The IV must be copied out of apdus[0] before the update command overwrites that
                // slot: 16 hex chars normally, 32 in SM mode.
                WR = apdus[0].substring(0,16);
                if(smMode)
                    WR = apdus[0].substring(0,32);

                // The MAC covers this header plus the chunk, whose length byte already counts the
                // MAC, and only its first 8 hex digits are appended.
                apdus[0] = "04D6" + DebugUtil.bytesToHex(index_d, 2, 2)+DebugUtil.bytesToHex(len_b, 0, 1)+ pulickey.substring(index,index+len);
                String tmp;
                if(!smMode)
                    tmp = CryptoUtil2.mac("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF",WR,apdus[0]);
                else
                    tmp = CryptoUtil2.smMac("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF",WR,apdus[0]);
                if(tmp == null)
                    return -1;
                DebugUtil.writeBleLog("smac = "+tmp);
                apdus[0] += tmp.substring(0,8);
            } else {
                apdus[0] = "00D6" + DebugUtil.bytesToHex(index_d, 2, 2) + DebugUtil.bytesToHex(len_b, 0, 1) + pulickey.substring(index, index + len);
            }

            sws = BleApi.exchangeApdu(1, apdus);
            if (sws != 0) return sws;
            sws = BleApi.verifySwStatus(1, apdus);
            if (sws != 0x9000) return sws;

            index += len;
            temp -= len;
        }
        return 0;
    }

    /**
     * Reads a two-byte big-endian length at offset 0, then reads that many bytes from offset 2 in
     * pieces of at most 120, concatenating each response minus its status word. Returns null on
     * any failure or on a length of 0 or 2048 and above. For example, 300 is read as 120 at offset
     * 2, 120 at 122 and 60 at 242.
     */
    public static String readCertificate(int fileid) {
        String[] apdus = new String[2];

        byte[] fileid_d = DebugUtil.intToBytesBe(fileid);
        DebugUtil.writeBleLog("readCer fileid = "+fileid);
        apdus[0] = "00A4000002" + DebugUtil.bytesToHex(fileid_d, 2, 2);
        apdus[1] = "00B0000002";
        if (BleApi.exchangeApdu(2, apdus) != 0) return null;
        if(BleApi.verifySwStatus(2, apdus) != 0x9000) return null;

        byte[] len = DebugUtil.hexStringToBytes(apdus[1]);
        // The masks keep a high byte of 0x80 or more from sign-extending into a negative length.
        int total = ((len[0] << 8) & 0xFF00) | (len[1] & 0xFF);
        if(total == 0 || total >= 2048) return null;//证书长度非法
        DebugUtil.writeBleLog("cer total = "+total);

        int index=2;
        String pubKeyCer = null;
        boolean start=true;
        int temp = total;
        while (temp > 0) {
            int len_pulic = temp;
            len_pulic = len_pulic>120?120:len_pulic;
            byte[] offset = DebugUtil.intToBytesBe(index);
            byte[] len_b = DebugUtil.intToBytesLe(len_pulic);

            apdus[0] = "00B0" + DebugUtil.bytesToHex(offset, 2, 2)+DebugUtil.bytesToHex(len_b, 0, 1);

            if ((BleApi.exchangeApdu(1, apdus) != 0)) return null;
            if((BleApi.verifySwStatus(1, apdus) != 0x9000)) return null;

            if(start) {
                pubKeyCer = apdus[0].substring(0, apdus[0].length() - 4);
                start = false;
            }
            else
                pubKeyCer += apdus[0].substring(0, apdus[0].length() - 4);

            index += len_pulic;
            temp -= len_pulic;
        }
        if(pubKeyCer != null)
            DebugUtil.writeBleLog("get cer len = "+pubKeyCer.length());

        return pubKeyCer;
    }

    /**
     * Selects the file and fetches a challenge in one batch, then sends a fixed command with a
     * 4-byte MAC keyed by that challenge and decrypts the reply under the fixed key. Returns null
     * on any failure.
     */
    public static String readPublicKey(int fileid) {
        String[] apdus = new String[2];

        byte[] fileid_d = DebugUtil.intToBytesBe(fileid);

        DebugUtil.writeBleLog("readKey fileid = "+fileid);
        apdus[0] = "00A4000002" + DebugUtil.bytesToHex(fileid_d, 2, 2);

        if(!smMode)
            apdus[1] = "0084000008";
        else
            apdus[1] = "0084000010";

        if (BleApi.exchangeApdu(2, apdus) != 0) return null;
        if(BleApi.verifySwStatus(2, apdus) != 0x9000) return null;

        // The challenge becomes the MAC IV and must be read before apdus[1] is reused.
        String WR = apdus[1].substring(0,16);
        if(smMode)
            WR = apdus[1].substring(0,32);

        String tmp = "04C5920004";
        String mac = null;
        if(!smMode)
            mac = CryptoUtil2.mac("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF",WR, tmp);
        else
            mac = CryptoUtil2.smMac("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF",WR, tmp);
        if(mac == null)
            return null;

        DebugUtil.writeBleLog("smac = "+mac);
        apdus[0] = "04C5920004"+mac.substring(0, 8);

        if (BleApi.exchangeApdu(1, apdus) != 0) return null;
        int sw = BleApi.verifySwStatus(1, apdus);
        // A 0x61xx status is followed up through getResponse; any other status besides 0x9000
        // fails.
        if((sw & 0x6100) == 0x6100) {
            apdus[0] = getResponse(sw);
            if(apdus[0] == null) return null;
        } else if (sw != 0x9000) return null;

        // Drops the last 12 hex chars, the status word and four more bytes. For example, a
        // 148-char response leaves 136 chars of ciphertext.
        int index = apdus[0].length()-12;
        DebugUtil.writeBleLog("公钥密文长度：" + index);
        String data = apdus[0].substring(0, index);
        if(!smMode)
            data = CryptoUtil2.cipher((byte)0x01, (byte)0x00, data, "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", true);
        else
            data = CryptoUtil2.smCipher("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", 0, data, true);
        DebugUtil.writeBleLog("公钥明文长度：" + data.length());

        return data;
    }

    /**
     * Sends the data behind a mode-specific prefix through sendChunkedData. Returns the final
     * response minus its first 20 bytes (32 in SM mode) and its status word.
     */
    public static String signWithPrivateKey(String data) {
        if(data == null)
            return null;

        int cmd_s,cmd_p1;
        String msg = null;

        if(!smMode) {
            cmd_s = 1;
            cmd_p1 = 0;
            msg = "0011"+data;
        } else {
            cmd_s = 1;
            cmd_p1 = 1;
            msg = "001100121031323334353637383132333435363738"+data;
        }

        String resData = sendChunkedData((byte)cmd_s, (byte)cmd_p1, msg);
        if(resData == null)
            return null;
        DebugUtil.writeBleLog("PrikeySign: resDataLen = "+resData.length()/2);

        String ret = null;

        if(!smMode) {
            resData.substring(0, 40);
            ret = resData.substring(40, resData.length()-4);
        } else {
            resData.substring(0, 64);
            ret = resData.substring(64, resData.length()-4);
        }

        return ret;
    }

    /**
     * Returns 0 on success, otherwise the exchange error or the status word, so callers test for 0
     * rather than 0x9000.
     */
    public static int verifyPin() {
        String apdus[] = new String[1];

        apdus[0] = "0020000006554E49544F4C";
        int ret = BleApi.exchangeApdu(1, apdus);
        if(ret != 0)
            return ret;

        ret = BleApi.verifySwStatus(1, apdus);
        if(ret != 0x9000)
            return ret;

        return 0;
    }


    /**
     * Selects 3F00 and fetches a 16-byte challenge, then sends that challenge encrypted by
     * smCipherBlock under the fixed key. Returns 0 or the first failing code.
     */
    public static int authenticateExternalSm() {
        String[] apdus = new String[6];

        apdus[0] = "00A40000023F00";
        apdus[1] = "0084000010";
        int sws = BleApi.exchangeApdu(2, apdus);

        if (sws != 0) return sws;
        sws = BleApi.verifySwStatus(2, apdus);
        if(sws != 0x9000) return sws;

        System.out.println("IssuedReader:外部认证");
        apdus[0] = "0082000010"+CryptoUtil2.smCipherBlock("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", 1, apdus[1].substring(0, 32));

        sws = BleApi.exchangeApdu(1, apdus);

        if (sws != 0) return sws;
        sws = BleApi.verifySwStatus(1, apdus);
        if(sws != 0x9000) return sws;

        return 0;
    }

    /**
     * The non-SM counterpart, using an 8-byte challenge and cipherBlock.
     */
    public static int authenticateExternal() {
        String[] apdus = new String[6];

        apdus[0] = "00A40000023F00";
        apdus[1] = "0084000008";
        int sws = BleApi.exchangeApdu(2, apdus);

        if (sws != 0) return sws;
        sws = BleApi.verifySwStatus(2, apdus);
        if(sws != 0x9000) return sws;

        System.out.println("IssuedReader:外部认证");
        apdus[0] = "0082000008"+CryptoUtil2.cipherBlock((byte)0x00, (byte)0x00, apdus[1].substring(0, 16), "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
        sws = BleApi.exchangeApdu(1, apdus);

        if (sws != 0) return sws;
        sws = BleApi.verifySwStatus(1, apdus);
        if(sws != 0x9000) return sws;

        return 0;
    }

    /**
     * Succeeds only after verifyPin returns 0, and returns the response minus its status word.
     */
    public static String decryptPrivateKey(String data) {
        String[] apdus = new String[1];

        if(data == null)
            return null;

        DebugUtil.writeBleLog("PrikeyDecypt: dataLen = "+data.length()/2);

        if(verifyPin() != 0)
            return null;

        // The length counts the data bytes plus the two prefix bytes and is printed as two hex
        // digits, so data must stay at 253 bytes or less. For example, 128 bytes give 130, or 82.
        int len = data.length()/2+2;

        if(!smMode)
            apdus[0] = String.format("80A80000%02X0011%s",len,data);
        else
            apdus[0] = String.format("80C880%02X%02X0011%s", len,len,data);

        if (BleApi.exchangeApdu(1, apdus) != 0) return null;
        if(BleApi.verifySwStatus(1, apdus) != 0x9000) return null;

        return apdus[0].substring(0,apdus[0].length()-4);
    }
    /**
     * Sends data as commands of at most 223 bytes each and returns only the last response, status
     * word included. Returns null for null or empty data, a transport error or a status other than
     * 0x9000.
     */
    public static String sendChunkedData(byte cmd_s, byte cmd_p1, String data) {
        String[] apdus = new String[1];

        if(data == null)
            return null;

        int totalLen = data.length()/2;
        if(totalLen == 0)
            return null;

        int index=0;
        int p1len = totalLen;
        do {
            // 超过223字节时分包发送,置位后续包标志
            byte firstBytes = cmd_p1;
            // The test uses the bytes still unsent. For example, 500 bytes go as 223 and 223 with
            // bit 0x02 added to cmd_p1, then 54 with cmd_p1 reduced to bit 0x01.
            if(p1len > 223)
            {
                p1len = 223;
                firstBytes |= 0x02;
            }
            else {
                firstBytes &= 0x01;
            }

            apdus[0] = String.format("80CD%02X%02X%02X%s", cmd_s, firstBytes, p1len, data.substring(index, index+p1len*2));
            index += p1len*2;
            p1len = totalLen - index/2;

            if(BleApi.exchangeApdu(1, apdus) != 0) return null;
            if(BleApi.verifySwStatus(1, apdus) != 0x9000) return null;
        }
        while (p1len > 0);

        return apdus[0];
    }


    /**
     * Builds 0012, then in SM mode a fixed 17-byte block, then cmd_p2 and prikey, and sends it
     * with 0x02 and P1 00 or 01. Returns -1 for null arguments, -2 if sending fails, and 0
     * otherwise.
     */
    public static int storeKey(String prikey, String cmd_p2) {

        String cmd_s,cmd_p1;
        if(prikey  == null || cmd_p2 == null) return -1;

        if(!smMode) {
            cmd_s = "0012";
            cmd_p1 = "00";
            cmd_s += cmd_p2;
            cmd_s += prikey;
        } else {
            cmd_s = "0012";
            cmd_p1 = "01";
            cmd_s += "1031323334353637383132333435363738";
            cmd_s += cmd_p2;
            cmd_s += prikey;
        }
        if(sendChunkedData((byte)0x02, Byte.parseByte(cmd_p1), cmd_s) == null)
            return -2;

        return 0;
    }

    /**
     * Sends a fixed command batched with a challenge fetch, encrypts key under the fixed key and
     * writes it with a MACed update; the whole mac string is appended. A final read of 0x2D bytes
     * is checked only for its status word. Returns 0 or the first failing code.
     */
    public static int writeKeyFile(String key){
        String[] apdus = new String[6];
        String encryptedKey = key;
        String challenge = null;

        String data = null;
        apdus[0] = "80E000150728002DF0F0F300";
        if(!smMode) {
            apdus[1] = "0084000008";
        } else {
            apdus[1] = "0084000010";
        }

        int status = BleApi.exchangeApdu(2, apdus);
        if (status != 0)
            return status;
        status = BleApi.verifySwStatus(2, apdus);
        if(status != 0x9000)
            return status;

        String mac = null;
        if(!smMode) {
            challenge = apdus[1].substring(0, 16);
            encryptedKey = CryptoUtil2.cipher((byte) 0, (byte) 0, encryptedKey, "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", true);
            // The length byte counts the ciphertext plus 4. For example, 48 bytes give 34 and the
            // header 04D6950034.
            data = "04D69500"+String.format("%02X",encryptedKey.length()/2+4)+encryptedKey;
            mac = CryptoUtil2.mac("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", challenge, data);
        } else {
            challenge = apdus[1].substring(0, 32);
            encryptedKey = CryptoUtil2.smCipher("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", 1, encryptedKey, true);
            data = "04D69500"+String.format("%02X",encryptedKey.length()/2+4)+encryptedKey;
            mac = CryptoUtil2.smMac("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", challenge, data);
        }

        apdus[0] = data + mac;

        status = BleApi.exchangeApdu(1, apdus);
        if(status != 0) return status;
        status = BleApi.verifySwStatus(1, apdus);
        if(status != 0x9000) return status;

        // verify write key data;
        String[] verifyApdus = new String[1];
        verifyApdus[0] = "00B095002D";

        status = BleApi.exchangeApdu(1, verifyApdus);
        if(status != 0) return status;

        status = BleApi.verifySwStatus(1, verifyApdus);
        if(status != 0x9000) return status;

        return 0;
    }

    /**
     * Issues the card in a fixed order: the erase-and-key batch, writeKeyFile, the DF0A batch,
     * verifyPin, then two file-creation batches. Each step returns its failing code at once, and
     * earlier steps are not undone.
     */
    public static int createFileSystem() {
        String[] apdus = new String[6];


        System.out.println("CreateFile:进入3F00目录,取随机数");
        System.out.println("IssuedReader:擦除MF,创建KEY文件,装载主控密钥");
        int sws = 0;
        // A pass counts only when the exchange returns 0 and the status is 0x9000. The slots are
        // refilled on each pass because the exchange leaves responses in them. After three
        // failures, the last code is returned.
        for (int att = 0; att < 3; att++) {//最多尝试3次
            apdus[0] = "E5EA0000083230313430333139";
            apdus[1] = "80ED000000";
            apdus[2] = "80E03F000D38FFFFF0F0FFFFFFFFFFFFFFFF";
            apdus[3] = "80E00000073F0080FFF000FF";
            if (!smMode) {
                apdus[4] = "80D401001539F0F00A0F" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
                apdus[5] = "80D401001536F0F00F0F" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
            } else {
                apdus[4] = "80D401001539F0F00A4F" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
                apdus[5] = "80D401001536F0F00F4F" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
            }
            sws = BleApi.exchangeApdu(6, apdus);
            if(sws == 0) {
                sws = BleApi.verifySwStatus(6, apdus);
                if(sws == 0x9000) break;
            }
        }
        if(sws != 0x9000) return sws;

        DebugUtil.writeBleLog("CreateFile:创建0015文件");
        sws = writeKeyFile("C9BDB6AB440100011A014401000000000000006620160614FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
        if(sws != 0) return sws;

        DebugUtil.writeBleLog("CreateFile:创建DF0A,装载密钥");
        apdus[0] = "80E0DF0A11383333F0F0FFFFFFA00000000386980701";
        apdus[1] = "00A4000002DF0A";
        apdus[2] = "80E00000073F0200FFF000FF";
        if (!smMode) {
            apdus[3] = "80D401001539F0F00A0F" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
            apdus[4] = "80D401001536F0F00F0F" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
            apdus[5] = "80D401000B3AF0F0000F554E49544F4C";
        } else {
            apdus[3] = "80D401001539F0F00A4F" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
            apdus[4] = "80D401001536F0F00F4F" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
            apdus[5] = "80D401000B3AF0F0004F554E49544F4C";
        }
        sws = BleApi.exchangeApdu(6, apdus);
        if(sws != 0) return sws;
        sws = BleApi.verifySwStatus(6, apdus);
        if(sws != 0x9000) return sws;

        // Runs after the DF0A batch and before the remaining creates; it returns 0, not 0x9000, on
        // success.
        sws = verifyPin();
        if(sws != 0) return sws;

        System.out.println("IssuedReader:创建文件");
        // Each create command differs between the two modes in one byte.
        if (!smMode) {
            apdus[0] = "80E00011073D04000FF000FF";
            apdus[1] = "80E00012073C0080F0F0FF00";
            apdus[2] = "80E00013073C0080F0F0FF00";
        } else {
            apdus[0] = "80E00011073D02000FF000FF";
            apdus[1] = "80E00012073C0040F0F0FF00";
            apdus[2] = "80E00013073C0040F0F0FF00";
        }

        sws = BleApi.exchangeApdu(3, apdus);
        if(sws != 0) return sws;
        sws = BleApi.verifySwStatus(3, apdus);
        if(sws != 0x9000) return sws;

        apdus[0] = "80E0001A07280800F0F0F2FF";
        apdus[1] = "80E0001B07280800F0F0F0FF";
        sws = BleApi.exchangeApdu(2, apdus);
        if(sws != 0) return sws;
        sws = BleApi.verifySwStatus(2, apdus);
        if(sws != 0x9000) return sws;

        DebugUtil.writeBleLog("CreateFile:发行成功！");
        return 0;
    }
}
