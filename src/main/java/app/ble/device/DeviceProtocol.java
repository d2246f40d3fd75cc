/*
 * Implements a framed request/response protocol over a byte link, packing commands into segmented
 * frames and reassembling replies. Bytes given to sendBytes go into the shared ring buffer link,
 * and receiveFrame reads frames back out of it. Requests go down one chain: a typed builder
 * (sendCommand, sendRequest, writeBlock, sendBlock and others), then transceive, which owns the
 * commandBusy flag, then sendWithRetry, then sendFrames and receiveResponse. Every reply must echo
 * its own tag byte with a zero status at index 1, or the builder reports failure. All state is
 * static and shared by every caller.
 */
package app.ble.device;

import android.util.Log;

public class DeviceProtocol {

    /**
     * Size of every send and receive scratch buffer, and the upper limit for a reassembled payload
     * and for an outgoing command length.
     */
    public static int maxPayload = 0x4B0; //1200
    /**
     * Capacity of one incoming frame (0x33, SN, length, payload, checksum), so a single frame
     * carries at most 96 payload bytes.
     */
    public static int readBufferSize = 100;
    /**
     * Largest payload per outgoing frame; it matches the 96-byte limit readBufferSize puts on
     * incoming frames.
     */
    public static int blockSize = 96;
    public static int timeoutMs = 5000;
    /**
     * Incoming bytes are written here by sendBytes and consumed by readBytes and getPendingCount.
     */
    public static RingBuffer link = new RingBuffer();
    public static int currentSeq = 0;

    /**
     * Set to -1 at the start of each receiveFrame and then to data[1] of a completed reply;
     * sendWithRetry reports it as the detail of result code 0x00010008.
     */
    public static byte lastFrameSn = 0;

    /**
     * Set and cleared only around sendWithRetry in transceive, so only one command waits on link
     * at a time.
     */
    public static boolean commandBusy = false;

    /**
     * Lets a caller release the busy flag, for example after a command was abandoned while still
     * marked busy.
     */
    public static void clearBusy(){
        commandBusy = false;
    }

    public static void sendBytes(byte[] data,int offset,int length){
        link.write(data,offset,length);
    }

    /**
     * Keeps calling receiveFrame until it returns a positive length or -2, retrying -3 results
     * until timeoutMs has passed since the first call. A return of 0 (a final frame with an empty
     * payload) is also retried.
     */
    public static int receiveResponse(byte[] recv){
        int timeout = timeoutMs;
        byte seq = (byte)currentSeq;
        long val = System.currentTimeMillis();
        while (true){
            int flag = receiveFrame(seq,recv);
            if (flag > 0) return flag;
            if (flag == -2) return flag;
            if (System.currentTimeMillis() - val > timeout){
                BleApi.result.setResult(0x00010002,0);
                return -2;
            }
        }
    }

    /**
     * Each info query sends a 4-byte body (0x80, 2, selector, 0) through sendCommand; fields are
     * read from fixed offsets of the returned reply buffer.
     */
    public static byte getStatusByte() {
        byte[] command = new byte[5];
        command[0] = (byte)0x80;
        command[1] = 2;
        command[2] = 3;
        command[3] = 0;
        byte[] recv = sendCommand(command,4);
        if (recv == null)
            return 0;
        // Only the low 7 bits of reply byte 8 are returned, and 0 also stands for a failed query.
        return (byte)(recv[8] & 0x7f);
    }

    public static String getDeviceId() {
        byte[] command = new byte[5];
        command[0] = (byte)0x80;
        command[1] = 2;
        command[2] = 1;
        command[3] = 0;
        byte[] recv = sendCommand(command,4);
        if (recv == null)
            return null;
        // 16 bytes from offset 8 of the reply are decoded as GBK text.
        return DebugUtil.bytesToGbkString(recv, 8, 16);
    }

    public static void resetLink() {
        // Discards every unread byte in link; sendFrames calls this before each command so that a
        // stale reply cannot be taken as the new one.
        link.reset();
    }

    public static String getFirmwareVersion() {
        byte[] command = new byte[5];
        command[0] = (byte)0x80;
        command[1] = 2;
        command[2] = 2;
        command[3] = 0;
        byte[] recv = sendCommand(command,4);
        if (recv == null)
            return null;
        return DebugUtil.bytesToGbkString(recv, 8, 16);
    }

    public static String getModelName() {
        byte[] command = new byte[16];
        command[0] = (byte)0x80;
        command[1] = 2;
        command[2] = 7;
        command[3] = 0;
        byte[] ret = sendCommand(command,4);
        if (ret == null)
            return null;
        return DebugUtil.bytesToGbkString(ret,8,12);
    }

    public static String getDeviceCode() {
        byte[] command = new byte[5];
        command[0] = (byte)0x80;
        command[1] = 2;
        command[2] = 4;
        command[3] = 0;
        byte[] recv = sendCommand(command,4);
        if (recv == null)
            return null;
        // Returns the 8 bytes from offset 8 as hex text, not as decoded characters.
        return DebugUtil.bytesToHex(recv, 8, 8);
    }

    public static String getDeviceName() {
        byte[] recv = getDeviceInfo();
        if (recv == null) {
            return null;
        }
        // Reads from the 0xC0 info reply instead of a 0x80 query: 11 GBK bytes starting at offset
        // 32.
        return DebugUtil.bytesToGbkString(recv, 32, 11);
    }

    public static int getPendingCount() {
        return link.available();
    }

    /**
     * Only element 0 is used; values outside 1000..10000 ms fall back to 2000 ms rather than
     * keeping the previous timeout.
     */
    public static void setTimeout(int[] arrTimeout) {
        if ((arrTimeout[0] >= 1000) && (arrTimeout[0] <= 10000)) {
            timeoutMs = arrTimeout[0];
        } else {
            timeoutMs = 2000;
        }
    }

    /**
     * Reads frames from link and joins their payloads into data until a frame with SN 0 arrives,
     * then returns the total length, or -2 on timeout and -3 on a length or sequence error. The SN
     * byte counts down: bit 7 marks the first frame, and the low 7 bits give how many frames still
     * follow. For example, a 200-byte reply arrives as 0x82 (96 bytes), 0x01 (96 bytes) and 0x00
     * (8 bytes), and the method returns 200.
     */
    public static int receiveFrame(byte expectSeq,byte[] data) {
        int len;
        byte[] recvBleFrame = new byte[readBufferSize];
        int timeout = timeoutMs;
        long beginTime = System.currentTimeMillis();
        byte crc = 0;
        int curSN = 0;
        int packageState = 0;
        int dstPos = 0;
        byte startHit = 0;

        lastFrameSn = (byte)-1;

        while (true) {
            //读取协议头0x33
            if (readBytes(recvBleFrame,0,1) > 0) {
                if (recvBleFrame[0] == 0x33) {
                    //at least 3bytes
                    while (getPendingCount() < 3) {
                        DebugUtil.sleepMillis(30);
                        if ((System.currentTimeMillis() - beginTime) > timeout) {
                            DebugUtil.writeBleLog("R:Timeout2");
                            BleApi.result.setResult(0x00010002, 0); //Timeout
                            return -2;
                        }
                    }

                    // Reads SN, length and the first payload byte together, so that after this
                    // step exactly len more bytes (the rest of the payload plus the checksum)
                    // remain to be read.
                    len = readBytes(recvBleFrame, 1, 3);
                    if (len != 3) {
                        DebugUtil.writeBleLog("R:LenErr1");
                        BleApi.result.setResult(0x0001000C, 0); //error recv len1
                        return -3;
                    }
                    len = recvBleFrame[2] & 0xFF;
                    // Rejects frames larger than the 100-byte buffer, meaning a length byte above
                    // 96.
                    if (len + 4 > recvBleFrame.length) {
                        DebugUtil.writeBleLog("R:LenErr1");
                        BleApi.result.setResult(0x0001000C, 0); //error recv len1
                        return -3;
                    }

                    while (getPendingCount() < len) {
                        DebugUtil.sleepMillis(30);
                        if ((System.currentTimeMillis() - beginTime) > timeout) {
                            DebugUtil.writeBleLog("R:Timeout3");
                            BleApi.result.setResult(0x00010002, 0); //timeout3
                            return -2;
                        }
                    }

                    if (readBytes(recvBleFrame, 4, len) != len) {
                        DebugUtil.writeBleLog("R:LenErr2");
                        BleApi.result.setResult(0x0001000C, 0); //error recv len2
                        return -3;
                    }
                    DebugUtil.writeBleLog("recv frame:" + DebugUtil.bytesToHex(recvBleFrame, 0, len + 3));
                    //校验checksum
                    crc = computeChecksum(recvBleFrame, len + 3);
                    if (recvBleFrame[len + 3] != crc) {
                        BleApi.result.setResult(0x0001000D, 0);
                        DebugUtil.writeBleLog("receive checksum err:(" + crc + "," + recvBleFrame[len + 3] + ")");
                    }

                    int newSN = recvBleFrame[1] & 0x7f;
                    //是否有分包
                    if ((recvBleFrame[1] & 0x80) == 0x80) {  //首包
                        curSN = recvBleFrame[1] & 0x7f;
                        packageState = 0;
                        dstPos = 0;
                        startHit = 1;
                    } else
                    {

                        // curSN stays 0 until some frame sets it, and while it is 0 every frame is
                        // appended (state 0).
                        if (curSN != 0)
                        {
                            // Same SN as the previous frame means a repeated frame, which is
                            // skipped (state 1). An SN one lower than the previous one is the next
                            // frame in order. Any other SN counts as a lost frame.
                            if (curSN == newSN) {
                                packageState = 1;
                            } else if (curSN == (newSN + 1)) {
                                packageState = 0;
                            } else {
                                packageState = 2;
                            }
                        }

                        curSN = newSN;
                    }

                    if (packageState == 0) {
                        // Limits the reassembled reply to maxPayload (1200) bytes; both data and
                        // the callers' recv buffers have that size.
                        if ((dstPos + len) > maxPayload) {
                            DebugUtil.writeBleLog("R:LenErr3");
                            BleApi.result.setResult(0x0001000C, 0);
                            return -3;
                        }
                        System.arraycopy(recvBleFrame, 3, data, dstPos, len);
                        dstPos += len;
                    } else if (packageState == 2) {
                        DebugUtil.writeBleLog("lost packet!");
                        BleApi.result.setResult(0x0001000C, 0);
                        return -3;
                    }

                    DebugUtil.sleepMillis(30);

                    // Once a frame has arrived, each following frame must come within 1500 ms of
                    // the previous one, whatever timeoutMs is set to.
                    timeout = 1500;
                    beginTime = System.currentTimeMillis();

                    if (newSN == 0) {
                        // A last frame (SN 0) is only accepted after a first frame has set
                        // startHit; a single-frame reply carries 0x80, which satisfies both checks
                        // at once.
                        if (startHit == 0) {
                            System.out.println("receive Package SN err");
                            BleApi.result.setResult(0x0001000C, 0);
                            return -3;
                        }
                        lastFrameSn = data[1];
                        DebugUtil.writeBleLog("recv data:" + DebugUtil.bytesToHex(data, 0, dstPos));
                        System.out.println("recvBleFrame: len = " + dstPos);

                        return dstPos;
                    }
                    continue;
                }
            } else {
                DebugUtil.sleepMillis(100);
            }

            if ((System.currentTimeMillis() - beginTime) > timeout) {
                DebugUtil.writeBleLog("R:Timeout1");
                BleApi.result.setResult(0x00010002, 0);
                return -2;
            }
        }
    }

    /**
     * Sends the packet as a tag-8 block in a 0x80 command. Byte 1 is rewritten to the block length
     * plus 2, so a 10-byte packet gives len 14 and byte 1 = 12. Byte 3 holds only the low 8 bits
     * of the packet length.
     */
    public static boolean sendPacket(byte[] packet) {
        byte[] buf = new byte[packet.length + 16];

        buf[0] = (byte)0x80;
        buf[1] = 3;
        buf[2] = 8;
        buf[3] = (byte)packet.length;
        System.arraycopy(packet,0,buf,4,packet.length);
        int len = 4 + packet.length;
        buf[1] = (byte)(len - 2);
        byte[] ret = sendCommand(buf,len);
        if (ret == null)
            return false;
        else
            return true;
    }

    public static int readBytes(byte[] block,int position,int length) {
        return link.read(block,position,length);
    }

    /**
     * XOR of frame[1] to frame[frameLen-1]; index 0 (the 0x33 header) is always left out.
     */
    public static byte computeChecksum(byte[] frame, int frameLen) {
        byte cs = 0;
        for (int i = 1; i < frameLen; ++i) {
            cs ^= frame[i];
        }
        return cs;
    }

    /**
     * Checks a complete single frame built by the caller, then sends it directly through
     * BleWriter. The checks are: total length 1..99, 0x33 header, length byte equal to total minus
     * 4, and a trailing checksum. It waits for a reply only when the SN byte is 0, returning -2 if
     * none arrives.
     */
    public static int validateFrame(byte[] frame) {
        byte[] recv = new byte[maxPayload];
        int ret = 0;

        int frameLen = frame.length;

        if ((frameLen >= readBufferSize) || (frameLen == 0))
            return -1;

        if (frame[0] != 0x33) {
            return -4;
        }
        if (frame[2] != (byte)(frameLen - 4)) {
            return -1;
        }
        if (frame[frameLen - 1] != computeChecksum(frame,frameLen - 1)) {
            return -3;
        }

        BleWriter.sendProtoMessage(frame);
        if (frame[1] != 0){
            return 0;
        }
        ret = receiveResponse(recv);
        if (ret <= 0)
            return -2;
        else
            return 0;
    }

    /**
     * Wraps a body as 0xC5 followed by its 16-bit little-endian length. The reply must start with
     * 0xB5 and carry status 0 at index 1, otherwise null is returned. The whole 1200-byte reply
     * buffer is returned, with the body fields starting at offset 8 as read by the getters.
     */
    public static byte[] sendCommand(byte[] data,int len) {
        byte[] send = new byte[maxPayload];
        byte[] recv = new byte[maxPayload];

        send[0] = (byte)0xC5;
        send[1] = (byte)(len & 0xff);
        send[2] = (byte)((len >> 8) & 0xff);
        System.arraycopy(data,0,send,3,len);

        int ret = transceive(send,len + 3,recv);

        if (ret <= 0)
            return null;
        DebugUtil.bytesToHex(recv, 0, maxPayload);
        if (recv[0] != (byte)0xB5) {
            return null;
        }
        if (recv[1] != 0) {
            return null;
        }
        return recv;
    }

    /**
     * Polls the busy flag every 100 ms; after six busy checks (about 600 ms) it gives up with -10
     * and result 0x0001000F.
     */
    public static int transceive(byte[] data,int length,byte[] recv) {
        int loopCount = 0;

        while (true){
            if (commandBusy) {
                if (loopCount > 5) {
                    BleApi.result.setResult(0x0001000F,0);
                    DebugUtil.writeBleLog("doCommand:busy, wait 500ms");
                    return -10;
                }
                loopCount += 1;

                DebugUtil.sleepMillis(100);
            } else {
                break;
            }
        }
        // The flag is held for the whole send and receive, so that another command cannot
        // interleave its frames or consume this command's reply from link.
        commandBusy = true;
        int ret = sendWithRetry(data,length,recv);
        commandBusy = false;
        return ret;
    }

    /**
     * Sends the single byte 0xCD and treats only a 0xBD reply with status 0 as a live device.
     */
    public static boolean pingDevice() {
        byte data = (byte)0xCD;
        byte[] recv = new byte[maxPayload];

        int ret = transceive(new byte[]{data},1,recv);
        if (ret <= 0)
            return false;

        if (recv[0] != (byte)0xBD)
            return false;

        if (recv[1] == 0)
            return true;
        else
            return false;
    }

    /**
     * Sends a data block as 0xC1, index, data, and a 16-bit little-endian CRC. The length is fixed
     * at 516 (2 header bytes, 512 data bytes, 2 CRC bytes), so a shorter block is padded with the
     * zeros already in send. Index 0xFF sends only the 2-byte end marker. On a nonzero status,
     * reply bytes 1..3 are copied into errCode and -3 is returned.
     */
    public static int sendBlock(byte indexBlock,byte[] dataBlock,int crcValue,byte[] errCode){
        int ret = 0;
        int length = 2;

        byte[] send = new byte[maxPayload];
        byte[] recv = new byte[maxPayload];
        send[0] = (byte)0xC1;
        send[1] = indexBlock;
        if (indexBlock == (byte)0xFF){
            Log.i("lannovio","Send ending block !");
        }else {
            Log.i("lannovio","Send block:" + indexBlock);
            System.arraycopy(dataBlock,0,send,2,dataBlock.length);
            int pos = 2 + dataBlock.length;
            send[pos] = (byte)(crcValue & 0xff);
            send[pos + 1] = (byte)((crcValue >> 8) & 0xff);
            length = 516;
        }
        ret = transceive(send,length,recv);
        if (ret <= 0)
            return -1;
        if (recv[0] != (byte)0xB1)
            return -2;
        if (recv[1] != 0) {
            System.arraycopy(recv,1,errCode,0,3);
            return -3;
        }
        return 0;
    }

    /**
     * Same block exchange as sendBlock, but with a 2-byte index under tag 0xC6, so the fixed
     * length becomes 517; index 0xFF,0xFF is the end marker. It expects the same 0xB1 reply.
     */
    public static int sendBlockWithSeq(byte[] indexBlock,byte[] dataBlock,int crcValue,byte[] errCode){
        int ret = 0;
        int length = 3;

        byte[] send = new byte[maxPayload];
        byte[] recv = new byte[maxPayload];
        send[0] = (byte)0xC6;
        send[1] = indexBlock[0];
        send[2] = indexBlock[1];
        if ((indexBlock[0] == (byte)0xFF)  && (indexBlock[1] == (byte)0xFF)){
            Log.i("lannovio","Send ending block !");
        }else {
            Log.i("lannovio","Send block:" + indexBlock);
            System.arraycopy(dataBlock,0,send,3,dataBlock.length);
            int pos = 3 + dataBlock.length;
            send[pos] = (byte)(crcValue & 0xff);
            send[pos + 1] = (byte)((crcValue >> 8) & 0xff);
            length = 517;
        }
        ret = transceive(send,length,recv);
        if (ret <= 0)
            return -1;
        if (recv[0] != (byte)0xB1)
            return -2;
        if (recv[1] != 0) {
            System.arraycopy(recv,1,errCode,0,3);
            return -3;
        }
        return 0;
    }

    /**
     * Splits len bytes into frames of at most blockSize bytes, each shaped 0x33, SN, length,
     * payload, checksum. snSize is the rounded-up frame count, and SN counts down from snSize-1 to
     * 0. For example, len 200 gives frames 0x82/96, 0x01/96 and 0x00/8; a 50-byte command is the
     * single frame 0x80/50. A length of 0 or above maxPayload is refused with result 0x00010004.
     */
    public static boolean sendFrames(byte[] data, int len) {
        resetLink();

        if ((len == 0) || (len > maxPayload)){
            BleApi.result.setResult(0x00010004,0);
            return false;
        }

        int maxBlock = blockSize;
        int offset = 0;
        int frameLen;

        int snSize = len / maxBlock;
        if ((len % maxBlock) != 0)
            snSize++;
        int snCurrent = 1;

        do {
            if (len > maxBlock)
                frameLen = maxBlock;
            else
                frameLen = len;
            byte[] dataFrame = new byte[frameLen + 4];
            dataFrame[0] = (byte)0x33;
            if (snCurrent == 1)
                dataFrame[1] = (byte)(((snSize - snCurrent) & 0x7f) | 0x80);  // 80 + SN
            else
                dataFrame[1] = (byte)((snSize - snCurrent) & 0x7f); // sn
            dataFrame[2] = (byte)(frameLen & 0xFF);
            System.arraycopy(data,offset,dataFrame,3,frameLen);
            offset += frameLen;
            len -= frameLen;

            dataFrame[frameLen + 3] = computeChecksum(dataFrame,frameLen + 3);

            DebugUtil.writeBleLog("send frame:" + DebugUtil.bytesToHex(dataFrame, 0, frameLen + 4));

            // In mode 4 frames go out through sendPayload; in other modes the pending-response
            // flag is cleared before each frame so that isResponsePending reflects only this
            // frame.
            if (BleApi.mode == 4) {
                BleWriter.sendPayload(dataFrame);
            } else {
                BleWriter.clearResponsePending();
                BleWriter.sendProtoMessage(dataFrame);
            }
            // If a response is flagged as pending while frames are still left to send, the
            // remaining frames are not sent and true is returned.
            if (len > 0){
                if (BleWriter.isResponsePending())
                    return true;
            }
            ++snCurrent;

        }while (len > 0);

        return true;
    }

    /**
     * Builds a 0xC2 request: the low nibble of commandId, bit 7 set when a response is requested,
     * then a 16-bit little-endian payload length and the payload. Success needs a 0xB2 reply with
     * status 0 and a nonzero 16-bit length at bytes 3..4. The data follows at offset 5, which
     * queryValue relies on.
     */
    public static byte[] sendRequest(byte commandId,boolean isResponseNeeded,byte[] payload,int len_payload){
        int ret = 0;

        byte[] send = new byte[maxPayload];
        byte[] recv = new byte[maxPayload];

        int len_send = len_payload + 4;

        send[0] = (byte)0xC2;
        if (isResponseNeeded)
            send[1] = (byte)((commandId & 0xf) | 0x80);
        else
            send[1] = (byte)(commandId & 0xf);
        send[2] = (byte)(len_payload & 0xff);
        send[3] = (byte)((len_payload >> 8) & 0xff);
        System.arraycopy(payload, 0, send, 4, len_payload);

        ret = transceive(send,len_send,recv);
        if (ret <= 0)
            return null;
        if (recv[0] != (byte)0xB2)
            return null;
        if (recv[1] != 0)
            return null;
        // Little-endian join of bytes 3 and 4; masking with 0xff and 0xff00 keeps the sign of the
        // bytes out of the value.
        int len = (recv[3] & 0xff | ((recv[4] << 8) & 0xff00));
        if (len == 0)
            return null;
        return recv;
    }

    /**
     * Sends a typed block under tag 0xC3 with a 16-bit little-endian length; data.length must stay
     * below 1196, because sendWithRetry rejects any total of 1200 or more.
     */
    public static boolean writeBlock(byte type,byte[] data) {
        int ret = 0;
        byte[] send = new byte[maxPayload];
        byte[] recv = new byte[maxPayload];

        int len_send = data.length + 4;

        send[0] = (byte)0xC3;
        send[1] = type;
        send[2] = (byte)(data.length & 0xff);
        send[3] = (byte)((data.length >> 8) & 0xff);
        System.arraycopy(data,0,send,4,data.length);
        ret = transceive(send,len_send,recv);
        if (ret <= 0)
            return false;
        if (recv[0] != (byte)0xB3)
            return false;
        if (recv[1] != 0)
            return false;
        else
            return true;
    }

    /**
     * Sends a command and waits for its reply, resending once more only if the wait timed out
     * (-2). Length and sequence errors are not resent. A successful reply is copied into recv only
     * when recv can hold it.
     */
    public static int sendWithRetry(byte[] data,int len,byte[] recv) {
        int ret = 0;

        if ((data.length < len) || (len >= maxPayload)){
            BleApi.result.setResult(0x00010004,0);
            return -1;
        }

        byte[] buffer = new byte[maxPayload];
        for (int retryTimes = 0; retryTimes < 2; retryTimes++){
            if (!sendFrames(data,len))
                return -1;
            ret = receiveResponse(buffer);
            if (ret != -2)
                break;
            DebugUtil.writeBleLog("resend command");
        }

        // Passes on the negative code from the last attempt. A zero length is also returned here,
        // and callers treat it as failure.
        if (ret <= 0)
            return ret;

        if (recv.length < ret){
            BleApi.result.setResult(0x00010004,0);
            return -1;
        }

        System.arraycopy(buffer,0,recv,0,ret);
        BleApi.result.setResult(0x00010008,lastFrameSn & 0xff);

        return ret;
    }

    /**
     * Sends 0xCC with one value byte and expects a 0xBC reply with status 0.
     */
    public static boolean sendModeCommand(byte value) {
        byte[] send = new byte[2];
        byte[] recv = new byte[maxPayload];

        send[0] = (byte)0xCC;
        send[1] = value;

        int ret = transceive(send,2,recv);
        if (ret <= 0)
            return false;
        if (recv[0] != (byte)0xBC)
            return false;

        if (recv[1] == 0)
            return true;
        else
            return false;
    }

    /**
     * Sends the single tag 0xC0 and returns the full 0xB0 reply buffer; getDeviceName reads its
     * text from offset 32.
     */
    public static byte[] getDeviceInfo() {
        byte cmd = (byte)0xC0;
        byte[] recv = new byte[maxPayload];

        int ret = transceive(new byte[]{cmd},1,recv);
        if (ret <= 0)
            return null;

        if (recv[0] != (byte)0xB0)
            return null;
        if (recv[1] != 0)
            return null;
        return recv;
    }

    /**
     * Encodes the string as GBK and sends it as a tag-0x85 block inside a 0x80 command. Byte 1 is
     * recomputed as the total length minus 2, and byte 3 keeps only the low 8 bits of the text
     * length.
     */
    public static boolean sendString(String s) {
        byte[] frame = DebugUtil.stringToGbkBytes(s);
        byte[] buffer = new byte[frame.length + 16];

        buffer[0] = (byte)0x80;
        buffer[1] = 3;//Package Len
        buffer[2] = (byte)0x85;//Package tag
        buffer[3] = (byte)frame.length;
        System.arraycopy(frame,0,buffer,4, frame.length);

        int len = 4 + frame.length;
        buffer[1] = (byte)(len - 2);

        byte[] ret = sendCommand(buffer,len);
        if (ret == null)
            return false;
        else {
            return true;
        }
    }

    /**
     * Sends the 5-byte body 0x80, id, 6, 1, option through sendCommand; success only depends on
     * sendCommand returning a reply.
     */
    public static boolean setOption(byte id,byte option){
        byte[] buffer = new byte[16];
        buffer[0] = (byte)0x80;
        buffer[1] = id;
        buffer[2] = 6;//Package tag
        buffer[3] = 1;//Package Len
        buffer[4] = option;

        byte[] ret = sendCommand(buffer,5);
        if (ret == null)
            return false;
        else {
            return true;
        }
    }

    /**
     * Layout depends on paramId: 0x82 carries one value byte, 0x83 carries secondData with its
     * length, and any other id sends just the 3-byte header. secondData is read only for 0x83 and
     * must fit the 32-byte buffer (at most 28 bytes). The request goes out with command ID 4 and
     * no response bit, and it fails when reply byte 9 equals 1.
     */
    public static boolean sendParamData(byte paramId,byte paramValue,byte[] secondData){
        byte[] buffer = new byte[32];
        buffer[0] = (byte)0x80;
        buffer[1] = 3;//Package Len(后面填充)
        buffer[2] = paramId;//包标识
        int len;
        if (paramId == (byte)0x82) {  // 1个字节的表示
            buffer[3] = 0x01;
            buffer[4] = paramValue;
            len = 5;
        }else if (paramId == (byte)0x83){  // N个字节表示
            buffer[3] = (byte)secondData.length;
            System.arraycopy(secondData,0,buffer,4,secondData.length);
            len = 4 + secondData.length;
        }else { // 0个字节的表示
            len = 3;
        }
        buffer[1] = (byte)(len - 2);

        byte[] ret = DeviceProtocol.sendRequest((byte)0x04,false,buffer,len);
        if (ret == null)
            return false;
        else {
            return ret[9] != 1;
        }
    }

    /**
     * Maps mode 0, 1 and 2 to command IDs 1, 8 and 2; any other mode returns null without sending.
     * The reply data is returned as hex text, using the length at bytes 3..4 and starting at
     * offset 5.
     */
    public static String queryValue(byte mode,boolean flag,byte[] data){
        byte[] buf = data;
        byte[] ret;
        int dataLen;

        if (mode == (byte)0x00)
            dataLen = 1;
        else if (mode == (byte)0x01)
            dataLen = 8;
        else if (mode == (byte)0x02)
            dataLen = 2;
        else
            return null;

        ret = sendRequest((byte)dataLen,flag,buf,buf.length);
        if (ret == null)
            return null;
        int len = (ret[3] & 0xff | ((ret[4] << 8) & 0xff00));
        if (len == 0)
            return null;
        else
            return DebugUtil.bytesToHex(ret,5,len);
    }

    /**
     * Sends a tag-0x81 block carrying the three bytes pktId, rfChannel and pktChannel. Byte 1 is
     * 5, the 7-byte total minus 2. The request uses command ID 3, and reply byte 9 equal to 1
     * means failure.
     */
    public static boolean sendConfig(byte pktId,byte rfChannel,byte pktChannel){
        byte[] buf = new byte[32];
        buf[0] = (byte)0x80;
        buf[1] = 3;//Package Len
        buf[2] = (byte)0x81;//Package tag
        buf[3] = 3;//data length
        buf[4] = pktId;
        buf[5] = rfChannel;
        buf[6] = pktChannel;
        buf[1] = (byte)5;
        byte[] ret = sendRequest((byte)0x03,false,buf,7);
        if (ret == null)
            return false;
        else {
            return ret[9] != 1;
        }
    }

    /**
     * Maps paramType 0 to 1 and 1 to 3, with any other value giving 2. The result is placed at
     * byte 7 of a fixed 8-byte 0x80 body, and the raw sendCommand reply, or null, is returned.
     */
    public static byte[] queryKeyData(byte paramType){
        int dataMode;

        if (paramType == 0)
            dataMode = 1;
        else if (paramType == 1)
            dataMode = 3;
        else
            dataMode = 2;
        byte[] comm = new byte[16];
        comm[0] = (byte)0x80;
        comm[1] = 6;
        comm[2] = 1;
        comm[3] = 1;
        comm[4] = 6;//标签
        comm[5] = 3;//第一项的长度3
        comm[6] = 1;//第一项 ID
        comm[7] = (byte)dataMode;

        byte[] ret = sendCommand(comm,8);
        if (ret == null)
            return null;
        else
            return ret;
    }

    /**
     * Same layout rules as sendParamData, but with a 128-byte buffer (secondData up to 124 bytes)
     * and command ID 3 instead of 4.
     */
    public static boolean sendSetOption(byte optionId,byte optionSwitch,byte[] secondData){
        byte[] buffer = new byte[128];
        buffer[0] = (byte)0x80;
        buffer[1] = 3;//Package Len(后面填充)
        buffer[2] = optionId;//包标识
        int len;
        if (optionId == (byte)0x82) {  // 1个字节的表示
            buffer[3] = 0x01;
            buffer[4] = optionSwitch;
            len = 5;
        }else if (optionId == (byte)0x83){  // N个字节表示
            buffer[3] = (byte)secondData.length;
            System.arraycopy(secondData,0,buffer,4,secondData.length);
            len = 4 + secondData.length;
        }else { // 0个字节的表示
            len = 3;
        }
        buffer[1] = (byte)(len - 2);

        byte[] ret = sendRequest((byte)0x03,false,buffer,len);
        if (ret == null)
            return false;
        else {
            return ret[9] != 1;
        }
    }

    /**
     * Accepts only a single-frame message (SN byte exactly 0x80) whose first payload byte is 0xB4;
     * otherwise it returns 0. The result is frameData[4] + 1, for example 0x10 gives 17.
     */
    public static int parseFrameLength(byte[] frameData){
        int frameLen = 0;

        if (frameData[0] != (byte)0x33) {
            return 0;
        }
        if (frameData[1] != (byte)0x80) {
            return 0;
        }
        if (frameData[3] != (byte)0xB4) {
            return 0;
        }

        frameLen = (int)frameData[4] + 1;
        return frameLen;
    }

    /**
     * Sends a tag-0x81 block of modeId and one value byte, where modeValue is sent only when
     * modeId is 2 and 0 otherwise. Byte 1 is 4, the 6-byte total minus 2. The request uses command
     * ID 4, and reply byte 9 equal to 1 means failure.
     */
    public static boolean setMode(byte modeId,byte modeValue){
        byte[] buffer = new byte[32];
        buffer[0] = (byte)0x80;
        buffer[1] = 3;//Package Len(后面填充)
        buffer[2] = (byte)0x81;//包标识
        buffer[3] = 2;//data length
        buffer[4] = modeId;

        if (modeId == 2){
            buffer[5] = modeValue;
        }else {
            buffer[5] = 0;
        }
        buffer[1] = (byte)4;
        byte[] ret = sendRequest((byte)0x04,false,buffer, 6);
        if (ret == null)
            return false;
        else {
            return ret[9] != 1;
        }
    }

    /**
     * Uses the same flag-to-command mapping as queryValue, where flag 2 keeps the default of 2 and
     * any other unknown flag returns null. It returns the raw sendRequest reply buffer instead of
     * hex text.
     */
    public static byte[] requestData(byte dataFlag,boolean needResponse,byte[] data){
        int len = 2;

        if (dataFlag == 0)
            len = 1;
        else if (dataFlag == 1)
            len = 8;
        else if (dataFlag != 2) {
            return null;
        }
        byte[] recvData = DeviceProtocol.sendRequest((byte)len,needResponse,data,data.length);
        if (recvData == null)
            return null;
        else{
            return recvData;
        }
    }

}
