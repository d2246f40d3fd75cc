/*
 * Builds smart-card commands as hex strings, sends them to a card over BLE through BleApi, and
 * turns the replies into booleans, int status codes or hex data strings. Each method fills a
 * String array with commands, passes how many to send to exchangeApdu, then passes the same count
 * to verifySwStatus. Replies are read back from the same array slots, and the last four hex
 * characters of each reply are the two-byte status word, which is stripped before data is
 * returned. Payloads too long for one command are split into 255-byte chained commands or into
 * offset-addressed chunks. The card-setup methods take a card challenge and protect key data with
 * CryptoUtil2 encryption and MACs.
 */
package app.ble.device;

import app.crypto.CryptoUtil2;

public class CardCommands2 {

    // 检查密钥是否已装载
    public static boolean isKeyLoaded(int keyParam) {
        String[] apdu = new String[1];
        int ret = 0;
        //构造命令
        apdu[0] = "80CE121100";

        ret = BleApi.exchangeApdu(1, apdu);
        if(ret !=0 )
            return false;

        // Only the status 36864 (0x9000) counts as success; any other value, like any nonzero
        // exchange result, gives false.
        ret = BleApi.verifySwStatus(1, apdu);
        if (ret != 36864) {
            return false;
        }
        return true;
    }

    /* @note 执行选择应用命令
     * @param aid 应用ID
     * @return 结果 true成功 false失败 */
    public static boolean  selectApplet(String aid) {
        String[] apdu = new String[1];
        int ret = 0;
        //构造命令
        apdu[0] = "00A4000002" + aid;

        ret = BleApi.exchangeApdu(1, apdu);
        if (ret != 0) {
            return false;
        }

        ret = BleApi.verifySwStatus(1, apdu);
        if (ret != 36864) {
            return false;
        }
        return true;
    }

    // 读记录
    /* @note 读记录
     * @param i 记录标识
     * @return 读到的记录数据 null为失败 */
    public static String readRecord(int i) {
        String[] apdu = new String[1];
        int ret = 0;
        byte[] temp = new byte[2];
        //构造命令
        temp[0] = (byte)((i << 3) | 4);
        temp[1] = (byte)0x80;
        apdu[0] = "00B201" + DebugUtil.bytesToHex(temp, 0, 2);

        ret = BleApi.exchangeApdu(1, apdu);
        if(ret != 0)
            return null;

        ret = BleApi.verifySwStatus(1, apdu);
        if(ret != 36864)
            return null;

        // Removes the trailing status word, leaving only the record bytes as hex.
        return apdu[0].substring(0, apdu[0].length() - 4);
    }

    // 写记录
    public static String writeRecordData(String recordData) {
        String[] apdu = new String[4];
        int ret = 0;

        //取传入的数据长度
        if(recordData == null || recordData.length() ==0)
            return null;

        // Two hex characters make one byte, so recordLen is a byte count.
        int recordLen = recordData.length() >> 1;

        // 765 bytes is three full 255-byte blocks, the most the three-way split below can carry.
        if(recordLen > 765)
            return null;
        //验证PIN
        if(verifyPin() !=0)
            return null;
        //构造写记录命令
        int apdunum = 3;
        // 一步写
        if(recordLen <= 255){
            // Fits in one command, with Lc equal to the byte count. For example, 16 bytes gives
            // "80C2001110" followed by the data.
            apdu[0] = String.format("80C20011%02X%s", recordLen, recordData);
            apdunum = 1;
        }
        // 3步写
        else if(recordLen <= 510){
            // The first command always carries 255 bytes (510 hex characters), and the second
            // carries the rest. For example, 300 bytes gives a second Lc of 300 - 255 = 45 (0x2D).
            apdu[0] = String.format("80CC0100FF%s", recordData.substring(0, 510) );
            apdu[1] = String.format("80CC01FF%02X%s14",recordLen - 255,
                    recordData.substring(510));
            apdu[2] = "80C200110000";
        }
        // 4步写
        else {
            // Three chained 255-byte-or-smaller commands, then the closing command. For example,
            // 600 bytes splits into 255 + 255 + 90, so the last chained Lc is 0x5A.
            apdu[0] = String.format("80CC0100FF%s",recordData.substring(0,510));
            apdu[1] = String.format("80CC0101FF%s",recordData.substring(510,
                    1020));
            apdu[2] = String.format("80CC01FF%02X%s14",recordLen-510,
                    recordData.substring(1020));
            apdu[3] = "80C200110000";
            apdunum = 4;
        }

        // Sends one, three or four commands in a single exchange. The status check covers the same
        // count.
        ret = BleApi.exchangeApdu(apdunum, apdu);
        if(ret != 0)
            return null;

        ret = BleApi.verifySwStatus(apdunum, apdu);
        if(ret != 36864)
            return null;

        // The result is the data of the last reply, which answers the closing command.
        return apdu[apdunum -1].substring(0, apdu[apdunum -1].length() -4);
    }

    // 计算HASH值
    /* @note 计算Hash值
     * @param preCalData 待计算Hash值的数据
     * @return 计算Hash值,null为失败 */
    public static String computeHash(String preCalData) {
        String[] apdu = new String[1];
        int ret = 0;

        //构造计算Hash命令
        if(preCalData == null || preCalData.length() ==0 )
            return null;

        int calDataLen = preCalData.length() >> 1;
        // Inputs over 117 bytes are refused before anything is sent.
        if(calDataLen > 117)
            return null;

        // For example, 20 bytes (40 hex characters) gives "80C6001214" followed by the data.
        apdu[0] = String.format("80C60012%02X%s", calDataLen, preCalData);

        ret = BleApi.exchangeApdu(1, apdu);

        if(ret !=0)
            return null;

        ret =BleApi.verifySwStatus(1, apdu);

        if(ret != 36864)
            return null;

        return apdu[0].substring(0, apdu[0].length() -4);
    }

    /* @note 写证书文件,fileID为期望打开的文件名
     * @param fileid 期望打开的文件名
     * @param data 传入的数据
     * @return 结果,0为正确 非0为失败 */
    public static int writeCertFile(int fileid, String data) {
        String[] apdu = new String[2];
        int ret = 0;
        String tempStr;
        String[] tempbuf = new String[2];

        byte[] sendBuff = DebugUtil.intToBytesBe(fileid);
        //验证PIN
        if(verifyPin() !=0)
            return -1;
        //构造选择文件及写文件内容命令
        DebugUtil.writeBleLog("readCer fileid = " + fileid);
        if(data == null || data.length() ==0)
            return -1;

        if(data.length() >= 4096)
            return -1;
        // Selects the file whose ID is the two bytes taken from offset 2 of the converted fileid.
        // For a four-byte big-endian array, those are its low 16 bits.
        tempStr = "00A4000002" + DebugUtil.bytesToHex(sendBuff, 2, 2);
        apdu[0] = tempStr;
        // 执行命令
        ret = BleApi.exchangeApdu(1, apdu);
        if (ret != 0) {
            return ret;
        }
        ret = BleApi.verifySwStatus(1, apdu);
        if (ret != 36864) {
            return ret;
        }
        //写证书内容
        sendBuff = DebugUtil.intToBytesBe(data.length() >> 1);
        // The file content starts with a two-byte length prefix giving the data size in bytes,
        // followed by the data itself.
        tempStr =  DebugUtil.bytesToHex(sendBuff,  2,2);
        tempStr += data;
        //写内容
        int len = tempStr.length();
        int index = 0;
        while (len > 0) {
            // 每次最多写494个字符
            int iLen = 494;
            // Chunks are counted in hex characters: 494 characters is 247 bytes per write.
            if (len < 494)
                iLen = len;
            System.out.println("len = " + iLen);
            System.out.println("index = " + index);
            System.out.println("temp = " + len);
            // 计算写高低字节
            byte[] na = DebugUtil.intToBytesBe(index >> 1);
            // 长度
            byte[] d = DebugUtil.intToBytesLe(iLen >> 1);
            // P1P2 is the byte offset (index >> 1), because index counts hex characters. The
            // single length byte is iLen >> 1.
            tempbuf[0] = DebugUtil.bytesToHex(na, 2, 2);
            tempbuf[1] = DebugUtil.bytesToHex(d, 0, 1);

            // For example, 300 bytes of data makes 604 characters with the prefix. That is written
            // as 494 characters (Lc 0xF7) at offset 0000, then 110 characters (Lc 0x37) at offset
            // 00F7.
            apdu[0] = "00D6" + tempbuf[0] + tempbuf[1] + tempStr.substring(index, index + iLen);
            // 执行命令
            ret = BleApi.exchangeApdu(1, apdu);
            if (ret != 0) {
                return ret;
            }
            ret = BleApi.verifySwStatus(1, apdu);
            if (ret != 36864) {
                return ret;
            }
            len -= iLen;
            index += iLen;
        }

        return 0;
    }

    // 读证书文件,fileid为期望打开的文件名
    /* @note 读证书文件,fileid为期望打开的文件名
     * @param fileid 期望打开的文件名
     * @return 读到的证书数据,null为失败 */
    public static String readCertFile(int fileid) {
        String[] apdu = new String[2];
        int ret = 0;
        int iLen = 0;
        int index = 0; // 地址偏移
        String tempStr = null;
        String[] tempbuf = new String[2];

        byte[] sendBuff = DebugUtil.intToBytesBe(fileid);
        //构造选择文件及读文件内容命令
        DebugUtil.writeBleLog("readCer fileid = " + fileid);
        // Selects the file and then reads two bytes at offset 0, which hold the stored length.
        // This is the same prefix that writeCertFile writes.
        tempStr = "00A4000002" + DebugUtil.bytesToHex(sendBuff, 2, 2);
        apdu[0] = tempStr;
        //生成读文件命令
        apdu[1] = "00B0000002";

        // 执行命令
        ret = BleApi.exchangeApdu(2, apdu);
        if (ret != 0) {
            return null;
        }
        ret = BleApi.verifySwStatus(2, apdu);
        if (ret != 36864) {
            return null;
        }
        // Only the first two bytes of the reply are used. They are read as a big-endian unsigned
        // length in bytes.
        byte[] readBuff = DebugUtil.hexStringToBytes(apdu[1]);
        //判断证书长度是否正确
        int nLen =  ((readBuff[0] << 8) & 0xFF00) | (readBuff[1] & 0x00FF);
        // A zero length or one of 2048 bytes or more is refused before any content is read.
        if(nLen == 0 || nLen >= 2048)
            return null;
        DebugUtil.writeBleLog("cer total = " + nLen);

        int total = nLen;
        boolean bFlag = true;
        tempStr = null;
        // Reading starts after the two-byte prefix. Here index counts bytes, unlike in
        // writeCertFile. For example, nLen = 300 reads 120 bytes at offset 2, 120 at offset 122,
        // and 60 at offset 242.
        index = 2;
        while (total > 0) {
            // 计算读高低字节
            iLen = 120;
            if (total <= iLen)
                iLen = total;
            byte[] na = DebugUtil.intToBytesBe(index);
            byte[] d = DebugUtil.intToBytesLe(iLen);
            tempbuf[0] = DebugUtil.bytesToHex(na, 2, 2);
            tempbuf[1] = DebugUtil.bytesToHex(d, 0, 1);

            apdu[0] = "00B0" + tempbuf[0] + tempbuf[1];
            ret = BleApi.exchangeApdu(1, apdu);
            if (ret != 0) {
                return null;
            }
            ret = BleApi.verifySwStatus(1, apdu);
            if (ret != 36864) {
                return null;
            }

            // The first chunk starts the string and later chunks are appended, so the result holds
            // exactly nLen bytes as hex.
            if (bFlag) {
                tempStr = apdu[0].substring(0, apdu[0].length() - 4);
                bFlag = false;
            } else {
                tempStr += apdu[0].substring(0, apdu[0].length() - 4);
            }
            index += iLen;
            total -= iLen;
        }
        if(tempStr != null){
            DebugUtil.writeBleLog("get cer len = "+tempStr.length());
        }
        return tempStr;
    }

    // 内部认证
    /* @note 内部认证
     * @param randomData 随机数据
     * @return 结果,null为失败 */
    public static String internalAuthenticate(String randomData){
        String[] apdu = new String[1];
        int ret = 0;

        //取传入的数据长度
        if(randomData == null)
            return null;
        // 256 hex characters are 128 bytes, which matches the fixed Lc of 0x80 in the command.
        if(randomData.length() != 256)
            return null;
        //验证PIN
        if(verifyPin() !=0)
            return null;

        apdu[0] = "80C8001180" + randomData;
        // 执行命令
        ret = BleApi.exchangeApdu(1, apdu);
        if (ret != 0) {
            return null;
        }
        ret = BleApi.verifySwStatus(1, apdu);
        if (ret != 36864) {
            return null;
        }
        return apdu[0].substring(0, apdu[0].length() -4);
    }

    // 校验pin
    /* @note 校验pin
     * @return 结果 0成功 非0失败 */
    public static int verifyPin(){
        String[] apdu = new String[1];
        int ret = 0;

        apdu[0] = "0020000006080906050303";
        // 执行命令
        ret = BleApi.exchangeApdu(1, apdu);
        if (ret != 0) {
            return ret;
        }
        // Returns the exchange error, or the status word if it is not 36864, so any nonzero value
        // means the PIN was not accepted.
        ret = BleApi.verifySwStatus(1, apdu);
        if (ret != 36864) {
            return ret;
        }
        return 0;
    }

    // 验证签名证书
    /* @note 验证签名证书
     * @param preCalSignData 要计算的Hash值数据,用于验证签名,
     * @param signpublicKey 签名公钥,用于验证签名
     * @return 结果 0成功 -1为传入数据无效 -2为Hash值验证不通过 非0、-1、-2失败 */
    public static int verifyCertificateSignature(String preCalSignData, String signpublicKey) {
        String[] apdu = new String[4];
        int ret = 0;
        String strHashParam;
        String strHash1;
        String strHash2;
        //取传入的数据长度
        if(preCalSignData == null || preCalSignData.length() ==0 ||signpublicKey == null || signpublicKey.length()!= 256)
            return -1;

        // The split below follows the same 255-byte chunking as writeRecordData. It uses two or
        // three commands and has no separate closing command.
        int calDataLen = preCalSignData.length() /2;
        if(calDataLen> 765){//大于765Byte
            //数据长度不对
            return -1;
        }

        int numberOfcommands = 2;

        if(calDataLen <= 255) {//小于等于255Byte
            apdu[0] = String.format("80CC0000%02X%s14", calDataLen, preCalSignData);
            numberOfcommands = 1;
        } else if(calDataLen <= 510){//大于255Byte小于等于510Byte
            apdu[0] = String.format("80CC0100FF%s", preCalSignData.substring(0, 510));
            apdu[1] = String.format("80CC01FF%02X%s14", calDataLen-255, preCalSignData.substring(510));
        } else {//大于510Byte小于等于765Byte
            apdu[0] = String.format("80CC0100FF%s",preCalSignData.substring(0,510));
            apdu[1] = String.format("80CC0101FF%s", preCalSignData.substring(510,1020));
            apdu[2] = String.format("80CC01FF%02X%s14", calDataLen-510, preCalSignData.substring(1020));
            numberOfcommands = 3;
        }
        //调用Apdu发送函数 计算Hash
        ret = BleApi.exchangeApdu(numberOfcommands, apdu);
        if(ret !=0)
            return ret;
        ret = BleApi.verifySwStatus(numberOfcommands, apdu);
        if(ret != 36864)
            return ret;
        // Keeps the data of the last hash command's reply, which is the value later compared with
        // the card's result.
        strHashParam = apdu[numberOfcommands - 1].substring(0, apdu[numberOfcommands -1].length()-4);

        // 执行验证命令
        apdu[0] = "80C4001280" + signpublicKey;
        // The public key must be 128 bytes (256 hex characters), which matches the Lc of 0x80.
        ret = BleApi.exchangeApdu(1, apdu);
        if(ret !=0) {
            return ret;
        }

        ret = BleApi.verifySwStatus(1, apdu);
        if(ret != 36864)
            return ret;

        //获取计算后的Hash值
        strHash1 = apdu[0];
        // Takes the 40 hex characters (20 bytes) just before the status word. 44 is those 40 plus
        // the 4 status characters.
        int index = strHash1.length() -44;
        strHash2 = strHash1.substring(index, strHash1.length() -4);

        // Returns 0 only when the two hash strings match exactly as hex text, so their letter case
        // must agree.
        if(strHashParam.equals(strHash2)) //比较两个hash值
            return 0;

        return -2;
    }

    //创建KEY文件
    public static  int createKeyFile(String keyFileData) {
        // Creates a key file, then writes encrypted key data to it with a MAC based on a fresh
        // card challenge. It returns 0, an exchange error, or a status word.
        String[] apdu = new String[6];
        int ret = 0;

        //创建keyfile
        apdu[0] = "80E0001507E8002DF0F0FFFF";
        // Asks the card for an 8-byte challenge. Its first 16 hex characters are used below as the
        // MAC input.
        apdu[1] = "0084000008";

        ret = BleApi.exchangeApdu(2, apdu);
        if (ret != 0)
            return ret;
        ret = BleApi.verifySwStatus(2, apdu);
        if (ret != 36864)
            return ret;

        //计算加密数据
        String randomData = apdu[1].substring(0, 16);
        String encryptKey = CryptoUtil2.encryptData((byte) 0, (byte) 0, keyFileData, "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", true);
        // Lc counts 4 bytes more than the encrypted data, which leaves room for the MAC appended
        // to the command. For example, 48 encrypted bytes gives Lc 0x34.
        String rand1 = String.format("04D69500%02X%s", (encryptKey.length() / 2 + 4), encryptKey);

        // The MAC covers the whole command header and encrypted data, using the challenge just
        // returned. Sending any other command before this one would change the challenge the card
        // expects.
        String rand2 = CryptoUtil2.calculateMac("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", randomData, rand1);
        apdu[0] = rand1 + rand2;

        ret = BleApi.exchangeApdu(1, apdu);
        if (ret != 0)
            return ret;
        ret = BleApi.verifySwStatus(1, apdu);
        if (ret != 36864)
            return ret;

        // Reads 0x2D bytes back from the file. Only the status is checked, and the data is not
        // returned.
        apdu[0] = "00B095002D";
        ret = BleApi.exchangeApdu(1, apdu);
        if (ret != 0) {
            return ret;
        }
        ret = BleApi.verifySwStatus(1, apdu);
        if (ret != 36864) {
            return ret;
        }
        return 0;
    }

    // 创建卡文件
    public static int createCardFiles() {
        String[] apdu = new String[6];
        int ret = 0;
        //进入3F00目录
        System.out.println("CreateFile:进入3F00目录,取随机数");
        apdu[0] = "00A4000002" + "3F00";
        // Selecting 3F00 and requesting a challenge in the same batch makes the challenge
        // available for the external authentication step.
        apdu[1] = "0084000008";

        ret = BleApi.exchangeApdu(2, apdu);
        if (ret != 0)
            return ret;
        ret = BleApi.verifySwStatus(2, apdu);
        if (ret != 36864)
            return ret;

        //外部认证获取指令/////////////////////////////////////////////////////////////////////////
        System.out.println("CreateFile:外部认证");
        // The encrypted challenge is returned in an external authentication command. If it fails,
        // the method stops before anything is erased.
        apdu[0] = "0082000008" + CryptoUtil2.encrypt((byte) 0, (byte) 0, apdu[1].substring(0, 16), "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");

        ret = BleApi.exchangeApdu(1, apdu);
        if (ret != 0)
            return ret;
        ret = BleApi.verifySwStatus(1, apdu);
        if (ret != 36864)
            return ret;

        //执行删除文件命令//////////////////////////////////////////////
        System.out.println("IssuedReader:擦除MF,创建KEY文件,装载主控密钥");
        int retCount = 0;
        // The four-command batch is tried up to three times. It stops at the first try where both
        // the exchange and the status check succeed.
        for (retCount = 0; retCount < 3; retCount++) {

            apdu[0] = "800E000000";
            apdu[1] = "80E00000073F007001FAFFFF";
            apdu[2] = "80D4010015F9F0FAAA88" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
            apdu[3] = "80D4010015F6F0FAAA88" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
            ret = BleApi.exchangeApdu(4, apdu);
            if (ret == 0) {
                ret = BleApi.verifySwStatus(4, apdu);
                if (ret == 36864)
                    break;
            }
        }

        // retCount reaches 3 only when no try succeeded. In that case the last exchange error or
        // status word is returned.
        if (retCount >= 3)
            return ret;
        //创建0015文件//////////////////////////////////////////////////////
        DebugUtil.writeBleLog("CreateFile:创建0015文件");
        // Runs createKeyFile with fixed content, which does its own challenge and MAC round. Its
        // nonzero result ends the setup.
        ret = createKeyFile("C9BDB6AB440100011A014401000000000000006620160614FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
        if (ret != 0)
            return ret;

        //创建DF0A目录,装载密钥
        DebugUtil.writeBleLog("CreateFile:创建DF0A,装载密钥");
        apdu[0] = "80E0DF0A16382000FAFA95FFFF314554432E5359532E4444463041";
        apdu[1] = "00A4000002DF0A";
        apdu[2] = "80E00000073F007001FAFFFF";
        apdu[3] = "80D4010015F9F0FAAA88" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
        apdu[4] = "80D4010015F6F0FAAA88" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
        apdu[5] = "80D401000BFAF0EFAA88080906050303";
        // Sends six commands as one batch: create and select DF0A, then load keys. One bad status
        // fails the whole batch.
        ret = BleApi.exchangeApdu(6, apdu);
        if (ret != 0)
            return ret;
        ret = BleApi.verifySwStatus(6, apdu);
        if (ret != 36864)
            return ret;

        System.out.println("IssuedReader:创建文件");
        // DF0A目录下创建文件
        apdu[0] = "80E0001107290540F0FA7FFF";
        apdu[1] = "80E0001207290280F0FAFFFF";
        apdu[2] = "80E0001307290280F0FAFFFF";
        // Each later batch runs only if the previous one fully succeeded, so a failure leaves the
        // card partly set up.
        ret = BleApi.exchangeApdu(3, apdu);
        if (ret != 0)
            return ret;
        ret = BleApi.verifySwStatus(3, apdu);
        if (ret != 36864)
            return ret;

        //DF0A目录下创建文件
        apdu[0] = "80E0001A07280800F0FAFFFF";
        apdu[1] = "80E0001B07280800F0FAFFFF";
        ret = BleApi.exchangeApdu(2, apdu);
        if (ret != 0)
            return ret;
        ret = BleApi.verifySwStatus(2, apdu);
        if (ret != 36864) {
            return ret;
        }

        return 0;
    }

    // 写入密钥数据（密钥文件类型）
    public static int writeKeyData(String fileid, String keyfiledata, boolean isMaster) {
        // Writes key data into the file fileid. It sends it plainly when isMaster is false, or
        // encrypted with a challenge-based MAC when it is true. It returns 0 or the first error or
        // status word.
        String[] apdu = new String[6];
        int ret = 0;
        String randomData;
        String encryptKey; // 加密后的key
        String data;
        String dataMac; // 写密钥后面的MAC

        if (!isMaster) {//选择密钥文件
            // Plain path: select, then write at offset 0. Lc is the key data's byte count,
            // formatted as two lowercase hex digits.
            apdu[0] = "00A4000002" + fileid;
            //写密钥
            apdu[1] = String.format("00d60000%02x%s", keyfiledata.length() / 2, keyfiledata);

            ret = BleApi.exchangeApdu(2, apdu);
            if (ret != 0) {
                return ret;
            }
            ret = BleApi.verifySwStatus(2, apdu);
            if (ret != 36864) {
                return ret;
            }
        } else {
            // Secure path: select and get a challenge in one batch, as in createKeyFile, but the
            // write goes to offset 0000 of the selected file.
            apdu[0] = "00A4000002" + fileid;
            apdu[1] = "0084000008";
            //写密钥
            ret = BleApi.exchangeApdu(2, apdu);
            if (ret != 0) {
                return ret;
            }
            ret = BleApi.verifySwStatus(2, apdu);
            if (ret != 36864) {
                return ret;
            }
            //加密后随机数
            randomData = apdu[1].substring(0, 16);

            // The same encryption and MAC scheme as createKeyFile. Lc is the encrypted length plus
            // the 4 bytes for the MAC.
            encryptKey = CryptoUtil2.encryptData((byte) 0, (byte) 0, keyfiledata, "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", true);
            data = String.format("04D60000%02X%s", (encryptKey.length() / 2 + 4), encryptKey);
            //随机数加密后的mac
            dataMac = CryptoUtil2.calculateMac("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", randomData, data);
            //请求写密钥命令
            apdu[0] = data + dataMac;

            ret = BleApi.exchangeApdu(1, apdu);
            if (ret != 0) {
                return ret;
            }
            ret = BleApi.verifySwStatus(1, apdu);
            if (ret != 36864) {
                return ret;
            }
        }

        // Both paths reach here only after every status check has returned 36864.
        return 0;
    }
}
