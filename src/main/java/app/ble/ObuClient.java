/*
 * Frames commands for an OBU over a BleClient link and puts its split replies back together.
 * connect runs a fixed handshake: it waits for an auth response, sends an AuthRequest, waits for
 * an init response and sends an InitRequest. Only after that does it register this object, so that
 * unsolicited frames reach onFrame. transmit builds a frame with ObuFrame.FrameBuilder, and
 * sendFrames cuts it into checksummed sub-packets, each wrapped in an ObuProtocol.PayloadMessage.
 * receiveFrames then gathers and verifies the reply's sub-packets until the one marked last. Both
 * directions share timeoutMs, chunkSize and the 4-bit sequence counter, and errorMessage turns
 * integer results into text.
 */
package app.ble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import obu.ble.link.BleConnection;
import obu.ble.link.BleProfile;
import obu.ble.link.HexUtil;
import obu.ble.link.ObuException;
import obu.ble.link.ObuFrame;

import java.io.ByteArrayOutputStream;
import java.util.LinkedList;
import java.util.Queue;

/*
 * 此模块将指令帧分包发送, 并将收到的分包重组为完整的响应帧,
 * BLE 操作由 BleClient 完成
 */
public class ObuClient extends BleConnection implements BleProfile.DataListener {
    public Context context = null;
    public BleClient connection = null;
    /**
     * Serves both as the BleClient write timeout and as the wait for each received packet. After
     * construction, change it through setTimeout so the write side follows.
     */
    public long timeoutMs = 5000;
    /**
     * Sets the data bytes per sub-packet. Each sub-packet adds 4 header bytes and 1 checksum byte,
     * and this size is stored in one header byte, so it must stay within 1 to 255. Zero would
     * divide by zero in sendFrames.
     */
    public int chunkSize = 95;
    /**
     * sendFrames increments this counter and keeps only its low 4 bits before each frame. The
     * first frame therefore goes out with 2, and the value wraps from 15 to 0.
     */
    public byte sequence = 1;
    public final boolean debug;
    public static final String TAG = "d";
    public static final int RETRY_DELAY_MS = 1000;

    public ObuClient(Context context) {
        this(context, false);
    }

    @Override
    public void onFrame(BleProfile profile, byte[] buffer, int offset, int length, int channel) {
        // Frames from any BleProfile other than this client's own connection are dropped, as are
        // frames arriving while no listener is set.
        if(profile != connection)
            return;
        if(listener == null)
            return;

        if(debug)
            Log.d(TAG, "onObuFrame.....");
        // This hex dump is logged whether or not debug is set.
        Log.d(TAG, HexUtil.bytesToHexRange(buffer, offset, length));

        ObuFrame.ObuResponse response = new ObuFrame.ObuResponse();
        if(!response.parseRange(buffer, offset, length))
            return;
        // Only responses whose code byte is 0xff go to the listener, as push events. Every other
        // parsed frame is ignored here.
        if((response.code & 0xff) == 0xff) {
            listener.onPushEvent(response.payload, response.subCode);
            return;
        }
    }

    public void setTimeout(long timeout) {
        this.timeoutMs = timeout;
        // Keeps the BleClient write timeout equal to the receive timeout used by transmit and
        // connect.
        this.connection.setWriteTimeout(this.timeoutMs);
    }

    public void setChunkSize(int size) {
        this.chunkSize = size;
    }

    /**
     * Both readiness and isConnected are reported from the GATT state alone; whether the handshake
     * in connect finished is not tracked.
     */
    @Override
    public boolean isReady() {
        return connection.isGattOpen();
    }

    public void disconnect() {
        // Closes only while GATT is open and discards any ObuException, so a failed connect can
        // call it without throwing.
        if(connection.isGattOpen()) {
            try {
                connection.close();
            } catch (ObuException e) {
            }
        }
    }

    public ObuClient(Context context, boolean debug) {
        // debug is final, so this constructor is the one that sets it; the one-argument form
        // passes false. The new BleClient starts with the default 5000 ms write timeout.
        this.debug = debug;
        this.context = context;
        this.connection = new BleClient(this.context, debug);
        this.connection.setWriteTimeout(this.timeoutMs);
    }

    @Override
    public boolean isConnected() {
        return connection.isGattOpen();
    }

    @Override
    public int closeLink() {
        // A close failure is only printed, and the result is 0 either way.
        try {
            connection.close();
        } catch (ObuException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public void throwError(int e) throws ObuException {
        // The message comes from errorMessage, so a negative code gives the same text as its
        // positive value.
        throw new ObuException(errorMessage(e));
    }

    /*
     * 连接到设备
     */
    @Override
    public int connect(BluetoothDevice device) {
        try {
            // With bounds 1 and 2 the body runs a single time. A caught ObuException therefore
            // ends the loop through either continue or break, and the method falls through to
            // disconnect and returns 38.
            for(int i = 1 ; i < 2 ; i++) {
                try {
                    // Waits RETRY_DELAY_MS before the connect attempt.
                    Thread.sleep(RETRY_DELAY_MS);
                    connection.connect(device);
                    // The device speaks first: the first packet after connecting must parse as an
                    // AuthResponse.
                    BleClient.Packet reply = connection.receivePacket(timeoutMs);
                    ObuProtocol.AuthResponse response;
                    if (reply == null)
                        throw new ObuException("设备无响应...");

                    // 解析认证数据包
                    response = ObuProtocol.AuthResponse.parse(reply.payload);
                    if (response == null)
                        throw new ObuException("认证数据包解析错误...");
                    ObuProtocol.AuthRequest authRequest = new ObuProtocol.AuthRequest();
                    authRequest.setDeviceType(0); // 设备类型
                    // An empty token makes AuthRequest.encode write a zero-length field 2.
                    authRequest.setToken(new byte[0]);

                    // The received Packet object is reused for the outgoing message. Sequence
                    // 0xffff is the same value sendFrames uses for data packets.
                    reply.sequence = 0xffff;
                    reply.command = ObuProtocol.MSG_AUTH;
                    reply.payload = authRequest.encode();
                    int err = connection.send(reply);
                    if (err != 0) {
                        throw new ObuException("认证失败");
                    }

                    reply = connection.receivePacket(timeoutMs);
                    if (reply == null)
                        throw new ObuException("设备无响应...");

                    // 解析初始化数据包
                    ObuProtocol.InitResponse initResponse = ObuProtocol.InitResponse.parse(reply.payload);
                    if (initResponse == null)
                        throw new ObuException("初始化数据包解析错误...");

                    ObuProtocol.InitRequest initRequest = new ObuProtocol.InitRequest();
                    initRequest.setAlgorithm(0);
                    initRequest.setInterval(0);
                    initRequest.setRetries(0); // 失败重试次数

                    reply.sequence = 0xffff;
                    reply.command = ObuProtocol.MSG_INIT;
                    reply.payload = initRequest.encode();

                    err = connection.send(reply);
                    if (err != 0) {
                        throw new ObuException("初始化失败");
                    }

                    // This object becomes the frame callback only after both handshake messages
                    // have been sent; any earlier failure skips this.
                    connection.setCallback(this);
                } catch (ObuException ex) {
                    ex.printStackTrace();
                    if (connection.getMtu() == 133)
                        continue;
                    break;
                }
                // 0 means the whole handshake completed.
                return 0;
            }
            disconnect();
            return 38;
        } catch (InterruptedException e) {
            // An interrupted sleep returns 38 without calling disconnect.
            e.printStackTrace();
            return 38;
        }

    }

    @Override
    public void close() {
        // Cancels the transfer in progress on the BleClient. The GATT link itself is closed only
        // by disconnect or closeLink.
        connection.cancelTransfer();
    }

    // 发送 APP 协议指令, 接收完整响应
    @Override
    public int transmit(byte cmd, byte subcmd, byte[] data, int offset, int length, ObuFrame.ObuResponse response) {
        // 36 maps to 无效设备 in errorMessage.
        if(!connection.isGattOpen())
            return 36;
        // Cleared first, so a failure after this point leaves scratch null instead of holding an
        // earlier frame.
        response.scratch = null;
        ObuFrame.FrameBuilder builder = new ObuFrame.FrameBuilder(cmd);
        // A subcmd of -1 means none, and the builder keeps its own default subCode.
        if(-1 != subcmd)
            builder.subCode = subcmd;
        if(data != null) {
            builder.data = data;
            builder.dataOffset = offset;
            builder.dataLength = length;
        }
        byte[] frame = builder.encode();
        int err;

        if(debug)
            Log.d(TAG, "APP-REQUEST: " + HexUtil.bytesToHex(frame));

        err = sendFrames(frame);
        // Only negative send results are reported here, as their positive value; any other result
        // goes on to the receive step.
        if(err < 0)
            return -err;
        frame = receiveFrames(timeoutMs);
        // A missing or corrupt reply returns -21. errorMessage takes the absolute value, so this
        // maps to 操作超时.
        if(frame == null)
            return -21;

        if(debug)
            Log.d(TAG, "APP-RESPONSE: " + HexUtil.bytesToHex(frame));

        // scratch holds the raw reassembled frame even when parseBytes rejects it and the result
        // is 18.
        response.scratch = frame;
        if(!response.parseBytes(frame))
            return 18;
        // A nonzero subCode is turned into the result through getPacketKey instead of 0.
        if(response.subCode != 0)
            return response.getPacketKey();
        return 0;
    }


    // 计算异或校验码
    public byte checksum(byte[] data, int offset, int len) {
        byte c = data[offset];
        for(int i = 1 ; i < len ; i++) {
            c ^= data[offset + i];
        }
        return c;
    }

    // 将数据帧按照协议规定分包, 并调用 BleClient 发送
    public int sendFrames(byte[] frames) {
        // This 512-byte scratch holds one sub-packet: 4 header bytes, up to chunkSize data bytes
        // and 1 checksum byte.
        byte[] dataFrame = new byte[512];
        int length = frames.length;
        int fragOffset = 0;
        int fragSize = 0;
        int flag;
        ObuProtocol.PayloadMessage payloadMessage = new ObuProtocol.PayloadMessage();
        BleClient.Packet stream = new BleClient.Packet();

        stream.command = ObuProtocol.MSG_DATA;
        stream.sequence = 0xffff;
        // Ceiling division. A 200-byte frame with chunkSize 95 gives 199/95+1 = 3 chunks, carrying
        // 95, 95 and 10 bytes. An empty frame gives 1 chunk with no data.
        int chunks = (length - 1) / chunkSize + 1;

        sequence++;
        sequence &= 0x0F;

        for(int i = 0 ; i < chunks ; i++ ) {
            fragSize = chunkSize;
            fragOffset = i * chunkSize;
            // Only the last chunk can be short. When length is an exact multiple, for example 190,
            // this test is false for the last chunk and it keeps the full 95.
            if((i + 1) * chunkSize > length)
                fragSize = length % chunkSize;

            dataFrame[0] = 0x33;
            dataFrame[1] = sequence;

            // 首个分包置 0x80 标志, 低位为剩余分包数
            flag = 0;
            if( i == 0 )
                flag = 0x80;
            // Byte 2 counts the sub-packets still to follow, so the last one carries 0, which is
            // how receiveFrames finds the end. The first sub-packet also sets 0x80, so three
            // chunks carry 0x82, 0x01 and 0x00.
            dataFrame[2] = (byte)((chunks - 1 - i) | flag);
            dataFrame[3] = (byte)(fragSize);
            System.arraycopy(frames, fragOffset, dataFrame, 4, fragSize);
            // The BCC covers sequence, flag byte, size and data, which is fragSize + 3 bytes
            // starting at index 1. The 0x33 lead byte is not included.
            dataFrame[4 + fragSize] = checksum(dataFrame, 1, fragSize + 3);

            int dataFrameSize = 4 + fragSize + 1;
            Log.d(TAG, "SUB-PACKET=" + HexUtil.bytesToHexRange(dataFrame, 0, dataFrameSize));

            // Each sub-packet is wrapped in a PayloadMessage and sent as an MSG_DATA packet. The
            // first send error stops the loop and is returned.
            payloadMessage.setPayloadRange(dataFrame, 0, dataFrameSize);
            stream.payload = payloadMessage.encode();
            int err = connection.send(stream);
            if(err != 0) {
                return err;
            }
        }
        return 0;
    }

    // 接收数据包, 并重组出完整的响应帧
    public byte[] receiveFrames(long timeoutMs) {
        Queue<byte[]> frameQueue = new LinkedList<byte[]>();
        // Each receivePacket call may wait the full timeoutMs, and the deadline is checked only
        // between packets. The total wait can therefore exceed timeoutMs.
        long endTick = System.currentTimeMillis() + timeoutMs;
        while(System.currentTimeMillis() < endTick) {
            BleClient.Packet stream = connection.receivePacket(timeoutMs);
            // Any of these aborts the whole frame with null: a missing packet, a missing payload,
            // a malformed DataFrame, or a sub-packet shorter than 5 bytes (header plus checksum).
            if(stream == null)
                return null;
            if(stream.payload == null)
                return null;

            ObuProtocol.DataFrame dataFrame = ObuProtocol.DataFrame.parse(stream.payload);
            if(dataFrame == null)
                return null;
            byte[] frame = dataFrame.getPayload();
            if(frame == null || frame.length < 5)
                return null;
            frameQueue.add(frame);
            // Stops at the sub-packet whose remaining count, ignoring the 0x80 first flag, is 0.
            if((frame[2] & 0x7f) == 0)
                break;
        }

        // The queue is empty only if the deadline had already passed before the first read.
        if(frameQueue.size() < 1)
            return null;

        ByteArrayOutputStream boutput = new ByteArrayOutputStream(1024);

        while(frameQueue.size() > 0) {
            byte[] frame = frameQueue.poll();
            boolean valid;
            int len = frame.length;
            // Checks the same span that sendFrames covers, bytes 1 to len-2, against the last
            // byte.
            byte c = checksum(frame, 1, len - 2);
            valid = c == frame[len - 1];
            if(!valid) {
                if(debug)
                    Log.d(TAG,"计算BCC错误!");
                return null;
            }
            // Data runs from byte 4 to just before the checksum. Its length, len-5, comes from the
            // array size rather than from header byte 3.
            boutput.write(frame, 4, len - 5);
        }

        return boutput.toByteArray();
    }

    @Override
    public String errorMessage(int errcode) {
        // Negative codes, such as the -21 transmit returns when no reply is assembled, share the
        // text of their positive value.
        if(errcode < 0)
            errcode = -errcode;
        switch (errcode) {
            case 0:
                return "操作成功!";
            case 31:
                return "LLC层数据包丢失!";
            case 30:
                return "OBU属性没有找到!";
            case 29:
                return "OBU属性不可读!";
            case 28:
                return "写入数据失败!";
            case 19:
                return "缓冲区溢出!";
            case 27:
                return "数据链路层数据格式错误!";
            case 24:
                return "GATT 服务断开!";
            case 23:
                return "连接GATT失败!";
            case 22:
                return "BLE设备初始化失败!";
            case 26:
                return "查找BLE服务失败!";
            case 25:
                return "查找BLE服务项错误!";
            case 39:
                return "操作中断!";
            case 20:
                return "正在进行读写操作!";
            case 21:
                return "操作超时!";
            case 17:
                return "与本地服务断开!";
            case 16:
                return "启动本地服务失败!";
            case 18:
                return "数据包格式错误!";

            case 38:
                return "连接设备失败";
            case 255:
                return "未失错误!";
            case 33:
                return "没有找到服务器!";
            case 34:
                return "服务器端口错误!";
            case 35:
                return "连接到服务器!";
            case 36:
                return "无效设备!";
            case 37:		// 设备关闭
                return "设备巳关闭!";

            default:
                // Unknown codes are shown as eight hex digits; for example, 64 becomes 00000040.
                return String.format("未知错误代码 %08x !", errcode);
        }
    }
}
