/*
 * Implements a request/reply protocol with a device over BLE, on the phone side. Each request goes
 * out as checksummed frames, and the framed reply is rebuilt from bytes that arrive separately.
 * Most public methods put a request opcode and a length field into a scratch buffer and call
 * executeCommand. That call waits on the shared busy flag, then doCommandAndRead sends through
 * sendBleFrame and collects the answer through receiveResponse and receiveBleFrame. Incoming bytes
 * reach receiveBuffer through writeToReceiveBuffer, and sendBleFrame empties that buffer before
 * each send. Every shown reply check expects the first byte to be the request opcode plus 0x10 and
 * the second byte to be a status. sequenceNumber, lastStatus, RESPONSE_TIMEOUT_MS and busy are
 * static state shared by all calls, and errors are reported through BleApi.result.setResult.
 */
package app.ble.device;

import android.util.Log;

public class ObuProtocol {

    /**
     * Caps both the length of an outgoing command and the size of a reassembled reply; every
     * scratch request and response buffer is allocated at this size.
     */
    public static int BUFFER_SIZE = 1500;
    /**
     * Size of the buffer one received frame is read into: a 5-byte envelope plus at most 95
     * payload bytes.
     */
    public static int MAX_BLE_FRAME_SIZE = 100;
    /**
     * Payload bytes per outgoing frame, so each full frame sendBleFrame builds is 5 + 95 = 100
     * bytes.
     */
    public static int CHUNK_SIZE = 95;
    /**
     * Wait limit for the first reply frame; setTimeoutMillis changes it. After the first frame
     * arrives, receiveBleFrame switches to its own 1500 ms limit.
     */
    public static int RESPONSE_TIMEOUT_MS = 5000;
    /**
     * Filled from outside through writeToReceiveBuffer and drained one frame at a time by
     * receiveBleFrame; sendBleFrame resets it before each send, so leftover bytes from an earlier
     * exchange are dropped.
     */
    public static RingBuffer receiveBuffer = new RingBuffer();
    /**
     * Sequence byte placed in each outgoing frame; sendBleFrame keeps it in 0..15. receiveResponse
     * reads it to check that the reply belongs to the latest request.
     */
    public static int sequenceNumber = 0x00;
    /**
     * Status byte of the last reassembled reply (its second byte). It is set to 0xff while a
     * receive is in progress and is reported by doCommandAndRead.
     */
    public static byte lastStatus = 0;
    /**
     * Set by executeCommand for the length of one exchange, so that a second caller waits instead
     * of mixing its frames into the same receiveBuffer.
     */
    public static boolean busy = false;

    /**
     * Passes an empty buffer with a declared length of 3. The result is true only when
     * executeCommand returns a positive reply length.
     */
    public static boolean checkLinkAlive() {
        byte[] header = new byte[] {};
        byte[] resp = new byte[BUFFER_SIZE];
        return executeCommand(header, 0x03, resp) > 0;
    }

    /**
     * Number of received bytes not yet consumed; receiveBleFrame polls this while it waits for the
     * rest of a frame.
     */
    public static int getRingSize() {
        return receiveBuffer.available();
    }

    /**
     * Wraps opcode 0xc1 in a 0xae request. The reply must echo the opcode at resp[3], and the 16
     * bytes from resp[4] are decoded as GBK text.
     */
    public static String readObuSerial() {
        byte code = (byte) 0xc1;
        byte[] hdr = new byte[] { code };
        byte[] resp = sendRawCommand(hdr, 1);
        if (resp == null) {
            return null;
        }

        // resp[0..2] are opcode, status and length, already checked in sendRawCommand; resp[3]
        // repeats the inner code, so a reply to a different inner command is rejected here.
        if (resp[3] != code) {
            return null;
        }

        String str = DebugUtil.bytesToGbkString(resp, 4, 16);

        return str;
    }

    /**
     * Only timeout[0] is read. Values from 1000 to 10000 inclusive are taken as given and anything
     * else falls back to 5000: for example 8000 stays 8000, while 500 or 20000 become 5000.
     */
    public static void setTimeoutMillis(int[] timeout) {
        if (timeout[0] >= 1000 && timeout[0] <= 10000) {
            RESPONSE_TIMEOUT_MS = timeout[0];
        } else {
            RESPONSE_TIMEOUT_MS = 5000;
        }
    }

    /**
     * Entry point for raw incoming BLE bytes. The return value is 0 whatever the ring buffer did
     * with the data.
     */
    public static int writeToReceiveBuffer(byte[] in, int offset, int len) {
        receiveBuffer.write(in, offset, len);
        return 0;
    }

    /**
     * Builds the request [0xaa, flag, lenLo, lenHi, data...] with a 16-bit little-endian payload
     * length. The request must stay under BUFFER_SIZE, which doCommandAndRead enforces. Returns
     * the reply payload as hex, or null.
     */
    public static String sendCommandString(boolean flag, byte[] dataToSend) {
        byte[] header = new byte[BUFFER_SIZE];
        byte[] resp = new byte[BUFFER_SIZE];
        String result;
        byte cmd = (byte) 0xaa;

        header[0] = cmd;
        header[1] = (byte) (flag ? 0x01 : 0x00);
        header[2] = (byte) (dataToSend.length & 0xff);
        header[3] = (byte) ((dataToSend.length >> 8) & 0xff);
        System.arraycopy(dataToSend, 0, header, 4, dataToSend.length);

        int len = executeCommand(header, 4 + dataToSend.length, resp);
        if (len <= 0) {
            return null;
        }

        // cmd is a signed byte, so cmd + 0x10 is an int: -86 + 16 = -70, which equals resp[0] when
        // the device answers 0xba.
        if (resp[0] != cmd + 0x10) {
            return null;
        }

        if (resp[1] != 0x00) {
            return null;
        }

        // 16-bit little-endian length at resp[3..4]; for example resp[3]=0x10 and resp[4]=0x01
        // give 0x0110 = 272 bytes starting at resp[5].
        int dataLen = (resp[3] & 0xff) | ((resp[4] << 8) & 0xff00);

        if (dataLen == 0) {
            return null;
        }

        result = DebugUtil.bytesToHex(resp, 5, dataLen);

        return result;
    }

    /**
     * Clears the flag that executeCommand sets, for use when an exchange ended without reaching
     * the line that clears it.
     */
    public static void resetBusy() {
        busy = false;
    }

    /**
     * Common wrapper for the single-byte-length 0xae request: [0xae, hdrLen, hdr...]. It returns
     * the whole reply buffer only when the reply starts 0xbe with status 0x00. Callers then check
     * the echoed inner code at resp[3].
     */
    public static byte[] sendRawCommand(byte[] hdr, int hdrLen) {
        byte[] header = new byte[BUFFER_SIZE];
        byte[] resp = new byte[BUFFER_SIZE];
        if (hdrLen == 0 || hdr == null) {
            return null;
        }

        header[0] = (byte) 0xae;
        // The length is stored in one byte, so only hdrLen values up to 255 are represented
        // exactly.
        header[1] = (byte) hdrLen;
        System.arraycopy(hdr, 0, header, 2, hdrLen);
        int len = executeCommand(header, 2 + hdrLen, resp);
        if (len <= 0) {
            return null;
        }

        if (resp[0] != (byte) 0xbe) {
            return null;
        }

        if (resp[1] != 0x00) {
            return null;
        }

        return resp;
    }

    /**
     * One-byte request; the reply must be 0xb2 with status 0x00, and the whole buffer is returned
     * for the caller to parse.
     */
    public static byte[] queryStatus() {
        byte[] header = new byte[] { (byte) 0xa2 };
        byte[] resp = new byte[BUFFER_SIZE];

        int len = executeCommand(header, 1, resp);
        if (len <= 0) {
            return null;
        }

        if (resp[0] != (byte) 0xb2) {
            return null;
        }

        if (resp[1] != 0x00) {
            return null;
        }

        return resp;
    }

    /**
     * Same pattern as queryStatus, with one zero argument byte after opcode 0xa9 and an expected
     * reply opcode of 0xb9.
     */
    public static byte[] queryInfoBlock() {
        byte[] header = new byte[] { (byte) 0xa9, 0x00 };
        byte[] resp = new byte[BUFFER_SIZE];

        int len = executeCommand(header, 2, resp);
        if (len <= 0) {
            return null;
        }

        if (resp[0] != (byte) 0xb9) {
            return null;
        }

        if (resp[1] != 0x00) {
            return null;
        }

        return resp;
    }

    public static byte[] queryModuleState() {
        byte[] header = new byte[] { (byte) 0xa8 };
        byte[] resp = new byte[BUFFER_SIZE];

        int len = executeCommand(header, 1, resp);
        if (len <= 0) {
            return null;
        }

        if (resp[0] != (byte) 0xb8) {
            return null;
        }

        if (resp[1] != 0x00) {
            return null;
        }

        return resp;
    }

    /**
     * Inner code 0xce through sendRawCommand; the 8 bytes after the echoed code are returned as
     * hex, not decoded as text.
     */
    public static String readSerialString() {
        byte code = (byte) 0xce;
        byte[] hdr = new byte[] { code };
        byte[] resp = sendRawCommand(hdr, 1);
        if (resp == null) {
            return null;
        }

        if (resp[3] != code) {
            return null;
        }

        String str = DebugUtil.bytesToHex(resp, 4, 8);

        return str;
    }

    /**
     * Returns 0 both on failure and on a status byte of 0, so callers cannot tell the two apart
     * from the return value.
     */
    public static byte readStatusByte() {
        byte code = (byte) 0xc2;
        byte[] hdr = new byte[] { code };
        byte[] resp = sendRawCommand(hdr, 1);
        if (resp == null) {
            return 0;
        }

        if (resp[3] != code) {
            return 0;
        }

        return resp[4];
    }

    /**
     * Same inner code as readStatusByte, but sent through the 0xa5 wrapper with a trailing zero
     * byte.
     */
    public static byte readFlagByte() {
        byte code = (byte) 0xc2;
        byte[] hdr = new byte[] { code, 0x00 };
        byte[] resp = sendSubCommand(hdr, 2);
        if (resp == null) {
            return 0;
        }

        if (resp[3] != code) {
            return 0;
        }

        return resp[4];
    }

    /**
     * Through the 0xa5 wrapper, reads a text block whose length sits at resp[2..3] (not resp[3..4]
     * as in the flag-style replies). The block starts at resp[5] and is decoded as GBK.
     */
    public static String getVersionInfo() {
        byte code = (byte) 0xcc;
        byte[] hdr = new byte[] { code };
        byte[] resp = sendSubCommand(hdr, 1);
        if (resp == null) {
            return null;
        }

        int len = (resp[2] & 0xff) | ((resp[3] << 8) & 0xff00);
        // Keeps the copy inside the 1500-byte reply: with data starting at offset 5, at most 1495
        // bytes are available.
        if (len > resp.length - 5) {
            return null;
        }
        byte[] str = new byte[len];
        System.arraycopy(resp, 5, str, 0, len);
        Log.e("getVersionInfo", "response:" + DebugUtil.bytesToHex(str, 0, len));

        String s = DebugUtil.bytesToGbkString(str, 0, len);
        Log.e("getVersionInfo", "versionInfo:" + s);
        return s;
    }

    public static byte[] queryHardwareInfo() {
        byte[] header = new byte[] { (byte) 0xaa };
        byte[] resp = new byte[BUFFER_SIZE];

        int len = executeCommand(header, 1, resp);
        if (len <= 0) {
            return null;
        }

        if (resp[0] != (byte) 0xba) {
            return null;
        }

        if (resp[1] != 0x00) {
            return null;
        }

        return resp;
    }

    public static void resetReceiveBuffer() {
        receiveBuffer.reset();
    }

    public static String readDeviceName() {
        byte[] data = new byte[] {};

        byte[] hdr = data;
        byte[] resp = sendLongCommand(hdr, 1);
        if (resp == null) {
            return null;
        }

        // Length is little-endian at resp[2..3]; len - 1 bytes from resp[5] are returned as hex,
        // and a zero length gives null.
        int len = (resp[2] & 0xff) | ((resp[3] << 8) & 0xff00);
        if (len == 0) {
            return null;
        } else {
            return DebugUtil.bytesToHex(resp, 5, len - 1);
        }
    }

    /**
     * Only the first hdr byte is sent (len 1). The returned int is resp[5] sign-extended, so byte
     * values 0x80 and above come back negative; -1 means no valid reply.
     */
    public static int readStatusCode() {
        byte code = (byte) 0xc2;
        byte[] hdr = new byte[] { code, 0x00 };
        byte[] resp = sendLongCommand(hdr, 1);
        if (resp == null) {
            return -1;
        }

        return resp[5];
    }

    public static String readDeviceLabel() {
        byte[] data = new byte[] {};

        byte[] hdr = data;
        byte[] resp = sendLongCommand(hdr, 1);
        if (resp == null) {
            return null;
        }

        int len = (resp[2] & 0xff) | ((resp[3] << 8) & 0xff00);
        if (len == 0) {
            return null;
        } else {
            return DebugUtil.bytesToHex(resp, 5, len - 1);
        }
    }

    /**
     * The reply is discarded; the caller gets no indication of success.
     */
    public static void sendResetCommand() {
        byte[] data = new byte[] { (byte) 0xcd };

        byte[] hdr = data;
        sendRawCommand(hdr, 1);
    }

    public static boolean checkLinkReady() {
        byte[] header = new byte[] {};
        byte[] resp = new byte[BUFFER_SIZE];
        return executeCommand(header, 0x03, resp) > 0;
    }

    /**
     * True only when a valid 0xb5 reply echoes 0xc3 at resp[3].
     */
    public static boolean isCardInserted() {
        byte code = (byte) 0xc3;
        byte[] hdr = new byte[] { code, (byte) 0x00 };
        byte[] resp = sendSubCommand(hdr, 2);
        if (resp == null) {
            return false;
        }
        return resp[3] == code;
    }

    /**
     * Same layout as readObuSerial with inner code 0xc0: 16 bytes from resp[4] decoded as GBK
     * after the echo check.
     */
    public static String readCardNumber() {
        byte code = (byte) 0xc0;
        byte[] hdr = new byte[] { code };
        byte[] resp = sendRawCommand(hdr, 1);
        if (resp == null) {
            return null;
        }

        if (resp[3] != code) {
            return null;
        }

        String cardNo = DebugUtil.bytesToGbkString(resp, 4, 16);

        return cardNo;
    }

    /**
     * Uses the 0xa5 wrapper and, unlike readCardNumber, does not check the echoed code before
     * decoding resp[4..19].
     */
    public static String readCardNumberRaw() {
        byte code = (byte) 0xc0;
        byte[] hdr = new byte[] { code, (byte) 0x00 };
        byte[] resp = sendSubCommand(hdr, 2);
        if (resp == null) {
            return null;
        }

        String cardNo = DebugUtil.bytesToGbkString(resp, 4, 16);

        return cardNo;
    }

    /**
     * Reads 6 bytes after the echoed 0xc6 and formats them as colon-separated pairs.
     */
    public static String readMacAddress() {
        byte code = (byte) 0xc6;
        byte[] hdr = new byte[] { code };
        byte[] resp = sendRawCommand(hdr, 1);
        if (resp == null) {
            return null;
        }

        if (resp[3] != code) {
            return null;
        }

        String plain = DebugUtil.bytesToHex(resp, 4, 6);

        // The substring offsets rely on two hex characters per byte, so 6 bytes give 12 characters
        // split into pairs like "a1:b2:c3:d4:e5:f6".
        String mac = plain.substring(0, 2) + ":" + plain.substring(2, 4) + ":" + plain.substring(4, 6) + ":"
                + plain.substring(6, 8) + ":" + plain.substring(8, 10) + ":" + plain.substring(10);

        return mac;
    }

    /**
     * Through the 0xa5 wrapper, returns the 2 bytes at resp[4..5] as hex with no echo check.
     */
    public static String readChipId() {
        byte code = (byte) 0xc1;
        byte[] hdr = new byte[] { code, 0x00 };
        byte[] resp = sendSubCommand(hdr, 2);
        if (resp == null) {
            return null;
        }

        String idStr = DebugUtil.bytesToHex(resp, 4, 2);

        return idStr;
    }

    /**
     * After the echo check, decodes a fixed 100 bytes from resp[4] as GBK, whatever length the
     * reply declared.
     */
    public static String readCardInfo() {
        byte code = (byte) 0xcc;
        byte[] hdr = new byte[] { code };
        byte[] resp = sendRawCommand(hdr, 1);
        if (resp == null) {
            return null;
        }

        if (resp[3] != code) {
            return null;
        }

        return DebugUtil.bytesToGbkString(resp, 4, 100);
    }

    public static boolean checkLinkOnline() {
        byte[] header = new byte[] {};
        byte[] resp = new byte[BUFFER_SIZE];
        return executeCommand(header, 0x03, resp) > 0;
    }

    /**
     * Polls receiveBleFrame until it yields data or a timeout, against the sequence number of the
     * most recent send.
     */
    public static int receiveResponse(byte[] outData) {
        long startTime;
        int ret;
        int timeout;
        byte seqno;

        timeout = RESPONSE_TIMEOUT_MS;

        // Taken once here, so that a send made on another path during the wait does not change
        // what this receive checks against.
        seqno = (byte) sequenceNumber;

        startTime = System.currentTimeMillis();
        while (true) {
            ret = receiveBleFrame(seqno, outData);
            // A positive length or -2 (timeout inside receiveBleFrame) ends the loop. Other
            // results, such as -3 for a bad frame, are retried until RESPONSE_TIMEOUT_MS has
            // passed since this method started.
            if (ret > 0) {
                break;
            } else if (ret == -2) {
                break;
            }

            if (System.currentTimeMillis() - startTime > timeout) {
                ret = -2;
                BleApi.result.setResult(65538, 0);
                break;
            }
        }

        return ret;
    }

    /**
     * The 0xa5 wrapper: [0xa5, len, data...] with a one-byte length. It returns the whole reply
     * only when it starts 0xb5 with status 0x00.
     */
    public static byte[] sendSubCommand(byte[] data, int len) {
        byte[] header = new byte[BUFFER_SIZE];
        byte[] resp = new byte[BUFFER_SIZE];
        if (len == 0 || data == null) {
            return null;
        }

        header[0] = (byte) 0xa5;
        header[1] = (byte) len;
        System.arraycopy(data, 0, header, 2, len);

        int datalen = executeCommand(header, 2 + len, resp);
        if (datalen <= 0) {
            return null;
        }

        if (resp[0] != (byte) 0xb5) {
            return null;
        }

        if (resp[1] != 0x00) {
            return null;
        }

        return resp;
    }

    /**
     * Returns how many bytes the ring buffer actually copied, which may be fewer than readSize;
     * receiveBleFrame compares this count against what it asked for.
     */
    public static int readReceiveBuffer(byte[] outbuf, int outOffset, int readSize) {
        int ret = receiveBuffer.read(outbuf, outOffset, readSize);
        return ret;
    }

    /**
     * XOR of data[1..size-1], leaving out the 0x33 start byte. For the single frame 33 01 80 01
     * a2: 0x01^0x80^0x01^0xa2 = 0x22. A size of 1 or less gives 0.
     */
    public static byte computeChecksum(byte[] data, int size) {
        int i;
        byte xor = 0x00;
        for (i = 1; i < size; i++) {
            xor ^= data[i];
        }
        return xor;
    }

    /**
     * Like sendSubCommand, but the length is a 16-bit little-endian value in header[1..2], and the
     * reply must start 0xbc with status 0x00.
     */
    public static byte[] sendLongCommand(byte[] data, int len) {
        byte[] header = new byte[BUFFER_SIZE];
        byte[] resp = new byte[BUFFER_SIZE];
        if (len == 0 || data == null) {
            return null;
        }

        header[0] = (byte) 0xac;
        header[1] = (byte) (len & 0xff);
        header[2] = (byte) ((len >> 8) & 0xff);
        System.arraycopy(data, 0, header, 3, len);

        int retAll = executeCommand(header, 3 + len, resp);
        if (retAll <= 0) {
            return null;
        }

        if (resp[0] != (byte) 0xbc) {
            return null;
        }

        if (resp[1] != 0x00) {
            return null;
        }

        return resp;
    }

    /**
     * Same 0xa7 opcode as sendKeyBlock, but with a one-byte length and a boolean result instead of
     * the reply buffer.
     */
    public static boolean sendConfigCommand(byte[] data, int size) {
        byte[] header = new byte[BUFFER_SIZE];
        byte[] resp = new byte[BUFFER_SIZE];
        if (size == 0 || data == null) {
            return false;
        }

        header[0] = (byte) 0xa7;
        header[1] = (byte) size;
        System.arraycopy(data, 0, header, 2, size);

        int retAll = executeCommand(header, 2 + size, resp);
        if (retAll <= 0) {
            return false;
        }

        if (resp[0] != (byte) 0xb7) {
            return false;
        }

        if (resp[1] != 0x00) {
            return false;
        }

        return true;
    }

    /**
     * Reassembles one reply from a run of frames laid out as [0x33, seq, counter, len, payload,
     * checksum], appending each payload to outData. Returns the total payload length, -2 on
     * timeout or -3 on a malformed or out-of-order frame.
     */
    public static int receiveBleFrame(byte seqno, byte[] outData) {
        byte[] buf = new byte[MAX_BLE_FRAME_SIZE];
        int datalen;
        int timeout;
        long startTime;
        int i, opt, pktSeqno, lastSeqno, pktLen;
        boolean hasHead;

        timeout = RESPONSE_TIMEOUT_MS;

        startTime = System.currentTimeMillis();

        datalen = 0;
        hasHead = false;
        lastSeqno = 0;
        opt = 0;
        // Reset so that a failed receive leaves 0xff, not the status of an earlier reply.
        lastStatus = (byte) 0xff;
        while (true) {
            // Scans one byte at a time; bytes other than 0x33 are dropped until a frame start is
            // found.
            i = readReceiveBuffer(buf, 0, 1);
            if (i > 0) {
                DebugUtil.writeBleLog("recvBleFrame-frameBuf：" + DebugUtil.bytesToHex(buf, 0, MAX_BLE_FRAME_SIZE));
                // The DebugUtil log above prints the whole 100-byte scratch buffer, including
                // bytes from earlier frames.
                if (buf[0] == (byte) 0x33) {
                    DebugUtil.writeBleLog("recvBleFrame-ringSize：" + getRingSize());
                    // Waits in 30 ms steps for the four header bytes after the start byte: seq,
                    // counter, length and the first payload byte.
                    while (getRingSize() < 4) {
                        DebugUtil.sleepMillis(30);
                        if (System.currentTimeMillis() - startTime > timeout) {
                            DebugUtil.writeBleLog("R:Timeout2");
                            BleApi.result.setResult(65538, 0);
                            return -2;
                        }
                    }

                    // Fills buf[1..4], so buf[3] is the payload length and buf[4] is the first
                    // payload byte.
                    i = readReceiveBuffer(buf, 1, 4);
                    if (i != 4) {
                        DebugUtil.writeBleLog("R:LenErr1");
                        BleApi.result.setResult(65548, 0);
                        return -3;
                    }

                    // Read unsigned so that a length byte of 0x80 or above counts as 128..255 and
                    // fails the bound below.
                    pktLen = buf[3] & 0xff;
                    DebugUtil.writeBleLog(pktLen + "");
                    // Bounds pktLen to 95, so that 5 + pktLen still fits in the 100-byte scratch
                    // buffer.
                    if (pktLen > MAX_BLE_FRAME_SIZE - 5) {
                        DebugUtil.writeBleLog("R:LenErr0");
                        BleApi.result.setResult(65548, 0);
                        return -3;
                    }
                    // pktLen more bytes remain: pktLen - 1 payload bytes plus the checksum byte.
                    while (getRingSize() < pktLen) {
                        DebugUtil.sleepMillis(30);
                        if (System.currentTimeMillis() - startTime > timeout) {
                            DebugUtil.writeBleLog("R:Timeout3");
                            BleApi.result.setResult(65538, 0);
                            return -2;
                        }
                    }

                    // Reads into buf[5...], completing a frame of 5 + pktLen bytes with the
                    // checksum at buf[4 + pktLen].
                    i = readReceiveBuffer(buf, 5, pktLen);
                    if (i != pktLen) {
                        DebugUtil.writeBleLog("R:LenErr2");
                        BleApi.result.setResult(65548, 0);
                        return -3;
                    }

                    int index = 4 + i;
                    DebugUtil.writeBleLog("recv frame:" + DebugUtil.bytesToHex(buf, 0, index));

                    // The checksum covers buf[1..index-1] (sequence, counter, length and payload),
                    // matching how sendBleFrame builds frames.
                    byte checkSum = computeChecksum(buf, index);
                    DebugUtil.writeBleLog("checkSum:" + checkSum);
                    DebugUtil.writeBleLog(buf[index] + "");
                    // A mismatch is logged and recorded as 65549, but the frame is still processed
                    // below.
                    if (buf[index] != checkSum) {
                        BleApi.result.setResult(65549, 0);
                        DebugUtil.writeBleLog("receive checksum err:(" + checkSum + "," + buf[index] + ")");
                    }

                    pktSeqno = buf[2] & 0x7f;

                    // the high bit marks the first frame of a packet
                    if ((buf[2] & 0x80) == 0x80) {
                        lastSeqno = buf[2] & 0x7f;
                        opt = 0;
                        datalen = 0;
                        hasHead = true;
                    } else {
                        // Compares the countdown counters: the same value as before means a
                        // repeated frame (opt 1, not appended), one less means the next frame (opt
                        // 0), and any other value means frames were lost (opt 2, rejected). While
                        // lastSeqno is 0, opt keeps its previous value.
                        if (lastSeqno != 0) {
                            if (lastSeqno == pktSeqno) {
                                opt = 1;
                            } else if (lastSeqno == pktSeqno + 1) {
                                opt = 0;
                            } else {
                                opt = 2;
                            }
                        }
                        lastSeqno = pktSeqno;
                    }

                    // For a three-frame reply the counters are 0x82, 0x01, 0x00. The first resets
                    // datalen and each later one counts down by one, so all three payloads are
                    // appended in order.
                    if (opt == 0) {
                        // Keeps the appended payload inside the 1500-byte outData; a longer reply
                        // is rejected as a whole.
                        if ((datalen + pktLen) > BUFFER_SIZE) {
                            BleApi.result.setResult(65548, 0);
                            return -3;
                        }
                        System.arraycopy(buf, 4, outData, datalen, pktLen);
                        datalen += pktLen;
                    } else if (opt == 2) {
                        BleApi.result.setResult(65548, 0);
                        return -3;
                    }

                    DebugUtil.sleepMillis(30);
                    // After any frame has been taken, the next one must arrive within 1500 ms,
                    // whatever RESPONSE_TIMEOUT_MS is.
                    timeout = 1500;
                    startTime = System.currentTimeMillis();

                    // A counter of 0 marks the last frame of the reply, so reassembly stops here.
                    if (pktSeqno == 0) {
                        break;
                    }

                    continue;
                }
            } else {
                // Nothing to read yet; wait 100 ms before polling again so the loop does not spin.
                DebugUtil.sleepMillis(100);
            }

            // Reached both when the buffer is empty and when a non-0x33 byte was skipped.
            if (System.currentTimeMillis() - startTime > timeout) {
                DebugUtil.writeBleLog("R:Timeout1");
                BleApi.result.setResult(65538, 0);
                return -2;
            }
        }

        // A reply whose frames never included the high-bit first frame is rejected, even if a
        // counter of 0 arrived.
        if (!hasHead) {
            BleApi.result.setResult(65548, 0);
            return -3;
        }

        // buf still holds the last frame. Unless its sequence byte has bit 0x10 set, it must equal
        // the sequence number of the request.
        if ((buf[1] & 0x10) != 0x10) {
            if (seqno != buf[1]) {
                BleApi.result.setResult(65548, 0);
                return -3;
            }
        }

        // The second reply byte is the status that command methods check as resp[1];
        // doCommandAndRead later reports it.
        lastStatus = outData[1];

        DebugUtil.writeBleLog("recv data:" + DebugUtil.bytesToHex(outData, 0, datalen));
        return datalen;
    }

    /**
     * Sends the image in chunks of [0xc1, indexLo, indexHi, data...] through sendRawFrame. It
     * stops at the first chunk that fails twice and returns the last sendRawFrame result, 0 when
     * every chunk was accepted. An empty array returns 0 without sending.
     */
    public static int sendFirmwareUpdate(byte[] firmwareData, int chunkSize) {
        if (firmwareData == null) {
            return -1;
        }

        // 3 header bytes plus the chunk must fit in 520 bytes, so chunkSize can be at most 517.
        byte[] buf = new byte[520];
        int i;
        int ret;
        int seqno = 0x00;
        int offset = 0;
        int length = 0;

        length = firmwareData.length;

        ret = 0;
        while (length > 0) {
            buf[0] = (byte) 0xc1;
            // The 16-bit little-endian chunk index counts from 0. For example, 1000 bytes with
            // chunkSize 512 go out as chunk 0 (512 bytes) and chunk 1 (488 bytes).
            buf[1] = (byte) (seqno & 0xff);
            buf[2] = (byte) ((seqno >> 8) & 0xff);
            seqno++;

            i = 0;
            if (length > chunkSize) {
                i = chunkSize;
            } else {
                i = length;
            }

            System.arraycopy(firmwareData, offset, buf, 3, i);

            boolean sent = false;
            // A chunk is accepted only when the reply status is 0; any other value, or -1 for no
            // valid reply, triggers one resend.
            for (int j = 0; j < 2; j++) {
                ret = sendRawFrame(3 + i, buf);
                if (ret == 0) {
                    sent = true;
                    break;
                } else {
                    DebugUtil.writeBleLog("doUpdate: resend");
                }
            }

            // offset is not advanced, so a failed chunk is never skipped; the update stops
            // instead.
            if (!sent) {
                break;
            }

            length -= i;
            offset += i;
        }

        return ret;
    }

    /**
     * Splits a command into frames of at most 95 payload bytes and writes them through BleWriter.
     * It returns false only for an empty or oversized command; sending errors are not reported
     * through the return value.
     */
    public static boolean sendBleFrame(byte[] data, int len) {
        int i;
        int j;
        int maxFrameSize;
        int sentLen;
        int dataOffset = 0;

        // Drops bytes left from earlier exchanges so that receiveBleFrame sees only the reply to
        // this send.
        resetReceiveBuffer();

        // Accepts 1..1500 bytes; 0 or more than BUFFER_SIZE records 65540 and sends nothing.
        if (len == 0 || len > BUFFER_SIZE) {
            BleApi.result.setResult(65540, 0);
            return false;
        }

        // Ceiling division: for 200 bytes, 200 / 95 = 2 with remainder 10, so 3 frames.
        maxFrameSize = len / CHUNK_SIZE;

        if (len % CHUNK_SIZE != 0) {
            maxFrameSize++;
        }

        // Cycles 1, 2, ..., 15, 0, 1; the value is placed in every frame of this command and
        // checked on the reply.
        sequenceNumber++;
        if (sequenceNumber > 0x0f) {
            sequenceNumber = 0;
        }

        j = 1;

        DebugUtil.writeBleLog("buildBleFrame-len：" + len);
        DebugUtil.writeBleLog("buildBleFrame-data：" + DebugUtil.bytesToHex(data, 0, len));
        do {
            Log.e("buildBleFrame", "");
            i = len;
            if (i > CHUNK_SIZE) {
                i = CHUNK_SIZE;
            }

            sentLen = 5 + i;

            byte[] buf = new byte[sentLen];

            buf[0] = (byte) 0x33;
            buf[1] = (byte) sequenceNumber;

            // The counter byte holds the number of frames still to come, and the high bit marks
            // the first frame. For 3 frames the counters are 0x82, 0x01, 0x00.
            if (j == 1) {
                buf[2] = (byte) ((((maxFrameSize - j) & 0x7f) | 0x80) & 0xff);
            } else {
                buf[2] = (byte) ((maxFrameSize - j) & 0x7f);
            }

            buf[3] = (byte) (i & 0xff);

            System.arraycopy(data, dataOffset, buf, 4, i);
            dataOffset += i;

            len -= i;

            // The checksum goes in the last byte of the frame and covers everything from the
            // sequence byte through the payload.
            buf[4 + i] = computeChecksum(buf, 4 + i);
            Log.e("buildBleFrame", "frameBuf：" + DebugUtil.bytesToHex(buf, 0, sentLen));
            DebugUtil.writeBleLog("send frame:" + DebugUtil.bytesToHex(buf, 0, sentLen));

            // BleApi.mode 6 uses the plain payload writer; every other mode clears the
            // pending-response flag first so that the check below reflects only this write.
            if (BleApi.mode == 6) {
                BleWriter.sendPayload(buf);
            } else {
                BleWriter.clearResponsePending();
                BleWriter.sendProtoMessage(buf);
            }

            // If BleWriter reports a pending response while frames remain, the rest are not sent
            // and the method still returns true.
            if (len > 0 && BleWriter.isResponsePending()) {
                return true;
            }

            j++;
        } while (len > 0);

        return true;
    }

    /**
     * hdr has three bytes but only [0xc5, value] is sent through the 0xa5 wrapper.
     */
    public static boolean writeOptionByte(byte value) {
        byte[] hdr = new byte[3];
        hdr[0] = (byte) 0xc5;
        hdr[1] = value;
        byte[] resp = sendSubCommand(hdr, 2);
        return resp != null;
    }

    /**
     * [0xaf, lenLo, lenHi, data...] with a 16-bit length. It returns the device status byte
     * (0..255) from a 0xbf reply, or -1 when there is no valid reply.
     */
    public static int sendRawFrame(int len, byte[] data) {
        byte[] header = new byte[BUFFER_SIZE];
        byte[] resp = new byte[BUFFER_SIZE];

        header[0] = (byte) 0xaf;
        header[1] = (byte) (len & 0xff);
        header[2] = (byte) ((len >> 8) & 0xff);
        System.arraycopy(data, 0, header, 3, len);

        int respLen = executeCommand(header, 3 + len, resp);
        if (respLen <= 0) {
            return -1;
        }

        if (resp[0] != (byte) 0xbf) {
            return -1;
        }

        // Unlike the other wrappers, a nonzero status is returned to the caller, not turned into a
        // failure.
        return resp[1] & 0xff;
    }

    public static boolean checkDeviceReady() {
        byte[] data = new byte[] { (byte) 0xc4 };
        byte[] resp = sendRawCommand(data, 1);
        return resp != null;
    }

    /**
     * Sends [0xc1, param] through the 0xac wrapper and returns resp[5] sign-extended, or -1 on
     * failure.
     */
    public static int queryStatusByte(byte param) {
        byte cmd = (byte) 0xc1;
        byte[] hdr = new byte[] { cmd, param };
        byte[] resp = sendLongCommand(hdr, 2);
        if (resp == null) {
            return -1;
        }

        return resp[5];
    }

    /**
     * Returns 1 when the 0xb5 reply has status 0. For any other status it falls back to
     * queryStatus and returns 1 if that succeeds and 0 if not; -1 means no 0xb5 reply at all.
     */
    public static int checkSelfTest() {
        byte[] header = new byte[] {};
        byte[] resp = new byte[BUFFER_SIZE];

        int len = executeCommand(header, 3, resp);
        if (len <= 0) {
            return -1;
        }

        if (resp[0] != (byte) 0xb5) {
            return -1;
        }

        if (resp[1] == 0x00) {
            return 1;
        }

        resp = queryStatus();
        if (resp == null) {
            return 0;
        }

        return 1;
    }

    /**
     * [0xa0, param] through the 0xae wrapper; true means the wrapper saw a 0xbe reply with status
     * 0.
     */
    public static boolean setParam(byte param) {
        byte[] hdr = new byte[] { (byte) 0xa0, param };
        byte[] resp = sendRawCommand(hdr, 2);
        return resp != null;
    }

    /**
     * Same layout as sendCommandString with opcode 0xac. A status of 0xcf is accepted as well as
     * 0x00.
     */
    public static String writeRecordString(boolean flag, byte[] recordData) {
        byte[] header = new byte[BUFFER_SIZE];
        byte[] resp = new byte[BUFFER_SIZE];

        header[0] = (byte) 0xac;
        header[1] = (byte) (flag ? 0x01 : 0x00);
        header[2] = (byte) (recordData.length & 0xff);
        header[3] = (byte) ((recordData.length >> 8) & 0xff);
        System.arraycopy(recordData, 0, header, 4, recordData.length);

        int len = executeCommand(header, 4 + recordData.length, resp);
        if (len <= 0) {
            return null;
        }

        if (resp[0] != (byte) 0xbc) {
            return null;
        }

        // Either accepted status leads to the length at resp[3..4] and a hex copy of the payload
        // from resp[5].
        if ((resp[1] != 0x00) && (resp[1] != (byte) 0xcf)) {
            return null;
        }

        String result;
        int respDataLen = (resp[3] & 0xff) | ((resp[4] << 8) & 0xff00);

        if (respDataLen == 0) {
            return null;
        }

        result = DebugUtil.bytesToHex(resp, 5, respDataLen);

        return result;
    }

    /**
     * Encodes the text as GBK and sends [0xc8, bytes...] through sendRawCommand, whose length byte
     * limits the exact size to 255 bytes in total.
     */
    public static boolean writeTextField(String text) {
        String gbkStr = text;

        byte[] resp = DebugUtil.stringToGbkBytes(gbkStr);

        byte[] data = new byte[1 + resp.length];

        data[0] = (byte) 0xc8;

        System.arraycopy(resp, 0, data, 1, resp.length);

        byte[] result = sendRawCommand(data, data.length);

        return result != null;
    }

    /**
     * Sends 0xc7 followed by exactly the first 6 bytes of keyBlock, which must therefore hold at
     * least 6.
     */
    public static boolean writeKeyBlock(byte[] keyBlock) {
        byte[] data = new byte[1 + 6];
        data[0] = (byte) 0xc7;
        System.arraycopy(keyBlock, 0, data, 1, 6);
        byte[] resp = sendRawCommand(data, data.length);
        return resp != null;
    }

    /**
     * [0xad, lenLo, lenHi, data...]. Only the 0xbd reply opcode is checked; the status byte is
     * left for the caller.
     */
    public static byte[] sendDataBlock(byte[] data, int len) {
        byte[] header = new byte[BUFFER_SIZE];
        byte[] resp = new byte[BUFFER_SIZE];
        if (len == 0 || data == null) {
            return null;
        }

        header[0] = (byte) 0xad;
        header[1] = (byte) (len & 0xff);
        header[2] = (byte) ((len >> 8) & 0xff);
        System.arraycopy(data, 0, header, 3, len);
        DebugUtil.writeBleLog("GdProtocol-data：" + DebugUtil.bytesToHex(header, 0, data.length));
        int retAll = executeCommand(header, 3 + len, resp);
        if (retAll <= 0) {
            return null;
        }

        if (resp[0] != (byte) 0xbd) {
            return null;
        }

        return resp;
    }

    /**
     * Sends the command and reads the reply into a private buffer. On a timeout (-2) it sends once
     * more, and a successful reply is copied into outBuf with its status recorded as 65544.
     */
    public static int doCommandAndRead(byte[] cmdBuf, int cmdLen, byte[] outBuf) {
        byte[] recvBuffer = new byte[BUFFER_SIZE];
        int outLen = 0;

        // cmdLen must be covered by cmdBuf and stay below BUFFER_SIZE; otherwise 65540 is recorded
        // and -1 returned before anything is sent.
        if (cmdBuf.length < cmdLen || cmdLen >= BUFFER_SIZE) {
            BleApi.result.setResult(65540, 0);
            return -1;
        }

        // At most two attempts. Only a -2 timeout triggers a resend; -3 and other errors end the
        // loop at once.
        for (int i = 0; i < 2; i++) {
            if (!sendBleFrame(cmdBuf, cmdLen)) {
                return -1;
            }
            outLen = receiveResponse(recvBuffer);
            if (outLen == -2) {
                DebugUtil.writeBleLog("resend command");
            } else {
                break;
            }
        }

        // Passes 0, -2 and -3 from the receive path straight to the caller.
        if (outLen <= 0) {
            return outLen;
        }

        if (outBuf.length < outLen) {
            BleApi.result.setResult(65540, 0);
            return -1;
        }

        System.arraycopy(recvBuffer, 0, outBuf, 0, outLen);

        // The status is passed unsigned, so 0xcf is reported as 207, not -49.
        BleApi.result.setResult(65544, lastStatus & 0xff);
        return outLen;
    }

    /**
     * Like writeRecordString, but header[1] carries the index and the payload length is a single
     * byte in header[2].
     */
    public static String writeRecordStringAt(int index, byte[] data) {
        byte[] header = new byte[BUFFER_SIZE];
        byte[] resp = new byte[BUFFER_SIZE];

        header[0] = (byte) 0xac;
        header[1] = (byte) index;
        header[2] = (byte) data.length;
        System.arraycopy(data, 0, header, 3, data.length);

        int len = executeCommand(header, 3 + data.length, resp);
        if (len <= 0) {
            return null;
        }

        if (resp[0] != (byte) 0xbc) {
            return null;
        }

        if ((resp[1] != 0x00) && (resp[1] != (byte) 0xcf)) {
            return null;
        }

        String result;
        int respDataLen = (resp[3] & 0xff) | ((resp[4] << 8) & 0xff00);

        if (respDataLen == 0) {
            return null;
        }

        result = DebugUtil.bytesToHex(resp, 5, respDataLen);

        return result;
    }

    /**
     * Same layout as writeRecordString with opcode 0xa3, expecting a 0xb3 reply with status 0x00
     * or 0xcf.
     */
    public static String readDataWithFlag(boolean flag, byte[] payload) {
        byte[] header = new byte[BUFFER_SIZE];
        byte[] resp = new byte[BUFFER_SIZE];

        header[0] = (byte) 0xa3;
        header[1] = (byte) (flag ? 0x01 : 0x00);
        header[2] = (byte) (payload.length & 0xff);
        header[3] = (byte) ((payload.length >> 8) & 0xff);
        System.arraycopy(payload, 0, header, 4, payload.length);

        int len = executeCommand(header, 4 + payload.length, resp);
        if (len <= 0) {
            return null;
        }

        if (resp[0] != (byte) 0xb3) {
            return null;
        }

        if ((resp[1] != 0x00) && (resp[1] != (byte) 0xcf)) {
            return null;
        }

        String result;
        int respDataLen = (resp[3] & 0xff) | ((resp[4] << 8) & 0xff00);

        if (respDataLen == 0) {
            return null;
        }

        result = DebugUtil.bytesToHex(resp, 5, respDataLen);

        return result;
    }

    // Checks a prebuilt BLE frame, sends it and waits for the response after the last frame.
    public static int forwardBleFrame(byte[] frame) {
        byte[] recvBuffer = new byte[BUFFER_SIZE];
        int length = frame.length;

        // Accepts only frames of 1..99 bytes, each of which must start with 0x33 (-4), carry a
        // length byte equal to length - 5 (-1) and end with a valid checksum (-3).
        if (length < MAX_BLE_FRAME_SIZE && length != 0) {
            if (frame[0] != (byte) 0x33) {
                return -4;
            }

            if (frame[3] != (byte) (length - 5)) {
                return -1;
            }

            int last = length - 1;
            if (frame[last] != computeChecksum(frame, last)) {
                return -3;
            }

            // Takes the low four bits of the frame's sequence byte, so that receiveResponse
            // compares the reply against this frame's own sequence number.
            sequenceNumber = frame[1] & 0x0f;
            BleWriter.sendProtoMessage(frame);

            // Waits for a reply only when the counter byte is exactly 0; other frames return 0
            // right after the write. This path neither takes the busy flag nor clears
            // receiveBuffer.
            if (frame[2] == 0 && receiveResponse(recvBuffer) <= 0) {
                return -2;
            }

            return 0;
        }

        return -1;
    }

    /**
     * [0xa6, sizeLo, sizeHi, data...]; the reply must be 0xb6 with status 0x00.
     */
    public static byte[] sendDataCommand(int size, byte[] data) {
        byte[] header = new byte[BUFFER_SIZE];
        byte[] resp = new byte[BUFFER_SIZE];

        header[0] = (byte) 0xa6;
        header[1] = (byte) (size & 0xff);
        header[2] = (byte) ((size >> 8) & 0xff);
        System.arraycopy(data, 0, header, 3, size);

        int len = executeCommand(header, 3 + size, resp);
        if (len <= 0) {
            return null;
        }

        if (resp[0] != (byte) 0xb6) {
            return null;
        }

        if (resp[1] != 0x00) {
            return null;
        }

        return resp;
    }

    /**
     * Runs one exchange under the busy flag and returns the reply length, or -10 when another
     * exchange is still running.
     */
    public static int executeCommand(byte[] cmdBuf, int cmdLen, byte[] outBuf) {
        int i = 0;
        // The counter passes 0..5 with a 100 ms sleep each time and gives up on the seventh check,
        // so it waits about 600 ms before recording 65551.
        while (busy) {
            if (i++ > 5) {
                BleApi.result.setResult(65551, 0);
                DebugUtil.writeBleLog("doCommand:busy, wait 500ms");
                return -10;
            }
            DebugUtil.sleepMillis(100);
        }

        // busy is cleared only after doCommandAndRead returns, so every send and receive of this
        // exchange runs while it is set.
        busy = true;

        i = doCommandAndRead(cmdBuf, cmdLen, outBuf);

        busy = false;

        return i;
    }

    /**
     * Decodes a hex string into hdr[1..], after 0xc7, and always sends all 10 bytes through the
     * 0xac wrapper. A decoded value longer than 9 bytes does not fit, and a shorter one leaves
     * zeros at the end.
     */
    public static boolean writeEf04String(String data) {
        byte cmd = (byte) 0xc7;

        byte[] resp;
        byte[] hdr = new byte[10];
        DebugUtil.writeBleLog("obu_writeEF04 send command：" + data);
        byte[] dataBytes = DebugUtil.hexStringToBytes(data);
        hdr[0] = cmd;
        System.arraycopy(dataBytes, 0, hdr, 1, dataBytes.length);

        resp = sendLongCommand(hdr, 10);
        DebugUtil.writeBleLog("obu_writeEF04 resp:"
                + (resp == null ? "null" : DebugUtil.bytesToHex(resp, 0, resp.length)));
        return resp != null;
    }

    /**
     * Sends a fixed 5-byte 0xab request whose last byte is the index, and returns the reply length
     * (little-endian at resp[2..3]) minus one bytes from resp[5] as hex.
     */
    public static String readStringByIndex(int index) {
        int len = -1;

        byte[] hdr = new byte[8];
        byte[] resp = new byte[BUFFER_SIZE];

        hdr[0] = (byte) 0xab;
        hdr[1] = (byte) 0x02;
        hdr[2] = (byte) 0x00;
        hdr[3] = (byte) 0xc0;
        hdr[4] = (byte) index;

        len = executeCommand(hdr, 5, resp);
        if (len <= 0) {
            return null;
        }

        if (resp[0] != (byte) 0xbb) {
            return null;
        }

        if (resp[1] != 0x00) {
            return null;
        }

        // The decrement means a declared length of 1 or 0 yields null.
        int respDataLen = (resp[2] & 0xff) | ((resp[3] << 8) & 0xff00);
        respDataLen--;
        if (respDataLen <= 0) {
            return null;
        }

        String result = DebugUtil.bytesToHex(resp, 5, respDataLen);

        return result;
    }

    /**
     * Same framing as sendSubCommand with the data [0xc8, channelNo], built directly with its
     * length byte of 2.
     */
    public static byte[] sendChannelCommand(byte channelNo) {
        byte[] header = new byte[4];
        byte[] resp = new byte[BUFFER_SIZE];

        header[0] = (byte) 0xa5;
        header[1] = (byte) 0x02;
        header[2] = (byte) 0xc8;
        header[3] = channelNo;
        int len = executeCommand(header, 4, resp);
        if (len <= 0) {
            return null;
        }

        if (resp[0] != (byte) 0xb5) {
            return null;
        }

        if (resp[1] != 0x00) {
            return null;
        }

        return resp;
    }

    public static boolean checkLinkStandby() {
        byte[] header = new byte[] {};
        byte[] resp = new byte[BUFFER_SIZE];
        return executeCommand(header, 0x03, resp) > 0;
    }

    /**
     * Same layout as sendCommandString with opcode 0xa1, expecting 0xb1 with status 0x00 or 0xcf.
     */
    public static String sendCommandNibble(byte nibble, boolean flag, byte[] payload) {
        byte[] header = new byte[BUFFER_SIZE];
        byte[] resp = new byte[BUFFER_SIZE];
        String result;

        header[0] = (byte) 0xa1;
        // The nibble goes into the high four bits and the flag into bit 0: nibble 3 with flag true
        // gives 0x31.
        header[1] = (byte) (nibble << 4 | (flag ? 1 : 0));
        header[2] = (byte) (payload.length & 0xff);
        header[3] = (byte) ((payload.length >> 8) & 0xff);
        System.arraycopy(payload, 0, header, 4, payload.length);

        int len = executeCommand(header, 4 + payload.length, resp);
        if (len <= 0) {
            return null;
        }

        if (resp[0] != (byte) 0xb1) {
            return null;
        }

        if ((resp[1] != 0x00) && (resp[1] != (byte) 0xcf)) {
            return null;
        }

        int dataLen = (resp[3] & 0xff) | ((resp[4] << 8) & 0xff00);

        if (dataLen == 0) {
            return null;
        }

        result = DebugUtil.bytesToHex(resp, 5, dataLen);
        return result;
    }

    /**
     * Builds a 17-byte body after 0xc2: the packed word, data1, data2 and arg1, each converted to
     * 4 bytes by intToBytesLe, then sent through sendRawFrame.
     */
    public static int sendSessionCommand(int arg1, int cmd, int arg3, int data1, int data2) {
        byte[] hdr = new byte[20];
        // cmd takes the top 4 bits and arg3 the low 28: cmd 2 with arg3 0x123 gives 0x20000123.
        int temp = (cmd << 28) | (arg3 & 0x0fffffff);
        byte[] resp;
        hdr[0] = (byte) 0xc2;
        resp = DebugUtil.intToBytesLe(temp);
        System.arraycopy(resp, 0, hdr, 1, 4);
        resp = DebugUtil.intToBytesLe(data1);
        System.arraycopy(resp, 0, hdr, 5, 4);
        resp = DebugUtil.intToBytesLe(data2);
        System.arraycopy(resp, 0, hdr, 9, 4);
        resp = DebugUtil.intToBytesLe(arg1);
        System.arraycopy(resp, 0, hdr, 13, 4);
        return sendRawFrame(17, hdr);
    }

    /**
     * Same layout as sendCommandString with opcode 0xa4, expecting 0xb4 with status 0x00 or 0xcf.
     */
    public static String sendStringWithFlag(boolean flag, byte[] data) {
        byte[] header = new byte[BUFFER_SIZE];
        byte[] resp = new byte[BUFFER_SIZE];

        header[0] = (byte) 0xa4;
        header[1] = (byte) (flag ? 0x01 : 0x00);
        header[2] = (byte) (data.length & 0xff);
        header[3] = (byte) ((data.length >> 8) & 0xff);
        System.arraycopy(data, 0, header, 4, data.length);

        int len = executeCommand(header, 4 + data.length, resp);
        if (len <= 0) {
            return null;
        }

        if (resp[0] != (byte) 0xb4) {
            return null;
        }

        if ((resp[1] != 0x00) && (resp[1] != (byte) 0xcf)) {
            return null;
        }

        int dataLen = (resp[3] & 0xff) | ((resp[4] << 8) & 0xff00);

        if (dataLen == 0) {
            return null;
        }

        String result = DebugUtil.bytesToHex(resp, 5, dataLen);

        return result;
    }

    /**
     * Same request as readObuSerial, but returns only the first 2 bytes after the echo as hex.
     */
    public static String readSerialPrefix() {
        byte cmd = (byte) 0xc1;
        byte[] hdr = new byte[] { cmd };
        byte[] resp = sendRawCommand(hdr, 1);
        if (resp == null) {
            return null;
        }

        if (resp[3] != cmd) {
            return null;
        }

        String str = DebugUtil.bytesToHex(resp, 4, 2);

        return str;
    }

    /**
     * Uses a 16-bit length, unlike sendConfigCommand, and returns the whole 0xb7 reply when the
     * status is 0x00.
     */
    public static byte[] sendKeyBlock(int size, byte[] data) {
        byte[] header = new byte[BUFFER_SIZE];
        byte[] resp = new byte[BUFFER_SIZE];

        header[0] = (byte) 0xa7;
        header[1] = (byte) (size & 0xff);
        header[2] = (byte) ((size >> 8) & 0xff);
        System.arraycopy(data, 0, header, 3, size);

        int len = executeCommand(header, 3 + size, resp);
        if (len <= 0) {
            return null;
        }

        if (resp[0] != (byte) 0xb7) {
            return null;
        }

        if (resp[1] != 0x00) {
            return null;
        }

        return resp;
    }

    public static boolean setRangeStatus(byte arg1, byte arg2, int duration) {
        byte[] resp;

        byte[] hdr = new byte[] {};

        resp = sendLongCommand(hdr, 7);
        return resp != null;
    }

    /**
     * Sends 0xc6 followed by the platform-default bytes of data through the 0xa5 wrapper, and
     * returns 16 reply bytes from resp[4] as hex.
     */
    public static String readHashString(String data) {
        byte cmd = (byte) 0xc6;

        byte[] resp;

        byte[] hdr = new byte[1 + data.getBytes().length];
        hdr[0] = cmd;
        System.arraycopy(data.getBytes(), 0, hdr, 1, hdr.length - 1);

        resp = sendSubCommand(hdr, hdr.length);
        if (resp == null) {
            return null;
        }

        // resp[2] is compared as a signed byte, so only values 0x11..0x7f pass this check.
        if (resp[2] < 0x11) {
            return null;
        }

        return DebugUtil.bytesToHex(resp, 4, 16);
    }

    /**
     * Packs two pairs of 4-bit values after 0xc9: arg1 1 with arg2 2 gives 0x12. Only the first
     * three hdr bytes are sent.
     */
    public static boolean setLevelPair(byte arg1, byte arg2, byte arg3, byte arg4) {
        byte cmd = (byte) 0xc9;
        byte[] resp;

        byte[] hdr = new byte[4];
        hdr[0] = cmd;
        hdr[1] = (byte) ((arg1 << 4 & 0xf0) | (arg2 & 0x0f));
        hdr[2] = (byte) ((arg3 << 4 & 0xf0) | (arg4 & 0x0f));
        resp = sendRawCommand(hdr, 3);
        return resp != null;
    }

    /**
     * Keeps the low two bits of arg1, so 5 is sent as 1.
     */
    public static boolean setLevelFlag(byte arg1) {
        byte cmd = (byte) 0xca;
        byte[] resp;

        byte[] hdr = new byte[3];
        hdr[0] = cmd;
        hdr[1] = (byte) (arg1 & 0x03);
        resp = sendRawCommand(hdr, 2);
        return resp != null;
    }

    /**
     * Same 17-byte layout as sendSessionCommand but with leading byte 0xc0, sent through
     * sendRawFrame.
     */
    public static int sendTimedCommand(int arg1, int op, int arg3, int data1, int data2) {
        byte[] hdr = new byte[20];
        int opWordNet = (op << 28) | (arg3 & 0x0fffffff);
        byte[] resp;
        hdr[0] = (byte) 0xc0;
        resp = DebugUtil.intToBytesLe(opWordNet);
        System.arraycopy(resp, 0, hdr, 1, 4);
        resp = DebugUtil.intToBytesLe(data1);
        System.arraycopy(resp, 0, hdr, 5, 4);
        resp = DebugUtil.intToBytesLe(data2);
        System.arraycopy(resp, 0, hdr, 9, 4);
        resp = DebugUtil.intToBytesLe(arg1);
        System.arraycopy(resp, 0, hdr, 13, 4);
        return sendRawFrame(17, hdr);
    }

    /**
     * Returns 0 on success, -1 with no reply, -2 for a reply other than 0xbf, and -3 for a nonzero
     * status.
     */
    public static int sendBlock(byte[] arg1, byte[] data, int seq, byte[] status) {
        byte cmd = (byte) 0xaf;

        byte[] innerBuf = new byte[BUFFER_SIZE];
        byte[] resp = new byte[BUFFER_SIZE];
        int len;

        innerBuf[0] = cmd;
        innerBuf[1] = arg1[0];
        innerBuf[2] = arg1[1];
        // A block id of 0xffff ends the transfer, and only the three-byte header is sent.
        if (arg1[0] == (byte) 0xff && arg1[1] == (byte) 0xff) {
            len = 3;
            Log.i("acmeobu", "Send ending block !");
        } else {
            Log.i("acmeobu", "Send block:" + arg1);

            System.arraycopy(data, 0, innerBuf, 3, data.length);

            innerBuf[3 + data.length] = (byte) (seq & 0xff);
            innerBuf[3 + data.length + 1] = (byte) ((seq >> 8) & 0xff);

            // A fixed 517-byte request (3 header bytes, 512 data bytes, 2 sequence bytes),
            // whatever data.length is.
            len = 517;
        }

        len = executeCommand(innerBuf, len, resp);
        if (len <= 0) {
            return -1;
        }

        if (resp[0] != (byte) 0xbf) {
            return -2;
        }

        // On a nonzero status, resp[1..3] are copied into status, which must therefore hold at
        // least 3 bytes.
        if (resp[1] != 0x00) {
            System.arraycopy(resp, 1, status, 0, 3);
            return -3;
        }

        return 0;
    }
}
