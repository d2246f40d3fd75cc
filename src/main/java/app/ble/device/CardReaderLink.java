/*
 * Implements the request/response link to a Bluetooth card reader over a shared static receive
 * buffer. Each high-level command builds its own header and goes through sendCommand, which guards
 * the link with the _isBusy flag, and then doCommand. doCommand splits the request into 0x42
 * frames with sendData, sends them through BleWriter, and rebuilds the reply in
 * receiveFrame/receiveFrames from bytes that writeBytes pushed into _inputBuffer. A request is
 * resent once on timeout. Callers then check a reply header byte and a zero status byte;
 * transceive, sendFrame and their wrappers add a second header layer on top. Failures show up both
 * as return values and as BleApi.result codes.
 */
package app.ble.device;

import android.util.Log;

/**
 *  蓝牙读卡器底层链路（帧封装/校验/读卡命令）
 */
public class CardReaderLink {
    /**
     * Size of every send and receive buffer. It also caps the request length in doCommand and the
     * total reassembled reply length in receiveFrames.
     */
    public static int _frameSize = 1200;//发送接收缓冲区的长度
    /**
     * Size of the one-frame scratch buffer in receiveFrames. With 4 bytes of frame overhead, an
     * incoming frame can carry at most 96 data bytes.
     */
    public static int receiveSize = 100;

    /**
     * Maximum data bytes per outgoing frame; sendData splits a 200-byte request into 96 + 96 + 8.
     */
    public static int _dataSize = 96;//单帧数据长度
    /**
     * Timeout for the first frame of a reply; receiveFrames switches to 1500 ms between later
     * frames. setTimeout changes it for all later calls.
     */
    public static int _timeLimite = 5000;//接收超时(ms)
    /**
     * Filled by writeBytes and drained by receiveFrames. sendData resets it before every request
     * so leftover bytes are not read as the new reply.
     */
    public static RingBuffer _inputBuffer = new RingBuffer();
    public static int _sn = 0;
    /**
     * Set to -1 at the start of each receive and to the second byte of the reassembled reply on
     * success; doCommand reports it together with the result code.
     */
    public static byte _lastReceiveSN = 0;
    /**
     * First byte of every transceive request; the reply to it must start with 0xb5.
     */
    private static final byte COMM_CLA = (byte) 0xa5;
    /**
     * Lets only one request run at a time: sendCommand waits while it is set and clears it after
     * doCommand returns, and clearBusy resets it from outside.
     */
    public static boolean _isBusy = false;

    /**
     * 清除忙标记
     */
    public static void clearBusy() {
        _isBusy = false;
    }

    /**
     * 写入数据到接收缓冲区
     */
    public static void writeBytes(byte[] writes, int timeout, int aimSize) {
        _inputBuffer.write(writes, timeout, aimSize);
    }

    /**
     * 发送指令，并返回响应数据
     */
    public static byte[] transceive(byte[] cmd, int len) {
        // Request layout is 0xa5, length low byte, length high byte, then len command bytes; for
        // example, len 4 sends 7 bytes starting a5 04 00.
        byte[] send_buf = new byte[_frameSize];
        byte[] receive_buf = new byte[_frameSize];
        send_buf[0] = COMM_CLA;
        send_buf[1] = (byte) (0xff & len);
        send_buf[2] = (byte) (len >> 8 & 0xff);
        System.arraycopy(cmd, 0, send_buf, 3, len);
        int receiveLen = sendCommand(send_buf, 3 + len, receive_buf);
        if (receiveLen > 0) {
            String receiveLog = (DebugUtil.bytesToHex(receive_buf, 0, _frameSize));
            // A reply counts only if it starts with 0xb5 and has status 0x00. The whole 1200-byte
            // buffer is returned, not trimmed to the received length, so callers read fields at
            // fixed offsets.
            if (receive_buf[0] != (byte) 0xb5) {
                return null;
            }
            if (receive_buf[1] != (byte) 0x00) {
                return null;
            }
            return receive_buf;
        }
        return null;
    }

    /**
     * 读取终端状态，无响应时返回0
     */
    public static byte getTerminalStatus() {
        // The four query methods use the same 4-byte body 0x80, 0x02, selector, 0x00; only the
        // selector differs (1 ID, 2 version, 3 status, 4 serial).
        byte[] command = new byte[5];
        command[0] = (byte) 0x80;
        command[1] = (byte) 2;
        command[2] = (byte) (0x03);
        command[3] = (byte) 0;
        // transceive the command
        byte[] receive_buf = transceive(command, 4);
        // Zero is also the no-reply value, so a status whose low 7 bits are 0 cannot be told apart
        // from a failure.
        if (receive_buf == null) {
            return 0;
        }
        // Bit 7 is masked off, so the result is always in the range 0..127.
        byte value = (byte) (receive_buf[8] & 0x7F);
        return value;
    }

    /**
     * 获取设备编号
     */
    public static String getDeviceId() {
        int offset = 8;
        byte[] command = new byte[5];
        command[0] = (byte) 0x80;
        command[1] = (byte) 2;
        command[2] = (byte) (0x01);
        command[3] = (byte) 0;
        // transceive the command
        byte[] receive_buf = transceive(command, 4);
        if (receive_buf == null) {
            return null;
        }
        // Reads 16 bytes from offset 8 of the reply and decodes them as GBK.
        return DebugUtil.bytesToGbkString(receive_buf, offset, 16);
    }

    /**
     * 清空接收缓冲区
     */
    public static void resetTransport() {
        _inputBuffer.reset();
    }

    /**
     * 读取版本信息
     */
    public static String getHardwareVersion() {
        int offset = 8;
        byte[] command = new byte[5];
        command[0] = (byte) 0x80;
        command[1] = (byte) 2;
        command[2] = (byte) (0x02);
        command[3] = (byte) 0;
        // transceive the command
        byte[] receive_buf = transceive(command, 4);
        if (receive_buf == null) {
            return null;
        }
        return DebugUtil.bytesToGbkString(receive_buf, offset, 16);
    }

    public static String getDeviceSerial() {
        int offset = 8;
        byte[] command = new byte[5];
        command[0] = (byte) 0x80;
        command[1] = (byte) 2;
        command[2] = (byte) (0x04);
        command[3] = (byte) 0;
        // transceive the command
        byte[] receive_buf = transceive(command, 4);
        if (receive_buf == null) {
            return null;
        }
        // Unlike the ID and version, the serial is returned as hex of the 8 bytes at offset 8.
        return DebugUtil.bytesToHex(receive_buf, offset, 8);
    }

    /**
     * 读取卡信息并返回其中的卡编号字段
     */
    public static String getCardUid() {
        byte[] respond = readCardInfo();
        int gvAdd = 32;
        if (respond == null) {
            return null;
        }
        // Decodes the 11 bytes at offset 32 of the readCardInfo reply as GBK.
        return DebugUtil.bytesToGbkString(respond, gvAdd, 11);
    }

    /**
     * 接收缓冲区中可读的字节数
     */
    public static int available() {
        return _inputBuffer.available();
    }

    /**
     * 设置接收超时(ms)，超出1000~10000范围时使用2000
     */
    public static void setTimeout(int[] milliseconds) {
        // Only the first array element is read; for example, 500 or 20000 become 2000, while 3000
        // is kept. An empty array throws.
        if (milliseconds[0] < 1000 || milliseconds[0] > 10000)
            _timeLimite = 2000;
        else
            _timeLimite = milliseconds[0];
    }

    /**
     * //Receive a packet, when complete move to reception buffer
     */
    public static int receiveFrame(byte[] rcvBuff) {
        //Mark when we started
        long startTime = System.currentTimeMillis();
        int timeLimit = _timeLimite;
        byte sn = (byte) _sn;

        //Loop until we receive a complete package or we time out
        do {
            // receiveFrames already loops until its own timeout and then returns CARD_RSP_NOK. So
            // this outer loop repeats only after framing errors such as -3 (bad length, lost
            // frame) while time remains.
            int gvFramePro = receiveFrames(sn, rcvBuff);
            if (gvFramePro > 0) {
                return gvFramePro;
            } else if (gvFramePro == CARD_RSP_NOK) {
                //自己重发，需要上位机在上一级处理
                return CARD_RSP_NOK;
            }

            //Have we timed out?
        } while ((System.currentTimeMillis() - startTime) <= timeLimit);
        //没有收到数据
        BleApi.result.setResult(65538, 0);// 超时
        return CARD_RSP_NOK;
    }//end of receive

    public static int readBytes(byte[] buffer, int offset, int len) {
        return _inputBuffer.read(buffer, offset, len);
    }

    public static byte xorChecksum(byte[] data, int nLen) {
        byte xorSum = 0x00;
        // Starts at index 1 to skip the 0x42 start byte; for example, bytes 42 80 01 05 give
        // 0x80^0x01^0x05 = 0x84.
        for (int i = 1; i < nLen; i++) {
            xorSum ^= data[i];
        }
        return xorSum;
    }

    /**
     * 忙时每100ms重试一次，多次仍忙则放弃
     */
    public static int sendCommand(byte[] pReqBytes, int wReqLen, byte[] pRspBytes) {
        int receiveLen;
        int strike_time = 0;

        while (_isBusy) {
            // strike_time is tested before it is incremented, so the method waits six times 100 ms
            // and gives up on the seventh check with -10.
            if (strike_time++ > 5) {
                //读卡忙
                BleApi.result.setResult(65551, 0);
                DebugUtil.writeBleLog("doCommand:busy, wait 500ms");
                return -10;
            }
            DebugUtil.sleepMillis(100);
        }
        // Cleared right after doCommand so the next caller can go ahead; while it is set, other
        // sendCommand callers wait in the loop above.
        _isBusy = true;
        receiveLen = doCommand(pReqBytes, wReqLen, pRspBytes);
        _isBusy = false;
        return receiveLen;
    }

    public static int doCommand(byte[] pReqBytes, int wReqLen, byte[] pRspBytes) {
        int receiveLen = 0;
        // The request must fit inside its array and be shorter than 1200 bytes.
        if ((pReqBytes.length < wReqLen) || wReqLen >= _frameSize) {
            //分组长度超过系统支持范围，请重新设置
            BleApi.result.setResult(65540, 0);
            return -1;
        }
        byte[] sendFrame = new byte[_frameSize];
        // At most two attempts are made. Only CARD_RSP_NOK (no complete reply in time) triggers a
        // resend; a positive length or any other error ends the loop.
        for (int i = 0; i < 2; i++) {
            if (sendData(pReqBytes, wReqLen) == false) {
                return -1;
            }
            receiveLen = receiveFrame(sendFrame);
            if (receiveLen == CARD_RSP_NOK) {
                DebugUtil.writeBleLog("resend command");
            } else {
                break;
            }
        }
        //没有数据返回
        if (receiveLen <= 0) {
            return receiveLen;
        }
        //拷贝数据到输出参数
        if (pRspBytes.length < receiveLen) {
            //读取数据的长度和应用存放数据的长度不一致，请提高读取长度
            BleApi.result.setResult(65540, 0);
            return -1;
        }
        // Only receiveLen reassembled bytes are copied; the rest of pRspBytes is left as it was.
        System.arraycopy(sendFrame, 0, pRspBytes, 0, receiveLen);
        BleApi.result.setResult(65544, _lastReceiveSN & 0xff);
        return receiveLen;
    }

    public static boolean checkDevice() {
        byte[] command = new byte[1];
        byte[] receive_buf = new byte[_frameSize];
        // One-byte probe; the device counts as present only when the reply starts with 0xBD 0x00.
        command[0] = (byte) 0xad;
        int receiveLen = sendCommand(command, 1, receive_buf);
        if (receiveLen <= 0) {
            return false;
        }
        if (receive_buf[0] != (byte) 0xBD) {
            return false;
        }

        if (receive_buf[1] != (byte) 0x00) {
            return false;
        }
        return true;
    }

    public static int sendUpdateBlock(byte[] pBlock1, byte[] pBlock2, int wBlock2Len, byte[] pErrDesc) {
        int wLen = 2;
        byte[] command = new byte[_frameSize];
        byte[] receive_buf = new byte[_frameSize];
        int tlv_len = 3;

        // Block request layout is 0xa1, the two block-number bytes, the block data, then the data
        // length as two little-endian bytes.
        command[0] = (byte) 0xa1;
        command[1] = (byte) pBlock1[0];
        command[2] = (byte) pBlock1[1];
        // When both block bytes are -1 (0xFF), wLen keeps its initial 2 and pBlock2 is not read.
        if (pBlock1[0] == -1 && pBlock1[1] == -1) {
            //块号为0xFFFF表示结束包
            Log.i("CardReader", "Send ending block !");
        } else {
            Log.i("CardReader", "Send block:" + (pBlock1));
            int nLen = pBlock2.length;
            System.arraycopy(pBlock2, 0, command, 3, nLen);
            command[tlv_len + nLen] = (byte) (0xff & wBlock2Len);
            command[tlv_len + nLen + 1] = (byte) (wBlock2Len >> 8 & 0xff);
            //发送长度固定按512字节数据块计算
            wLen = tlv_len + 512 + 2;
        }
        int receiveLen = sendCommand(command, wLen, receive_buf);
        if (receiveLen <= 0) {
            return -1;
        }
        // Return codes: -1 no reply, -2 wrong reply header, -3 nonzero status. For -3, the three
        // bytes after the header are copied to pErrDesc.
        if (receive_buf[0] != (byte) 0xb1) {
            return -2;
        }
        if (receive_buf[1] != (byte) 0x00) {
            System.arraycopy(receive_buf, 1, pErrDesc, 0, 3);
            return -3;
        }
        return 0;
    }

    public static byte[] sendFrame(byte cmd, boolean remove_respond_ch, byte[] data, int dataLen) {
        int wLen = 4 + dataLen;
        byte[] command = new byte[_frameSize];
        byte[] receive_buf = new byte[_frameSize];

        // Layout is 0xa2, sub-type in the low nibble, data length little-endian, then the data.
        // For example, cmd 3 gives 0x83 with remove_respond_ch and 0x03 without it.
        command[0] = (byte) 0xa2;
        if (remove_respond_ch) {
            command[1] = (byte) (cmd & (byte) 0x0f | (byte) 0x80);
        } else {
            command[1] = (byte) (cmd & (byte) 0x0f);
        }
        command[2] = (byte) (0xff & dataLen);
        command[3] = (byte) (dataLen >> 8 & 0xff);
        System.arraycopy(data, 0, command, 4, dataLen);
        int receiveLen = sendCommand(command, wLen, receive_buf);
        if (receiveLen <= 0) {
            return null;
        }
        if (receive_buf[0] != (byte) 0xB2) {
            return null;
        }
        if (receive_buf[1] != (byte) 0x00) {
            return null;
        }
        // The reply data length is read little-endian from bytes 3 and 4, and the data starts at
        // index 5. A zero length counts as no reply.
        receiveLen = (receive_buf[3] & 0xff | receive_buf[4] << 8 & 0xff00);
        if (receiveLen == 0) {
            return null;
        }
        return receive_buf;
    }


    public static boolean sendDataPacket(byte send_flag, byte[] pData) {
        int dataLen = pData.length;
        int wLen = 4 + dataLen;
        byte[] command = new byte[_frameSize];
        byte[] receive_buf = new byte[_frameSize];

        // Packet layout is 0xa3, flag byte, little-endian length, data; success needs a reply
        // starting with 0xB3 0x00.
        command[0] = (byte) 0xa3;
        command[1] = send_flag;
        command[2] = (byte) (0xff & dataLen);
        command[3] = (byte) (dataLen >> 8 & 0xff);
        System.arraycopy(pData, 0, command, 4, pData.length);
        int receiveLen = sendCommand(command, wLen, receive_buf);
        if (receiveLen <= 0) {
            return false;
        }
        if (receive_buf[0] != (byte) 0xB3) {
            return false;
        }
        if (receive_buf[1] != (byte) 0x00) {
            return false;
        }
        return true;
    }

    /**
     * 设置默认的插槽编号
     */
    public static boolean setSlot(byte ucSlot) {
        byte[] command = new byte[2];
        byte[] receive_buf = new byte[_frameSize];
        // Sends 0xAC with the slot number; success needs a reply starting with 0xBC 0x00.
        command[0] = (byte) 0xAC;
        command[1] = ucSlot;
        int receiveLen = sendCommand(command, 2, receive_buf);
        if (receiveLen <= 0) {
            return false;
        }
        if (receive_buf[0] != (byte) 0xBC) {
            return false;
        }
        if (receive_buf[1] != (byte) 0x00) {
            return false;
        }
        return true;
    }

    /**
     * 分帧发送数据，每帧：0x42 + 帧序号 + 长度 + 数据 + 异或校验
     */
    public static boolean sendData(byte[] sendData, int wReqLen) {
        // Drops any bytes left in the receive buffer so that the next reply parsed belongs to this
        // request.
        resetTransport();
        if (wReqLen == 0 || wReqLen > _frameSize) {
            BleApi.result.setResult(65540, 0);
            return false;
        }
        // The frame count is rounded up: 200 bytes give 200/96 = 2 remainder 8, so 3 frames.
        int msgFrameNum = wReqLen / _dataSize;
        if (wReqLen % _dataSize != 0)
            msgFrameNum++;
        int resultLen1 = wReqLen;
        int currentNum = 1;
        int pos = 0;
        do {
            int frame_len = _dataSize;
            if (resultLen1 <= _dataSize) {
                //取剩余的字节数目
                frame_len = resultLen1;
            }
            byte[] oneFrame = new byte[frame_len + 4];
            oneFrame[0] = 0x42;
            //首帧置BIT7，低7位为剩余帧数
            if (currentNum == 1) {
                // The second byte counts down the frames still to follow, so the last frame always
                // carries 0, which receiveFrames uses as its end marker. For 3 frames the bytes
                // are 0x82, 0x01, 0x00; at most 13 frames fit in 1200 bytes, well within 7 bits.
                oneFrame[1] = (byte) (0x80 | (msgFrameNum - currentNum) & 0x7f);
            } else {
                oneFrame[1] = (byte) ((msgFrameNum - currentNum) & 0x7f);
            }
            // The frame length fits in one byte because a frame holds at most 96 data bytes.
            oneFrame[2] = (byte) (frame_len & 0xffff);
            System.arraycopy(sendData, pos, oneFrame, 3, frame_len);
            pos += frame_len;
            resultLen1 -= frame_len;
            // The checksum covers the sequence, length and data bytes and goes in the last byte,
            // so each frame is frame_len + 4 bytes long.
            oneFrame[frame_len + 3] = xorChecksum(oneFrame, frame_len + 3);
            DebugUtil.writeBleLog("send frame:" + (DebugUtil.bytesToHex(oneFrame, 0, oneFrame.length)));
            BleWriter.sendPayload(oneFrame);
            // If more frames remain but BleWriter reports a pending response, the loop stops here
            // and returns true without sending the rest.
            if (resultLen1 > 0) {
                if(BleWriter.isResponsePending()){
                    return true;
                }
            }
            currentNum++;
        } while (resultLen1 > 0);
        return true;
    }

    public static boolean setDisplayText(String disStr) {
        // Layout is 0x80, body length, 0x85, text length, GBK text. The body length is the text
        // length + 2: for example, 5 text bytes give 7 and a transceive length of 9. The text
        // length is stored in a single byte.
        byte[] tempBuf = DebugUtil.stringToGbkBytes(disStr);
        int len = 16 + tempBuf.length;
        byte[] command = new byte[len];
        command[0] = (byte) (0x80 & 0xFF);
        command[1] = (byte) 0x03;
        command[2] = (byte) 0x85;
        command[3] = (byte) tempBuf.length;
        System.arraycopy(tempBuf, 0, command, 4, tempBuf.length);
        len = (0x4 + tempBuf.length);//数据长度
        command[1] = (byte) (len - 2);

        byte[] Recv = transceive(command, len);//读卡器收发
        if (Recv == null) {
            return false;
        }
        return true;
    }

    public static boolean sendThreeBytes(byte NAD, byte rResult, byte strong_password) {
        int len = 32;
        byte[] command = new byte[len];
        // The body is 0x80, 0x05, 0x81, 0x03 plus the three argument bytes, 7 bytes in all, sent
        // with sendFrame sub-type 3.
        command[0] = (byte) 0x80;
        command[1] = (byte) 0x03;
        command[2] = (byte) 0x81;
        command[3] = (byte) 0x03;
        command[4] = NAD;
        command[5] = rResult;
        command[6] = strong_password;
        len = (0x5 + 0x2);//数据长度
        command[1] = (byte) (len - 2);
        byte[] Recv = sendFrame((byte) 3, false, command, 7);
        if (Recv == null) {
            return false;
        }
        // Recv[9] is the fifth data byte of the reply, since data starts at index 5; any value
        // other than 0x01 counts as success.
        if (Recv[9] != (byte) 0x01) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean sendTagged(byte mTag, byte Normal_status, byte[] Byte_Array) {
        int len = 128;
        byte[] command = new byte[len];
        command[0] = (byte) 0x80;
        command[1] = (byte) 0x03;
        command[2] = mTag;
        // Tag 0x82 carries one status byte, tag 0x83 a length-prefixed array, and any other tag no
        // value. The second byte becomes len - 2, for example 1 for a bare tag. Byte_Array can
        // hold at most 124 bytes in the 128-byte buffer.
        if (mTag == (byte) 0x82) {
            command[3] = 0x01;
            command[4] = Normal_status;
            len = (0x5);//数据长度
        } else if (mTag == (byte) 0x83) {
            command[3] = (byte) Byte_Array.length;
            System.arraycopy(Byte_Array, 0, command, 4, Byte_Array.length);
            len = (0x4 + Byte_Array.length);
        } else {
            len = 3;
        }
        command[1] = (byte) (len - 2);
        byte[] Recv = sendFrame((byte) 3, false, command, len);
        if (Recv == null) {
            return false;
        }
        if (Recv[9] != (byte) 0x01) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * app_id为0x02时附带server_info
     */
    public static boolean setParam(byte app_id, byte server_info) {
        int len = 32;
        byte[] command = new byte[len];
        command[0] = (byte) 0x80;
        command[1] = (byte) 0x03;
        command[2] = (byte) 0x81;
        command[3] = (byte) 0x02;
        command[4] = app_id;
        // app_id 0x02 sends server_info in the last byte and other ids send 0; the 6-byte body
        // goes out with sendFrame sub-type 4.
        if (app_id == 0x02)
            command[5] = server_info;
        else
            command[5] = (byte) 0;

        len = (0x5 + 1);//数据长度
        command[1] = (byte) (len - 2);
        byte[] Recv = sendFrame((byte) 4, false, command, len);
        if (Recv == null) {
            return false;
        }
        if (Recv[9] != (byte) 0x01) {
            return true;
        } else {
            return false;
        }

    }

    public static byte[] sendFrameByType(byte mType, boolean remove_respond_ch, byte[] data) {
        byte sub_type = 2;
        // mType 0, 1 and 2 map to sub-types 1, 8 and 2; any other value returns null without
        // sending anything.
        if (mType == 0) {
            sub_type = 1;
        } else if (mType == 1) {
            sub_type = 8;
        } else if (mType == 2) {
            sub_type = 2;
        } else {
            return null;
        }
        byte[] Recv = sendFrame(sub_type, remove_respond_ch, data, data.length);
        if (Recv == null) {
            return null;
        }
        return Recv;
    }


    public static int receiveFrames(byte sn, byte[] rcvBuff) {
        // Scratch buffer for one frame: start byte, sequence, length, data and checksum.
        byte[] temp = new byte[receiveSize];
        int packageNo = 0;
        boolean SNAbsent = false;
        int timeLimit = _timeLimite;
        //Mark when we started
        long startTime = System.currentTimeMillis();
        _lastReceiveSN = -1;
        int flag = 0;
        int preSn = 0;
        //Loop until we receive the last frame or we time out
        do {
            //Only process if there is info in the buffer
            if (readBytes(temp, 0, 1) > 0) {
                //Check STX
                if (temp[0] == 0x42) {
                    //等待帧头剩余部分
                    while (true) {
                        if (available() >= 3) break;
                        DebugUtil.sleepMillis(30);
                        if ((System.currentTimeMillis() - startTime) > timeLimit) {
                            //读取蓝牙数据超时，请检查连接情况
                            DebugUtil.writeBleLog("R:Timeout2");
                            BleApi.result.setResult(65538, 0);
                            return CARD_RSP_NOK;
                        }
                    }
                    // These three bytes are the sequence, the length, and the first data byte (or
                    // the checksum when the length is 0). The next read fetches the rest, so each
                    // frame consumes pduLen + 4 bytes.
                    if (readBytes(temp, 1, 3) != 3) {
                        DebugUtil.writeBleLog("R:LenErr1");
                        BleApi.result.setResult(65548, 0);
                        return -3;
                    }
                    int pduLen = temp[2] & 0xff;
                    // With a 100-byte scratch buffer, frames carrying more than 96 data bytes are
                    // rejected with -3.
                    if (pduLen + 4 > temp.length) {
                        DebugUtil.writeBleLog("R:LenErr2");
                        BleApi.result.setResult(65548, 0);
                        return -3;
                    }
                    //等待剩余数据及校验字
                    while (true) {
                        if (available() >= pduLen) break;
                        DebugUtil.sleepMillis(30);
                        if ((System.currentTimeMillis() - startTime) > timeLimit) {
                            DebugUtil.writeBleLog("R:Timeout3");
                            BleApi.result.setResult(65538, 0);
                            return CARD_RSP_NOK;
                        }
                    }
                    if (readBytes(temp, 4, pduLen) != pduLen) {
                        DebugUtil.writeBleLog("R:LenErr2");
                        BleApi.result.setResult(65548, 0);
                        return -3;
                    }
                    //checkSumIndex 位置是校验字，校验失败只记录不丢弃
                    int checkSumIndex = (pduLen + 3);
                    // The stored checksum sits at index pduLen + 3, so the XOR covers the
                    // sequence, length and data bytes.
                    byte xor_byte = xorChecksum(temp, checkSumIndex);
                    if (temp[checkSumIndex] != xor_byte) {
                        BleApi.result.setResult(65549, 0);
                        DebugUtil.writeBleLog("receive checksum err:(" + xor_byte + "," + temp[checkSumIndex] + ")");
                    }
                    //首帧带BIT7标记
                    int curSn = (0x7f & temp[1]);
                    // A first frame restarts reassembly, dropping any partial data, and sets
                    // SNAbsent, which the end check requires.
                    if ((temp[1] & 0x80) == 0x80) {
                        flag = 0;
                        packageNo = 0;
                        SNAbsent = true;
                        preSn = curSn;
                    } else {
                        //判断一下包序号是否是连续的：1重复包，2丢包
                        if (preSn != 0) {
                            // Sequence numbers count down. After 2, a 2 is a duplicate and is not
                            // copied, a 1 is in order, and a 0 is a gap that ends with -3. When
                            // the previous number was 0, flag keeps its last value.
                            if (preSn == curSn) {
                                flag = 1;
                            } else if (preSn == (curSn + 1)) {
                                flag = 0;
                            } else {
                                flag = 2;
                            }
                        }
                        preSn = curSn;
                    }
                    if (flag == 0) {
                        // packageNo is the running total of data bytes, and each frame's data is
                        // appended right after the previous frame's; for example, 96 then 4 bytes
                        // give 100.
                        packageNo += pduLen;
                        if (packageNo > _frameSize) {
                            //数据超过终端支持的长度
                            DebugUtil.writeBleLog("R:LenErr3");
                            BleApi.result.setResult(65548, 0);
                            return -3;
                        }
                        //复制包载荷到输入缓冲区
                        System.arraycopy(temp, 3, rcvBuff, packageNo - pduLen, pduLen);
                    } else if (flag == 2) {
                        DebugUtil.writeBleLog("lost packet!");
                        BleApi.result.setResult(65548, 0);
                        return -3;
                    }
                    DebugUtil.sleepMillis(30);
                    // Once a frame has arrived, the next frame must come within 1500 ms, whatever
                    // _timeLimite is.
                    timeLimit = 1500;
                    //重置计时周期
                    startTime = System.currentTimeMillis();
                    //Package is finished when sn = 0
                    if (curSn == 0) {
                        //第0数据表示最后一包
                        if (SNAbsent == false) {
                            // A final frame that arrives without a first frame before it is
                            // rejected.
                            System.out.println("receive Package SN err");
                            BleApi.result.setResult(65548, 0);
                            return -3;
                        } else {
                            // Returns the total reassembled length, for example 100 for frames of
                            // 96 and 4 bytes.
                            _lastReceiveSN = rcvBuff[1];
                            return packageNo;//If received proper package then return with length of data received
                        }
                    }
                }
            } else {
                // Nothing is buffered yet, so the loop polls every 100 ms until the limit.
                DebugUtil.sleepMillis(100);
            }
            //Have we timed out?
        } while ((System.currentTimeMillis() - startTime) <= timeLimit);
        DebugUtil.writeBleLog("R:Timeout1");
        //读取蓝牙数据超时，请检查连接情况
        BleApi.result.setResult(65538, 0);
        return CARD_RSP_NOK;
    }

    /**
     * 校验响应头(0x33 0x80 .. 0xB4)，返回数据长度，不匹配时返回0
     */
    public static int getResponseLength(byte[] response) {
        if (response[0] != 0x33) {
            return 0;
        }
        if ((response[1] & 0xff) != 0x80) {
            return 0;
        }
        if ((response[3] & 0xff) != 0xB4) {
            return 0;
        }
        // The byte at index 4 is read as a signed byte and one is added; for example, 0x10 gives
        // 17.
        return response[4] + 1;
    }

    public static byte[] readCardInfo() {
        byte[] command = new byte[1];
        byte[] receive_buf = new byte[_frameSize];
        // Card-read request; callers such as getCardUid read the full reply buffer at fixed
        // offsets after the 0xB0 0x00 check.
        command[0] = (byte) 0xa0;
        int receiveLen = sendCommand(command, 1, receive_buf);
        if (receiveLen <= 0) {
            return null;
        }
        if (receive_buf[0] != (byte) 0xB0) {
            return null;
        }
        if (receive_buf[1] != (byte) 0x00) {
            return null;
        }
        return receive_buf;
    }

    public static boolean sendConfigTag(byte dataLen, byte value) {
        byte[] command = new byte[16];
        command[0] = (byte) 0x80;
        // dataLen is sent as given in the second byte. The request is 5 bytes, and any valid
        // transceive reply counts as success.
        command[1] = dataLen;
        command[2] = (byte) 0x06;
        command[3] = (byte) 0x01;
        command[4] = value;
        return transceive(command, 5) != null;
    }

    public static boolean sendParamTagged(byte mTag, byte normalStatus, byte[] byteArray) {
        // Uses the same tag layout as sendTagged but in a 32-byte buffer (at most 28 array bytes)
        // and with sub-type 4. An unknown tag sends only 0x80, 0x01, tag.
        byte[] command = new byte[32];
        command[0] = (byte) 0x80;
        int len = 3;
        command[1] = (byte) 0x03;
        command[2] = mTag;
        if (mTag == (byte) 0x82) {
            command[3] = 0x01;
            len = 5;
            command[4] = normalStatus;
        } else if (mTag == (byte) 0x83) {
            command[3] = (byte) byteArray.length;
            System.arraycopy(byteArray, 0, command, 4, byteArray.length);
            len = 4 + byteArray.length;
        }
        command[1] = (byte) (len - 2);
        byte[] Recv = sendFrame((byte) 4, false, command, len);
        if (Recv == null) {
            return false;
        }
        return Recv[9] != (byte) 0x01;
    }

    /**
     * 按类型发送数据帧，返回响应数据的十六进制字符串
     */
    public static String sendFrameByTypeHex(byte mType, boolean remove_respond_ch, byte[] data) {
        byte sub_type = 2;
        if (mType == 0) {
            sub_type = 1;
        } else if (mType == 1) {
            sub_type = 8;
        } else if (mType != 2) {
            return null;
        }
        byte[] Recv = sendFrame(sub_type, remove_respond_ch, data, data.length);
        if (Recv == null) {
            return null;
        }
        // Returns the reply data as hex: starting at index 5, with the length read little-endian
        // from bytes 3 and 4.
        int dataLen = Recv[3] & 0xff | Recv[4] << 8 & 0xff00;
        if (dataLen == 0) {
            return null;
        }
        return DebugUtil.bytesToHex(Recv, 5, dataLen);
    }

    /**
     * 模式0/1/其他分别下发1/3/2
     */
    public static byte[] sendModeCommand(byte mode) {
        // Sends the fixed 8-byte body with the mapped value in the last byte through transceive,
        // and returns its raw reply or null.
        int value = mode == 0 ? 1 : mode == 1 ? 3 : 2;
        byte[] command = new byte[16];
        command[0] = (byte) 0x80;
        command[1] = (byte) 0x06;
        command[2] = (byte) 0x01;
        command[3] = (byte) 0x01;
        command[4] = (byte) 0x06;
        command[5] = (byte) 0x03;
        command[6] = (byte) 0x01;
        command[7] = (byte) value;
        return transceive(command, 8);
    }

    /**
     * 没收到响应数据，超时
     */
    private static final int CARD_RSP_NOK = -2;

}
