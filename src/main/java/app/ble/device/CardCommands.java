/*
 * Builds ISO 7816-style command APDUs as hex strings and sends them to a card through BleApi.
 * After each exchange the code checks the transport result and then the status word, where 0x9000
 * means success. Each method passes a small String array to exchangeApdu(n, list), which sends the
 * first n entries; the code then reads each reply from the same slot, with the last four hex
 * digits being the status word. The static altMode flag chooses between two variants: 8- or
 * 16-byte challenges, CryptoUtil2's plain or Alt routines, and some command bytes. Secured writes
 * follow one order: get a challenge, compute a MAC over the full command, then send the command
 * followed by the first four MAC bytes.
 */
package app.ble.device;

import app.crypto.CryptoUtil2;

public class CardCommands {
    /**
     * Read by most methods here: when true, challenges are 16 bytes and the Alt routines and
     * alternate command bytes are used; when false, challenges are 8 bytes. It is a plain static
     * field, so it should be set before a command sequence starts and not changed partway through
     * one.
     */
    public static boolean altMode = false;

    /**
     * Sends one fixed command and reports success only if the status word returned by
     * verifySwStatus is 0x9000.
     */
    public static boolean selectKeyFile(int id) {
        String[] apduList = new String[1];
        apduList[0] = "80AE04000400120011";
        BleApi.exchangeApdu(1, apduList);
        int sw = BleApi.verifySwStatus(1, apduList);

        return sw == 0x9000;
    }

    /**
     * Selects the file, reads a two-byte big-endian length header at offset 0, then reads the body
     * from offset 2 in chunks and concatenates the chunk data, with status digits removed, into
     * one hex string. Returns null on any transport or status failure, and also for a length of 0
     * or of 2048 and above.
     */
    public static String readCertificate(int fileId) {
        String[] apduList = new String[2];
        byte[] fileIdBytes = DebugUtil.intToBytesBe(fileId);
        DebugUtil.writeBleLog("readCer fileid = " + fileId);
        // Bytes 2 and 3 of the big-endian form of fileId become the two-byte SELECT data.
        apduList[0] = "00A4000002" + DebugUtil.bytesToHex(fileIdBytes, 2, 2);
        // READ BINARY of 2 bytes at offset 0 fetches the length header; both commands go in one
        // exchange so the select applies before the read.
        apduList[1] = "00B0000002";

        if (BleApi.exchangeApdu(2, apduList) != 0) return null;
        if (BleApi.verifySwStatus(2, apduList) != 0x9000) return null;

        byte[] certLenBytes = DebugUtil.hexStringToBytes(apduList[1]);
        // The first two response bytes form the length big-endian, e.g. 03 20 gives 0x0320 = 800
        // bytes.
        int certLen = ((certLenBytes[0] << 8) & 0xFF00) | (certLenBytes[1] & 0xFF);
        if (certLen == 0 || certLen >= 2048) return null;

        DebugUtil.writeBleLog("cer total = " + certLen);
        String cert = null;
        int offset = 2;
        int remaining = certLen;
        boolean first = true;

        while (remaining > 0) {
            // Chunks are capped at 120 bytes; with certLen 300 the loop reads 120 bytes at offset
            // 2, 120 at 122 and 60 at 242.
            int chunkSize = remaining > 120 ? 120 : remaining;
            byte[] offsetBytes = DebugUtil.intToBytesBe(offset);
            // Le is byte 0 of the little-endian form, i.e. the low byte of chunkSize, which always
            // fits because chunkSize is at most 120.
            byte[] lenBytes = DebugUtil.intToBytesLe(chunkSize);
            apduList[0] = "00B0" + DebugUtil.bytesToHex(offsetBytes, 2, 2) + DebugUtil.bytesToHex(lenBytes, 0, 1);

            if (BleApi.exchangeApdu(1, apduList) != 0) return null;
            if (BleApi.verifySwStatus(1, apduList) != 0x9000) return null;

            if (first) {
                // Drops the four hex digits of the status word so that only card data is kept.
                cert = apduList[0].substring(0, apduList[0].length() - 4);
            } else {
                cert = cert + apduList[0].substring(0, apduList[0].length() - 4);
            }

            offset += chunkSize;
            remaining -= chunkSize;
            first = false;
        }

        if (cert != null) {
            DebugUtil.writeBleLog("get cer len = " + cert.length());
        }
        return cert;
    }

    public static boolean prepareSession() {
        String[] apduList = new String[1];
        apduList[0] = "80CE00000400120011";

        if (BleApi.exchangeApdu(1, apduList) != 0) return false;
        return BleApi.verifySwStatus(1, apduList) == 0x9000;
    }

    /**
     * Accepts only a status word whose 0x6100 bits are all set and uses its low byte as the GET
     * RESPONSE length, so sw 0x6120 sends 00C0000020. The reply is returned with its trailing
     * status digits still attached; readPublicKey trims them.
     */
    public static String getResponse(int sw) {
        if ((sw & 0x6100) != 0x6100) return null;

        String[] apduList = new String[1];
        apduList[0] = String.format("00C00000%02X", sw & 0xFF);

        if (BleApi.exchangeApdu(1, apduList) != 0) return null;
        if (BleApi.verifySwStatus(1, apduList) != 0x9000) return null;

        return apduList[0];
    }

    /**
     * Returns 0 on success, the nonzero exchangeApdu code on transport failure, or otherwise the
     * raw status word. decryptPrivateKey calls it before each decryption.
     */
    public static int verifyPin() {
        String[] apduList = new String[1];
        apduList[0] = "0020000006554E49544F4C";

        int res = BleApi.exchangeApdu(1, apduList);
        if (res != 0) return res;

        res = BleApi.verifySwStatus(1, apduList);
        if (res != 0x9000) return res;

        return 0;
    }

    /**
     * name must already be the hex of a two-byte ID, because it is appended unchanged after Lc 02.
     */
    public static boolean selectByName(String name) {
        String[] apduList = new String[1];
        apduList[0] = "00A4000002" + name;

        if (BleApi.exchangeApdu(1, apduList) != 0) return false;
        return BleApi.verifySwStatus(1, apduList) == 0x9000;
    }

    /**
     * Selects the file and gets a challenge in one exchange, MACs the challenge with a fixed key
     * and command header, and sends that header plus four MAC bytes. It then decrypts the returned
     * data with CryptoUtil2. Returns the decrypted hex, or null if any step before decryption
     * fails.
     */
    public static String readPublicKey(int fileId) {
        String[] apduList = new String[2];
        byte[] fileIdBytes = DebugUtil.intToBytesBe(fileId);
        DebugUtil.writeBleLog("readKey fileid = " + fileId);
        apduList[0] = "00A4000002" + DebugUtil.bytesToHex(fileIdBytes, 2, 2);

        if (!altMode) {
            // GET CHALLENGE for 8 bytes, or 16 in altMode, matching the 16 or 32 hex digits taken
            // out below.
            apduList[1] = "0084000008";
        } else {
            apduList[1] = "0084000010";
        }

        if (BleApi.exchangeApdu(2, apduList) != 0) return null;
        if (BleApi.verifySwStatus(2, apduList) != 0x9000) return null;

        String challenge;
        if (!altMode) {
            challenge = apduList[1].substring(0, 16);
        } else {
            challenge = apduList[1].substring(0, 32);
        }

        String smacSign;
        if (!altMode) {
            smacSign = CryptoUtil2.mac("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", challenge, "04C5920004");
        } else {
            smacSign = CryptoUtil2.macAlt("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", challenge, "04C5920004");
        }
        if (smacSign == null) return null;

        DebugUtil.writeBleLog("smac = " + smacSign);
        // Only the first 8 hex digits (four bytes) of the MAC are appended to the command.
        apduList[0] = "04C5920004" + smacSign.substring(0, 8);

        if (BleApi.exchangeApdu(1, apduList) != 0) return null;
        int sw = BleApi.verifySwStatus(1, apduList);
        // A status word with the 0x6100 bits set means data is waiting on the card, so GET
        // RESPONSE fetches it and its reply replaces apduList[0].
        if ((sw & 0x6100) == 0x6100) {
            apduList[0] = getResponse(sw);
            if (apduList[0] == null) return null;
        } else if (sw != 0x9000) {
            return null;
        }

        // The last 12 hex digits (six bytes) are dropped before decryption; a 140-digit reply
        // leaves 128 digits of ciphertext.
        int encLen = apduList[0].length() - 12;
        DebugUtil.writeBleLog("公钥密文长度：" + encLen);
        String encKey = apduList[0].substring(0, encLen);
        String decKey;

        if (!altMode) {
            decKey = CryptoUtil2.cipher((byte)1, (byte)0, encKey, "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", true);
        } else {
            decKey = CryptoUtil2.cipherAlt("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", 0, encKey, true);
        }

        DebugUtil.writeBleLog("公钥明文长度：" + decKey.length());
        return decKey;
    }

    /**
     * Gets a challenge, encrypts plainKey with the fixed key, sends it in a secured write with a
     * four-byte MAC, then issues a fixed read command. Returns 0, or the first nonzero transport
     * code or non-0x9000 status word.
     */
    public static int writeKey(String plainKey) {
        String[] apduList = new String[6];
        if (!altMode) {
            apduList[0] = "0084000008";
        } else {
            apduList[0] = "0084000010";
        }

        int res = BleApi.exchangeApdu(1, apduList);
        if (res != 0) return res;
        res = BleApi.verifySwStatus(1, apduList);
        if (res != 0x9000) return res;

        String challenge;
        String apduData;
        String macInput;
        if (altMode) {
            challenge = apduList[0].substring(0, 32);
            String encKey = CryptoUtil2.cipherAlt("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", 1, plainKey, true);
            int encLen = encKey.length() / 2;
            // Lc counts the ciphertext plus the 4 MAC bytes, so 16 bytes of ciphertext give Lc
            // 0x14.
            apduData = String.format("04D69500%02X%s", encLen + 4, encKey);
            // The MAC input is the whole command without the MAC, so Lc must already include the 4
            // MAC bytes before the MAC is computed.
            macInput = CryptoUtil2.macAlt("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", challenge, apduData);
        } else {
            challenge = apduList[0].substring(0, 16);
            String encKey = CryptoUtil2.cipher((byte)0, (byte)0, plainKey, "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", true);
            int encLen = encKey.length() / 2;
            apduData = String.format("04D69500%02X%s", encLen + 4, encKey);
            macInput = CryptoUtil2.mac("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", challenge, apduData);
        }

        apduList[0] = apduData + macInput.substring(0, 8);
        res = BleApi.exchangeApdu(1, apduList);
        if (res != 0) return res;
        res = BleApi.verifySwStatus(1, apduList);
        if (res != 0x9000) return res;

        // Only the status of this fixed read matters; its data is not returned.
        apduList[0] = "00B095002D";
        res = BleApi.exchangeApdu(1, apduList);
        if (res != 0) return res;
        res = BleApi.verifySwStatus(1, apduList);
        if (res != 0x9000) return res;

        return 0;
    }

    /**
     * Sends at most 117 data bytes (234 hex digits) after a fixed two-byte prefix. P2 and Lc both
     * equal the data length plus 2, so 100 bytes give 0x66. Returns the response data without its
     * status, or null for empty or oversized input or on failure.
     */
    public static String encryptBlock(String plainBlock) {
        String[] apduList = new String[1];
        if (plainBlock == null || plainBlock.length() == 0) return null;

        int blockLen = plainBlock.length() >> 1;
        if (blockLen > 117) return null;

        int totalLen = blockLen + 2;
        if (!altMode) {
            apduList[0] = String.format("80A680%02X%02X0012%s", totalLen, totalLen, plainBlock);
        } else {
            apduList[0] = String.format("80C480%02X%02X0012%s", totalLen, totalLen, plainBlock);
        }

        if (BleApi.exchangeApdu(1, apduList) != 0) return null;
        if (BleApi.verifySwStatus(1, apduList) != 0x9000) return null;

        return apduList[0].substring(0, apduList[0].length() - 4);
    }

    /**
     * Selects the file, prefixes the data with its byte length as two big-endian bytes, and writes
     * the result with UPDATE BINARY in chunks at increasing offsets. With encrypt set, each chunk
     * gets its own challenge and a four-byte MAC. Returns 0; -1 for empty input, input of 0x1000
     * hex digits or more, or a null MAC; or else the first failing transport code or status word.
     */
    public static int writeFile(int fileId, String plainData, boolean encrypt) {
        String[] apduList = new String[2];
        byte[] fileIdBytes = DebugUtil.intToBytesBe(fileId);
        DebugUtil.writeBleLog("readCer fileid = " + fileId);

        if (plainData == null || plainData.length() == 0) return -1;
        if (plainData.length() >= 0x1000) return -1;

        apduList[0] = "00A4000002" + DebugUtil.bytesToHex(fileIdBytes, 2, 2);
        int sw = BleApi.exchangeApdu(1, apduList);
        if (sw != 0) return sw;
        sw = BleApi.verifySwStatus(1, apduList);
        if (sw != 0x9000) return sw;

        int totalHexLen = plainData.length();
        byte[] totalLenBytes = DebugUtil.intToBytesBe(totalHexLen / 2);
        // For 300 hex digits of data the header is 0096 (150 bytes), so fullData has 304 digits.
        String fullData = DebugUtil.bytesToHex(totalLenBytes, 2, 2) + plainData;

        int offset = 0;
        int remaining = fullData.length();

        while (remaining > 0) {
            // Chunks are at most 494 hex digits (247 bytes); 600 digits go as 494 at byte offset 0
            // and 106 at byte offset 247.
            int chunkHexLen = remaining > 494 ? 494 : remaining;
            System.out.println("len = " + chunkHexLen);
            System.out.println("index = " + offset);
            System.out.println("temp = " + remaining);

            // offset counts hex digits, so it is halved to get the byte offset placed in P1P2.
            byte[] offsetBytes = DebugUtil.intToBytesBe(offset >> 1);
            byte[] lenBytes;
            int chunkByteLen;
            if (encrypt) {
                // Lc for a secured write counts the 4 MAC bytes that are appended later.
                chunkByteLen = (chunkHexLen >> 1) + 4;
                lenBytes = DebugUtil.intToBytesLe(chunkByteLen);
            } else {
                chunkByteLen = chunkHexLen >> 1;
                lenBytes = DebugUtil.intToBytesLe(chunkByteLen);
            }

            if (encrypt) {
                // Get challenge
                if (!altMode) {
                    // A new challenge is requested for every chunk, and that chunk's MAC is
                    // computed over it.
                    apduList[0] = "0084000008";
                } else {
                    apduList[0] = "0084000010";
                }
                sw = BleApi.exchangeApdu(1, apduList);
                if (sw != 0) return sw;
                sw = BleApi.verifySwStatus(1, apduList);
                if (sw != 0x9000) return sw;

                String challenge;
                if (!altMode) {
                    challenge = apduList[0].substring(0, 16);
                } else {
                    challenge = apduList[0].substring(0, 32);
                }

                // The secured form uses class byte 04, and the MAC covers the header plus the
                // chunk as sent, which is not encrypted here.
                String smacData = "04D6" + DebugUtil.bytesToHex(offsetBytes, 2, 2) + DebugUtil.bytesToHex(lenBytes, 0, 1)
                        + fullData.substring(offset, offset + chunkHexLen);
                String smac;
                if (!altMode) {
                    smac = CryptoUtil2.mac("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", challenge, smacData);
                } else {
                    smac = CryptoUtil2.macAlt("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", challenge, smacData);
                }
                if (smac == null) return -1;

                DebugUtil.writeBleLog("smac = " + smac);
                apduList[0] = smacData + smac.substring(0, 8);
            } else {
                apduList[0] = "00D6" + DebugUtil.bytesToHex(offsetBytes, 2, 2) + DebugUtil.bytesToHex(lenBytes, 0, 1)
                        + fullData.substring(offset, offset + chunkHexLen);
            }

            sw = BleApi.exchangeApdu(1, apduList);
            if (sw != 0) return sw;
            sw = BleApi.verifySwStatus(1, apduList);
            if (sw != 0x9000) return sw;

            offset += chunkHexLen;
            remaining -= chunkHexLen;
        }

        return 0;
    }

    /**
     * Gets a 16-byte challenge, encrypts it with cipherAltBlock and the fixed key, and sends the
     * result as EXTERNAL AUTHENTICATE data with Lc 0x10. It uses the 16-byte form regardless of
     * altMode; createFileSystem calls it only when altMode is set.
     */
    public static int externalAuth() {
        String[] apduList = new String[6];
        apduList[0] = "0084000010";

        int sw = BleApi.exchangeApdu(1, apduList);
        if (sw != 0) return sw;
        sw = BleApi.verifySwStatus(1, apduList);
        if (sw != 0x9000) return sw;

        System.out.println("IssuedReader:外部认证");
        String challenge = apduList[0].substring(0, 32);
        String encrypted = CryptoUtil2.cipherAltBlock("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF", 1, challenge);
        apduList[0] = "0082000010" + encrypted;

        sw = BleApi.exchangeApdu(1, apduList);
        if (sw != 0) return sw;
        sw = BleApi.verifySwStatus(1, apduList);
        if (sw != 0x9000) return sw;

        return 0;
    }

    /**
     * Runs verifyPin first, then sends encData after a two-byte prefix with Lc equal to the data
     * length plus 2. In altMode P2 also carries that length, so 128 bytes give 80C880828200 11
     * followed by the data. Returns the response without its status, or null on failure.
     */
    public static String decryptPrivateKey(String encData) {
        String[] apduList = new String[1];
        if (encData == null) return null;

        DebugUtil.writeBleLog("PrikeyDecypt: dataLen = " + encData.length() / 2);

        if (verifyPin() != 0) return null;

        int dataByteLen = encData.length() / 2;
        if (!altMode) {
            apduList[0] = String.format("80A80000%02X0011%s", dataByteLen + 2, encData);
        } else {
            int totalLen = dataByteLen + 2;
            apduList[0] = String.format("80C880%02X%02X0011%s", totalLen, totalLen, encData);
        }

        if (BleApi.exchangeApdu(1, apduList) != 0) return null;
        if (BleApi.verifySwStatus(1, apduList) != 0x9000) return null;

        return apduList[0].substring(0, apduList[0].length() - 4);
    }

    /**
     * The 8-byte counterpart of externalAuth, using cipherBlock; createFileSystem calls it when
     * altMode is off.
     */
    public static int externalAuthSimple() {
        String[] apduList = new String[6];
        apduList[0] = "0084000008";

        int sw = BleApi.exchangeApdu(1, apduList);
        if (sw != 0) return sw;
        sw = BleApi.verifySwStatus(1, apduList);
        if (sw != 0x9000) return sw;

        System.out.println("IssuedReader:外部认证");
        String challenge = apduList[0].substring(0, 16);
        String encrypted = CryptoUtil2.cipherBlock((byte)0, (byte)0, challenge, "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
        apduList[0] = "0082000008" + encrypted;

        sw = BleApi.exchangeApdu(1, apduList);
        if (sw != 0) return sw;
        sw = BleApi.verifySwStatus(1, apduList);
        if (sw != 0x9000) return sw;

        return 0;
    }

    /**
     * Prefixes data with a fixed header, which is longer in altMode, and sends it through
     * sendChunked with P1 1 and P2 set to 0 or 1 by altMode. From the final response it removes 40
     * leading hex digits (64 in altMode) and the 4 status digits, and returns the rest.
     */
    public static String signData(String data) {
        if (data == null) return null;

        String signReq;
        int direction;
        if (!altMode) {
            direction = 0;
            signReq = "0011" + data;
        } else {
            direction = 1;
            signReq = "001100121031323334353637383132333435363738" + data;
        }

        String resp = sendChunked((byte)1, (byte)direction, signReq);
        if (resp == null) return null;
        DebugUtil.writeBleLog("PrikeySign: resDataLen = " + resp.length() / 2);

        String signature;
        if (!altMode) {
            resp.substring(0, 40);
            signature = resp.substring(40, resp.length() - 4);
        } else {
            resp.substring(0, 64);
            signature = resp.substring(64, resp.length() - 4);
        }

        return signature;
    }

    /**
     * Splits data into blocks of at most 223 bytes. P2 bit 0x02 is set while more blocks follow;
     * on the last block only bit 0x01 is kept. For example, 500 bytes go as 223, 223 and 54.
     * Returns the last block's full response, status included, or null on failure.
     */
    public static String sendChunked(byte p1, byte p2, String data) {
        String[] apduList = new String[1];
        int len = data.length() / 2;
        if (data == null || len == 0) return null;

        int offset = 0;
        int remaining = len;

        while (remaining > 0) {
            int chunk;
            if (remaining > 223) {
                p2 |= 2; // more data
                chunk = 223;
            } else {
                p2 &= 1; // last block
                chunk = remaining;
            }

            // offset and nextOffset count hex digits, twice the byte count in chunk.
            int nextOffset = offset + chunk * 2;
            apduList[0] = String.format("80CD%02X%02X%02X%s", p1, p2, chunk, data.substring(offset, nextOffset));
            remaining -= chunk;

            if (BleApi.exchangeApdu(1, apduList) != 0) return null;
            if (BleApi.verifySwStatus(1, apduList) != 0x9000) return null;

            offset = nextOffset;
        }

        return apduList[0];
    }

    /**
     * Sends a fixed header, the public key and the signature through sendChunked with P1 2.
     * Returns 0 if every block ends in 0x9000, -2 on any failure, and -1 for null input.
     */
    public static int checkSignature(String signature, String publicKey) {
        if (signature == null || publicKey == null) return -1;

        String verifyReq;
        int direction;
        if (!altMode) {
            direction = 0;
            verifyReq = "0012" + publicKey + signature;
        } else {
            direction = 1;
            verifyReq = "00121031323334353637383132333435363738" + publicKey + signature;
        }

        if (sendChunked((byte)2, (byte)direction, verifyReq) == null) {
            return -2;
        }
        return 0;
    }

    /**
     * Runs the card issuing sequence. It selects 3F00 and, if that works, authenticates and sends
     * one extra command. It then repeats the first key-file batch up to three times, creates file
     * 0015, creates DF0A and loads its keys, and creates the remaining files. Returns 0 or the
     * first failing code or status word.
     */
    public static int createFileSystem() {
        String[] apduList = new String[6];

        System.out.println("CreateFile:进入3F00目录,取随机数");
        apduList[0] = "00A40000023F00";
        int sw = BleApi.exchangeApdu(1, apduList);
        if (sw != 0) return sw;
        sw = BleApi.verifySwStatus(1, apduList);
        // If selecting 3F00 fails, authentication and the 800E command are skipped, and the
        // sequence still goes on to the creation steps.
        if (sw == 0x9000) {
            int authResult;
            if (altMode) {
                authResult = externalAuth();
            } else {
                authResult = externalAuthSimple();
            }
            // Besides 0, the statuses 0x9403, 0x6A88 and 0x6A82 are tolerated so that issuing can
            // go on.
            if (authResult != 0 && authResult != 0x9403
                    && authResult != 0x6A88 && authResult != 0x6A82) {
                return authResult;
            }

            apduList[0] = "800e000000";
            sw = BleApi.exchangeApdu(1, apduList);
            if (sw != 0) return sw;
            sw = BleApi.verifySwStatus(1, apduList);
            if (sw != 0x9000 && sw != 0x6982) {
                return sw;
            }
        }

        // Erase MF, create key file, load master key
        System.out.println("IssuedReader:擦除MF,创建KEY文件,装载主控密钥");
        // The four-command batch is tried up to three times; sw keeps the last result, so after
        // three failures either the transport code or the status word is returned.
        for (int retry = 0; retry < 3; retry++) {
            apduList[0] = "80E03F000D38FFFFF0F0FFFFFFFFFFFFFFFF";
            apduList[1] = "80E00000073F0080FFF000FF";
            if (!altMode) {
                apduList[2] = "80D401001539F0F00A0F" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
                apduList[3] = "80D401001536F0F00F0F" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
            } else {
                apduList[2] = "80D401001539F0F00A4F" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
                apduList[3] = "80D401001536F0F00F4F" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
            }
            sw = BleApi.exchangeApdu(4, apduList);
            // verifySwStatus runs only when the exchange itself returned 0, so sw holds whichever
            // step failed last.
            if (sw == 0 && (sw = BleApi.verifySwStatus(4, apduList)) == 0x9000) {
                break;
            }
        }
        if (sw != 0x9000) return sw;

        // Create 0015 file
        DebugUtil.writeBleLog("CreateFile:创建0015文件");
        apduList[0] = "80E000150728002DF0F0F300";
        sw = BleApi.exchangeApdu(1, apduList);
        if (sw != 0) return sw;
        sw = BleApi.verifySwStatus(1, apduList);
        if (sw != 0x9000) return sw;

        // Create DF0A, load keys
        DebugUtil.writeBleLog("CreateFile:创建DF0A,装载密钥");
        // The create, the select of DF0A and the key loads go in one six-command exchange, so the
        // keys are loaded while DF0A is selected.
        apduList[0] = "80E0DF0A11383333F0F0FFFFFFA00000000386980701";
        apduList[1] = "00A4000002DF0A";
        apduList[2] = "80E00000073F0200FFF000FF";

        if (!altMode) {
            apduList[3] = "80D401001539F0F00A0F" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
            apduList[4] = "80D401001536F0F00F0F" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
            apduList[5] = "80D401000B3AF0F0000F554E49544F4C";
        } else {
            apduList[3] = "80D401001539F0F00A4F" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
            apduList[4] = "80D401001536F0F00F4F" + "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
            apduList[5] = "80D401000B3AF0F0004F554E49544F4C";
        }

        sw = BleApi.exchangeApdu(6, apduList);
        if (sw != 0) return sw;
        sw = BleApi.verifySwStatus(6, apduList);
        if (sw != 0x9000) return sw;

        // Create files
        System.out.println("IssuedReader:创建文件");
        // The two modes differ only in a few bytes of these file-creation commands.
        if (!altMode) {
            apduList[0] = "80E00011073D04000FF000FF";
            apduList[1] = "80E00012073C0080F0F0FF00";
            apduList[2] = "80E00013073C0080F0F0FF00";
        } else {
            apduList[0] = "80E00011073D02000FF000FF";
            apduList[1] = "80E00012073C0040F0F0FF00";
            apduList[2] = "80E00013073C0040F0F0FF00";
        }

        sw = BleApi.exchangeApdu(3, apduList);
        if (sw != 0) return sw;
        sw = BleApi.verifySwStatus(3, apduList);
        if (sw != 0x9000) return sw;

        apduList[0] = "80E0001A07280800F0F0F2FF";
        apduList[1] = "80E0001B07280800F0F0F0FF";
        apduList[2] = "80e0050000";

        sw = BleApi.exchangeApdu(3, apduList);
        if (sw != 0) return sw;
        sw = BleApi.verifySwStatus(3, apduList);
        if (sw != 0x9000) return sw;

        DebugUtil.writeBleLog("CreateFile:发行成功！");
        return 0;
    }
}
