/*
 * Drives an OBU over Bluetooth LE through an ObuBleTransport. openObu connects and answers the
 * device's authentication and init packets; after that, commonChannel sends one command frame and
 * waits for its reply. sendSubPackets splits each request into numbered sub-packets with an XOR
 * check byte, each wrapped by ObuPacket.DataPacketWriter. recvSubPackets reverses this, checking
 * and joining fragments until it reaches the one whose remaining-count is zero. Unsolicited frames
 * reach onOBUFrame only once openObu has registered this object as the transport's event callback.
 */
package obu.protocol;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import obu.ble.FrameEventSource;
import obu.ble.link.HexUtil;
import obu.ble.ObuException;
import obu.ble.ObuFrame;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.Queue;

public class ObuClient extends obu.ble.ObuChannel implements FrameEventSource.FrameCallback {
    public static final String TAG = "d";
    public static final int DELAY_BEFORE_CONNECT_BLE = 1000;
    public final boolean VDBG;
    public Context mContext = null;
    public ObuBleTransport mOBU = null;
    public long mTimeout = 5000;
    /**
     * Upper bound on data bytes per sub-packet, before the 5 framing bytes are added. The length
     * is stored in one byte, so values above 255 do not fit, and 0 would make sendSubPackets
     * divide by zero.
     */
    public int mMaxPayloadSize = 95;
    /**
     * 4-bit sequence number shared by all sub-packets of one request. sendSubPackets advances it
     * before each request, so the first request uses 2 and the value wraps from 15 to 0.
     */
    public byte mFrameSN = 1;

    public ObuClient(Context pContext) {
        this(pContext, false);
    }

    public ObuClient(Context pContext, boolean dbg) {
        this.VDBG = dbg;
        this.mContext = pContext;
        // The transport gets the same debug flag and the default 5000 ms timeout, and setTimeout
        // keeps it in step afterwards.
        mOBU = new ObuBleTransport(mContext, this.VDBG);
        mOBU.setTimeout(mTimeout);
    }

    public void setTimeout(long millsec) {
        mTimeout = millsec;
        mOBU.setTimeout(mTimeout);
    }

    @Override
    public void abortObu() {
        mOBU.abort();
    }

    /**
     * Closes only when the transport reports open, and drops any close failure; openObu's failure
     * path relies on this quiet form, while closeObu closes unconditionally and prints the error.
     */
    public void close() {
        if (mOBU.isOpen()) {
            try {
                mOBU.close();
            } catch (ObuException ex) {
            }
        }
    }

    @Override
    public int closeObu() {
        try {
            mOBU.close();
        } catch (ObuException ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    @Override
    public int commonChannel(byte cmdId, byte type, byte[] data, int nOffset, int nLength, ObuFrame.DataBuffer pDataBuffer) {
        // Codes returned here are positive and match getErrorMessage's table; 36 comes back before
        // anything is sent if the transport is closed.
        if (!mOBU.isOpen()) return 36;
        // Cleared first so a caller never sees a previous reply after a failure.
        pDataBuffer.mRawData = null;
        ObuFrame.CommandFrame frame = new ObuFrame.CommandFrame(cmdId);
        // A type of -1 keeps whatever data type CommandFrame starts with.
        if (-1 != type) frame.mDataType = type;
        if (null != data) {
            frame.mData = data;
            frame.mDataOffset = nOffset;
            frame.mDataLength = nLength;
        }
        byte[] pRaw = frame.toBytes();

        if (VDBG) Log.d(TAG, "APP-REQUEST: " + HexUtil.bytesToHex(pRaw));
        int status = sendSubPackets(pRaw);

        // A negative transport status is flipped so that callers always get a positive code.
        if (status < 0) return -status;

        byte[] response = recvSubPackets(mTimeout);
        // A missing, malformed or checksum-failing reply all end here. getErrorMessage folds the
        // sign, so -21 reads the same as 21.
        if (response == null) return -21;

        if (VDBG) Log.d(TAG, "APP-RESPONSE: " + HexUtil.bytesToHex(response));
        pDataBuffer.mRawData = response;
        // The raw reply stays in mRawData even when parsing fails with 18, and makeError turns a
        // nonzero device status into the returned code.
        if (!pDataBuffer.parseBytes(response)) return 18;
        if (pDataBuffer.mStatus != 0) {
            status = pDataBuffer.makeError();
            return status;
        }
        return 0;
    }

    /**
     * XOR of length bytes starting at offset. length must be at least 1, because the first byte is
     * read unconditionally; for 0x01, 0x02, 0x03 the result is 0x00.
     */
    public byte getBCC(byte[] input, int offset, int length) {
        byte bcc = input[offset];
        for (int i = 1; i < length; ++i) {
            bcc = (byte) (bcc ^ input[offset + i]);
        }
        return bcc;
    }

    @Override
    public String getErrorMessage(int errorCode) {
        // Negative codes are folded to their absolute value so both signs share a message; unknown
        // codes are shown as 8 hex digits.
        if (errorCode < 0) errorCode = -errorCode;
        switch (errorCode) {
            case 0:
                return "操作成功!";
            case 255:
                return "未失错误!";
            case 16:
                return "启动本地服务失败!";
            case 17:
                return "与本地服务断开!";
            case 19:
                return "缓冲区溢出!";
            case 33:
                return "没有找到服务器!";
            case 35:
                return "连接到服务器!";
            case 34:
                return "服务器端口错误!";
            case 21:
                return "操作超时!";
            case 20:
                return "正在进行读写操作!";
            case 18:
                return "数据包格式错误!";
            case 36:
                return "无效设备!";
            case 37:
                return "设备巳关闭!";
            case 38:
                return "连接设备失败";
            case 27:
                return "数据链路层数据格式错误!";
            case 31:
                return "LLC层数据包丢失!";
            case 28:
                return "写入数据失败!";
            case 30:
                return "OBU属性没有找到!";
            case 29:
                return "OBU属性不可读!";
            case 23:
                return "连接GATT失败!";
            case 24:
                return "GATT 服务断开!";
            case 25:
                return "查找BLE服务项错误!";
            case 26:
                return "查找BLE服务失败!";
            case 22:
                return "BLE设备初始化失败!";
            case 39:
                return "操作中断!";
            default:
                return String.format("未知错误代码 %08x !", errorCode);
        }
    }

    @Override
    public boolean isDeviceOpen() {
        return mOBU.isOpen();
    }

    @Override
    public boolean isOpen() {
        return mOBU.isOpen();
    }

    @Override
    public void onOBUFrame(FrameEventSource sender, byte[] data, int offset, int length, int rssi) {
        // Frames from another source, or arriving while no listener is set, are dropped. After
        // parsing, only type 0xFF is passed on as a push event with its data and status.
        if (sender != mOBU) return;
        if (mEventListener == null) return;
        if (VDBG) Log.d(TAG, "onObuFrame.....");
        Log.d(TAG, HexUtil.bytesToHexRange(data, offset, length));
        ObuFrame.DataBuffer buffer = new ObuFrame.DataBuffer();
        if (!buffer.parseBytes(data, offset, length)) {
            return;
        }
        int type = buffer.mType & 0xFF;
        if (type == 0xFF) {
            mEventListener.onPushEvent(buffer.mData, buffer.mStatus);
        }
    }

    @Override
    public int openObu(BluetoothDevice device) {
        try {
            // With these bounds the body runs once, so any ObuException or interruption ends in
            // close() and the result 38.
            for (int i = 1; i < 2; i++) {
                try {
                    // Waits 1000 ms before connecting; an interrupt here leaves through the outer
                    // catch.
                    Thread.sleep(DELAY_BEFORE_CONNECT_BLE);
                    mOBU.open(device);

                    // The handshake order is fixed. The device first sends its info packet,
                    // answered with error code 0 and an empty session key; it then sends an init
                    // request, answered with zero user ids.
                    ObuBleTransport.ObuPacket response = mOBU.waitResponse(mTimeout);
                    if (response == null) {
                        throw new ObuException("设备无响应...");
                    }
                    ObuPacket.DeviceInfo deviceInfo = ObuPacket.DeviceInfo.parseFrom(response.pContent);
                    if (null == deviceInfo) {
                        throw new ObuException("认证数据包解析错误...");
                    }
                    ObuPacket.AuthResponse authResponse = new ObuPacket.AuthResponse();
                    authResponse.setErrCode(0);
                    authResponse.setAesSessionKey(new byte[]{});
                    // The received packet object is reused as the reply, with sequence 0xFFFF and
                    // the auth-response command id.
                    response.nSeq = 0xFFFF;
                    response.nCmdId = ObuPacket.ECI_resp_auth_VALUE;
                    response.pContent = authResponse.toBytes();
                    if (mOBU.sendRequest(response) == 0) {
                        //call to initialize
                        ObuBleTransport.ObuPacket initMessage = mOBU.waitResponse(mTimeout);
                        if (initMessage == null) {
                            throw new ObuException("设备无响应...");
                        }
                        ObuPacket.InitRequest initRequest = ObuPacket.InitRequest.parseFrom(initMessage.pContent);
                        if (null == initRequest) {
                            throw new ObuException("初始化数据包解析错误...");
                        }
                        ObuPacket.InitResponse initResponse = new ObuPacket.InitResponse();
                        initResponse.setErrCode(0);
                        initResponse.setUserIdHigh(0);
                        initResponse.setUserIdLow(0);
                        initMessage.nSeq = 0xFFFF;
                        initMessage.nCmdId = ObuPacket.ECI_resp_init_VALUE;
                        initMessage.pContent = initResponse.toBytes();
                        if (mOBU.sendRequest(initMessage) != 0) {
                            throw new ObuException("初始化失败");
                        }
                        // The event callback is set only after both replies were sent, so
                        // onOBUFrame sees no pushes before the handshake completes.
                        mOBU.mEventCallback = this;
                        return 0;
                    } else {
                        throw new ObuException("认证失败");
                    }
                } catch (ObuException ex) {
                    ex.printStackTrace();
                    // On failure the loop is left unless the transport's BLE status equals 0x85.
                    if (mOBU.getBleStatus() != 0x85) break;
                }
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
        close();
        return 38;
    }

    public void raiseException(int errorCode) throws ObuException {
        throw new ObuException(getErrorMessage(errorCode));
    }

    public byte[] recvSubPackets(long timeout) {
        Queue<byte[]> packets = new LinkedList<byte[]>();
        // The deadline bounds the loop, but each waitResponse gets the full timeout, so the total
        // wait can exceed it by up to one timeout.
        long timeout_at = System.currentTimeMillis() + timeout;
        while (System.currentTimeMillis() < timeout_at) {
            ObuBleTransport.ObuPacket pResponse = mOBU.waitResponse(timeout);
            if (pResponse == null) return null;
            if (pResponse.pContent == null) return null;
            ObuPacket.DataPacket response = ObuPacket.DataPacket.parseFrom(pResponse.pContent);
            if (response == null) return null;
            byte[] data = response.getData();
            // A fragment shorter than 5 bytes cannot hold the 4-byte header plus the check byte,
            // so the whole reply is rejected.
            if (data.length < 5) return null;
            packets.add(data);
            // Byte 2 holds the count of fragments still to come in its low 7 bits, with 0x80 also
            // set on the first fragment, so a count of zero marks the last one.
            if ((data[2] & 0x7f) == 0) break;
        }
        // If the deadline passes before the last fragment arrives, the fragments collected so far
        // are still checked and joined.
        if (packets.size() < 1) return null;
        ByteArrayOutputStream bout = new ByteArrayOutputStream(1024);
        while (packets.size() > 0) {
            byte[] pkt = packets.poll();
            // The check byte covers indices 1 through length-2, as sendSubPackets writes it. The
            // payload copied is indices 4 through length-2, so the length byte at index 3 is not
            // consulted.
            byte bcc = getBCC(pkt, 1, pkt.length - 2);
            if (bcc != pkt[pkt.length - 1]) {
                if (VDBG) Log.d(TAG, "计算BCC错误!");
                return null;
            }
            bout.write(pkt, 4, pkt.length - 5);
        }
        return bout.toByteArray();
    }

    public int sendSubPackets(byte[] data) {
        int status = 0;
        byte[] buffer;
        buffer = new byte[512];
        int rawDataLength = data.length;
        ObuBleTransport.ObuPacket message = new ObuBleTransport.ObuPacket();
        ObuPacket.DataPacketWriter requestWriter = new ObuPacket.DataPacketWriter();
        message.nCmdId = ObuPacket.ECI_push_recvData_VALUE;
        message.nSeq = 0xFFFF;
        // Sub-packet count, rounded up: 200 bytes with a 95-byte limit gives 199/95+1 = 3, and an
        // empty array still gives one empty sub-packet.
        int count = (rawDataLength - 1) / mMaxPayloadSize + 1;
        mFrameSN = (byte) (0x0f & (mFrameSN + 1));
        for (int i = 0; i < count; ++i) {
            int len = mMaxPayloadSize;
            // Only a final partial chunk is shortened. For 200 bytes, i=2 gives 285 > 200 and len
            // = 200 % 95 = 10; an exact multiple never passes the test, so every chunk keeps full
            // length.
            if ((i + 1) * len > rawDataLength) {
                len = rawDataLength % len;
            }
            buffer[0] = 0x33;
            buffer[1] = mFrameSN;
            // Counts the sub-packets still to come (2, 1, 0 for three), with 0x80 added on the
            // first.
            buffer[2] = (byte) (count - 1 - i);
            if (i == 0) buffer[2] |= 0x80;
            buffer[3] = (byte) (len);
            System.arraycopy(data, i * mMaxPayloadSize, buffer, 4, len);
            // XORs indices 1 through 3+len (serial, count, length and payload), the same range
            // recvSubPackets checks.
            buffer[4 + len] = getBCC(buffer, 1, 3 + len);
            Log.d(TAG, "SUB-PACKET=" + HexUtil.bytesToHexRange(buffer, 0, len + 5));
            requestWriter.setData(buffer, 0, len + 5);
            message.pContent = requestWriter.toBytes();
            status = mOBU.sendRequest(message);
            // Sending stops at the first nonzero status, which is returned; earlier sub-packets
            // have already been handed to the transport.
            if (status != 0) break;
        }
        return status;
    }

    public void setMaxPayloadSize(int nMaxBytes) {
        mMaxPayloadSize = nMaxBytes;
    }
}
