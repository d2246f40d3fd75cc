/*
 * Runs a framed request/reply exchange with one BLE device over a single GATT characteristic, with
 * one method per device command. A command passes through doCommand, which takes a busy flag, and
 * then executeCommand, which checks lengths. buildAndSendFrames then splits the payload into
 * checksummed frames that writeFrame writes. receiveWithRetry and receiveFrame rebuild the reply
 * from bytes that writeBuffer placed in the shared ring buffer. All state is static: the
 * connection, buffer, sequence number, busy flag and lastStatus, which the wrappers read after
 * each exchange. setGatt must come first, and write acknowledgements must reach onWriteAck.
 */
package app.ble.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.UUID;

public class BleProtocol {
    /**
     * Filled by writeBuffer and drained by receiveFrame. It is cleared before each outgoing
     * command and on a new connection so leftover bytes are never parsed as the next reply.
     */
    public static RingBuffer buffer = new RingBuffer();
    /**
     * The only link used by writeFrame; while it is null every write fails with result code 65542.
     */
    public static BluetoothGatt gatt;

    /**
     * writeFrame clears it before each write and onWriteAck sets it; writeFrame polls it to decide
     * whether to resend.
     */
    public static boolean  ackReceived; //是否收到数据回应
    /**
     * buildAndSendFrames keeps it in 0..15, and sendRawFrame overwrites it with a raw frame's low
     * nibble; receiveFrame matches the reply against it.
     */
    public static int     sequence = 0; //帧序列号
    /**
     * Status byte from the first frame of the last reply. receiveFrame resets it to 0xFF before
     * reading, and a non-zero low nibble means the device rejected the command.
     */
    public static byte    lastStatus = 0;

    /**
     * Upper bound on a whole command or reply payload and the size of every scratch buffer;
     * configure(0) may replace it with the device's value.
     */
    public static int maxFrameSize = 1140;
    /**
     * receiveFrame sizes its per-frame buffer with this, so blockSize + 6 must stay within it (13
     * + 6 = 19 with the defaults).
     */
    public static int maxCommandLength = 20; // 蓝牙单条命令最大长度
    /**
     * Payload bytes per frame. A frame is 5 header bytes, up to this many payload bytes and one
     * checksum byte.
     */
    public static int blockSize = 13;  //蓝牙一次传输块大小
    public static int retryLimit = 30;

    public static boolean  busy;
    /**
     * Set per command by executeCommand; when true, buildAndSendFrames sets bit 0x40 in every
     * frame's second byte.
     */
    public static boolean  writeWithResponse;
    public static int      responseTimeoutMs = 5000;
    public static byte     linkMode;

    /**
     * Values other than 0 and 1 are ignored and leave linkMode unchanged.
     */
    public static void setConnectionMode(byte mode){
        if(mode == 0 || mode == 1){
            linkMode = mode;
        }
    }

    public static void setGatt(BluetoothGatt bluetoothGatt){
        gatt = bluetoothGatt;
        clearBuffer();
        // Resetting the flag lets a fresh connection start even if a command on the previous one
        // never released the lock.
        busy = false;
    }

    /**
     * params needs at least two entries. params[0] is the reply timeout in ms, accepted in
     * 1000..10000, and params[1] is the retry limit, accepted in 30..80. An out-of-range value
     * resets that setting to its default (5000 or 30) rather than keeping the previous one.
     */
    public static void setTimeouts(int[] params){
        if(params[0] >= 1000 && params[0] <= 10000){
            responseTimeoutMs = params[0];
        }
        else{
            responseTimeoutMs = 5000;
        }
        if(params[1] >= 30 && params[1] <= 80){
            retryLimit = params[1];
        }
        else{
            retryLimit = 30;
        }
    }

    public static boolean applyDefaultConfig(){
        return configure((byte)0x01);
    }

    /**
     * Command 0x01. Option 0 sends the host's settings and adopts the device's answer; any other
     * option byte is sent alone.
     */
    public static boolean configure(byte option){
        byte[] extra = new byte[8];
        byte[] resp = new byte[ maxFrameSize ];
        int len = 0;
        int n;
        if(option == 0){
            extra[0] = option;

            len = 1;
            // Example: with the defaults blockSize 13, maxFrameSize 1140 (0x0474) and retryLimit
            // 30, the payload is 00 0D 00 74 04 1E followed by linkMode, each value low byte
            // first.
            extra[len] = (byte)(blockSize&0xFF); len += 1;
            extra[len] = (byte)((blockSize&0xFF00)>>8); len += 1;
            extra[len] = (byte)(maxFrameSize&0xFF); len += 1;
            extra[len] = (byte)((maxFrameSize&0xFF00)>>8); len += 1;
            extra[len] = (byte)(retryLimit&0xFF); len += 1;
            extra[len] = linkMode;      len += 1;
            
            len = 7;
        }
        else{
            extra[0] = option; len = 1;
        }

        n = doCommand( false,(byte)0x01, extra, len, resp);
        if( n < 0 ){
            return false;
        }
        if( (lastStatus & 0x0F) != 0 ){
            return false;
        }
        if(option == 0){
            // A reply shorter than five bytes leaves the local settings as they are. Otherwise
            // blockSize and maxFrameSize are read low byte first, and retryLimit is read from byte
            // 4.
            if( n >= 5 ){
                len = 0;
                blockSize = (resp[len]&0xFF) | ((resp[len+1]<<8)&0xFF00); len += 2;
                maxFrameSize = (resp[len]&0xFF) | ((resp[len+1]<<8)&0xFF00); len += 2;
                retryLimit = resp[len]&0xFF; len += 1;
            }
        }
        return true;
    }

    /**
     * Command 0x15 with no parameters; any non-negative result, including an empty reply, counts
     * as reachable.
     */
    public static boolean pingDevice(){
        byte[] cmd = new byte[ 1 ];
        byte[] resp = new byte[ maxFrameSize ];

        int rc = doCommand( false,(byte)0x15, cmd, 0, resp);
        if(rc < 0){
            return false;
        }

        return true;
    }

    /**
     * Command 0x16 without parameters reads the UID, while setDeviceUid sends the same command
     * byte with a payload, so the parameter length decides the direction. The first 16 reply bytes
     * are decoded as GBK.
     */
    public static String getDeviceUid(){
        byte[] cmd = new byte[ 1 ];
        byte[] resp = new byte[ maxFrameSize ];
        int n = doCommand( false,(byte)0x16, cmd, 0, resp);
        if(n < 0){
            return null;
        }
        if( (lastStatus & 0x0F) != 0 ){
            return null;
        }
        return DebugUtil.bytesToGbkString(resp,0,16);
    }

    /**
     * uid must encode to at most 16 GBK bytes, otherwise the arraycopy into extra throws. Only the
     * encoded length is sent, not the full 16.
     */
    public static boolean setDeviceUid(String uid){
        byte[] extra = new byte[16];
        byte[] resp = new byte[ maxFrameSize ];

        byte[] uidBytes = DebugUtil.stringToGbkBytes(uid);
        System.arraycopy(uidBytes, 0, extra, 0, uidBytes.length);

        int n = doCommand( false,(byte)0x16,  extra, uidBytes.length, resp);
        if(n < 0){
            return false;
        }
        if( (lastStatus & 0x0F) != 0 ){
            return false;
        }
        return true;
    }

    /**
     * Unlike getDeviceUid, an empty reply (n == 0) also yields null; up to 100 reply bytes are
     * decoded.
     */
    public static String getDeviceName(){
        byte[] cmd = new byte[ 1 ];
        byte[] resp = new byte[ maxFrameSize ];
        int n = doCommand( false,(byte)0x14, cmd, 0, resp);
        if(n <= 0){
            return null;
        }
        if( (lastStatus & 0x0F) != 0 ){
            return null;
        }
        return DebugUtil.bytesToGbkString(resp,0,100);
    }


    /**
     * The version is the two reply bytes at offsets 12 and 13, rendered as hex.
     */
    public static String getFirmwareVersion(){
        byte[] cmd = new byte[ 1 ];
        byte[] resp = new byte[ maxFrameSize ];

        int rc = doCommand( false,(byte)0x04, cmd, 0, resp);
        if(rc <= 0){
            return null;
        }
        if( (lastStatus & 0x0F) != 0 ){
            return null;
        }
        return DebugUtil.bytesToHex(resp,12,2);
    }

    /**
     * idBuf must hold at least two bytes. A reply of fewer than two bytes still returns true but
     * leaves idBuf untouched.
     */
    public static boolean readDeviceId(byte[] idBuf){
        byte[] cmd = new byte[ 2 ];
        byte[] resp = new byte[ maxFrameSize ];

        int n = doCommand( false,(byte)0x06, cmd, 0, resp);
        if(n <= 0){
            return false;
        }
        if( (lastStatus & 0x0F) != 0 ){
            return false;
        }
        if( n >= 2 ) {
            idBuf[0] = resp[0];
            idBuf[1] = resp[1];
        }
        return true;
    }

    /**
     * Returns the whole maxFrameSize scratch buffer, not a copy trimmed to the reply. The length
     * from doCommand is dropped, so callers must know the layout.
     */
    public static byte[] readDeviceData(){
        byte[] cmd = new byte[ 2 ];
        byte[] resp = new byte[ maxFrameSize ];

        int n = doCommand( false,(byte)0x08, cmd, 0, resp);
        if(n <= 0){
            return null;
        }
        if( (lastStatus & 0x0F) != 0 ){
            return null;
        }
        return resp;
    }

    /**
     * Sends type and index as a two-byte payload to command 0x07 and returns the full buffer
     * without the reply length. Unlike readDeviceData, an empty reply is accepted here.
     */
    public static byte[] queryParameter(byte type, byte index){
        byte[] param = new byte[2];
        byte[] resp = new byte[ maxFrameSize ];

        param[0] = type;
        param[1] = index;
        int rc = doCommand( false,(byte)0x07,  param, 2, resp);
        if(rc < 0){
            return null;
        }
        if( (lastStatus & 0x0F) != 0 ){
            return null;
        }
        return resp;
    }

    /**
     * Packs four 4-bit values into two bytes, with the first of each pair in the high nibble:
     * pingInterval 3 and pingRetryCount 5 give 0x35. Bits above the low nibble of each argument
     * are dropped.
     */
    public static boolean setConnectionParams(byte pingInterval, byte pingRetryCount, byte restartCount, byte autoStart){
        byte[] param = new byte[2];
        byte[] resp = new byte[ maxFrameSize ];

        int n = 0;
        param[n] = (byte)(((pingInterval<<4)&0xF0) | (pingRetryCount&0x0F)); n += 1;
        param[n] = (byte)(((restartCount<<4)&0xF0) | (autoStart&0x0F)); n += 1;

        int rc = doCommand( false,(byte)0x05, param, 2, resp);
        if(rc < 0){
            return false;
        }
        if( (lastStatus & 0x0F) != 0 ){
            return false;
        }
        return true;
    }

    public static boolean setDeviceFlag(byte flag){
        byte[] param = new byte[1];
        byte[] resp = new byte[ maxFrameSize ];

        int n = 0;
        param[n] = flag; n += 1;

        int rc = doCommand( false,(byte)0x09, param, 1, resp);
        if(rc < 0){
            return false;
        }
        if( (lastStatus & 0x0F) != 0 ){
            return false;
        }
        return true;
    }

    /**
     * The interval is sent low byte first: 400 (0x0190) goes out as 0x90, 0x01.
     */
    public static boolean setAdvertiseInterval(short interval){
        byte[] param = new byte[2];
        byte[] resp = new byte[ maxFrameSize ];

        param[0] = (byte)(interval&0xFF);
        param[1] = (byte)((interval>>8)&0xFF);

        int rc = doCommand( false, (byte)0x18, param, 2, resp);
        if(rc < 0){
            return false;
        }
        if( (lastStatus & 0x0F) != 0 ){
            return false;
        }
        return true;
    }


    /**
     * Command 0x17 without parameters reads the address, and with six bytes it writes it
     * (setMacAddress). The six reply bytes become twelve hex digits split into pairs, so bytes 00
     * 11 22 33 44 55 give 00:11:22:33:44:55.
     */
    public static String getMacAddress(){
        byte[] cmd = new byte[ 1 ];
        byte[] resp = new byte[ maxFrameSize ];

        int rc = doCommand( false,(byte)0x17, cmd, 0, resp);
        if(rc <= 0){
            return null;
        }
        if( (lastStatus & 0x0F) != 0 ){
            return null;
        }
        String mac = DebugUtil.bytesToHex(resp,0,6);
        mac = mac.substring(0,2) + ":" + mac.substring(2,4) + ":" +
                        mac.substring(4,6) + ":" + mac.substring(6,8) + ":" +
                            mac.substring(8,10) + ":" + mac.substring(10);
        return mac;
    }

    /**
     * mac must hold at least six bytes; only the first six are sent.
     */
    public static boolean setMacAddress(byte[] mac){
        byte[] addr = new byte[6];
        byte[] resp = new byte[ maxFrameSize ];

        int rc;

        System.arraycopy(mac, 0, addr, 0, 6);
        rc = doCommand( false,(byte)0x17, addr, 6, resp);
        if(rc < 0){
            return false;
        }
        if( (lastStatus & 0x0F) != 0 ){
            return false;
        }
        return true;
    }

    /**
     * 参数更新命令 (0x20), 16字节参数
     */
    public static int updateParams32(int param1, int type, int param2, int param3, int param4){
        // Payload layout: bytes 0-3 hold the combined type/param2 word, 4-7 param3, 8-11 param4
        // and 12-15 param1, each converted by DebugUtil.intToBytesLe. Returns -1 when the exchange
        // fails, otherwise the low status nibble.
        byte[] param = new byte[16];
        byte[] resp = new byte[ maxFrameSize ];

        final int sft = 28;
        final int mask = 0x0FFFFFFF;

        int n = 0;
        // type fills the top four bits and param2 keeps its low 28 bits, so type 2 with param2
        // 0x00001234 gives 0x20001234. Bits of type above the fourth are shifted out.
        int param23 = (type << sft) | ((param2 & mask)&0xFFFFFFFF);

        System.arraycopy(DebugUtil.intToBytesLe(param23), 0, param, n, 4); // 0..3
        n += 4;
        System.arraycopy(DebugUtil.intToBytesLe(param3), 0, param, n, 4); // 4-7
        n += 4;
        System.arraycopy(DebugUtil.intToBytesLe(param4), 0, param, n, 4); // 8-11
        n += 4;

        // param1 占 12-15
        System.arraycopy(DebugUtil.intToBytesLe(param1), 0, param,  n, 4);

        int rc = doCommand( false,(byte)0x20, param, 16, resp);
        if(rc < 0){
            return -1;
        }

        return (int)(lastStatus&0x0F);
    }


    /**
     * 参数更新命令 (0x22), 16字节参数
     */
    public static int updateParams34(int param1, int type, int valbase, int valpos, int valrate){
        // Uses the same 16-byte layout as updateParams32, sent as command 0x22: valbase in the low
        // 28 bits of the first word, then valpos and valrate, and param1 last.
        int n = 0;
        byte[] param = new byte[ 16 ];
        byte[] resp = new byte[ maxFrameSize ];

        final int sft = 28;
        final int mask = 0x0FFFFFFF;

        int typevb = (type << sft) | ((valbase & mask)&0xFFFFFFFF);

        System.arraycopy(DebugUtil.intToBytesLe(typevb), 0, param, n, 4);
        n += 4;


        System.arraycopy(DebugUtil.intToBytesLe(valpos), 0, param, n, 4);
        n += 4;
        System.arraycopy(DebugUtil.intToBytesLe(valrate), 0, param, n, 4);
        n += 4;

        // param1 占 12-15
        System.arraycopy(DebugUtil.intToBytesLe(param1), 0, param, n, 4);

        int rc = doCommand( false,(byte)0x22, param, 16, resp);
        if(rc < 0){
            return -1;
        }

        return (int)(lastStatus&0x0F);
    }

    public static void clearBuffer(){
        buffer.reset();
    }

    /**
     * Releases writeFrame's wait loop. Without this call after each acknowledged write, every
     * frame is written twice.
     */
    public static void onWriteAck(){
        ackReceived = true;
    }

    /**
     * Appends received bytes for receiveFrame to parse; it always returns 0.
     */
    public static int writeBuffer( byte[] data, int offset, int len){
        buffer.write(data,offset, len);
        return 0;
    }

    public static int readBuffer(byte[] data, int offset, int len){
        return buffer.read(data, offset, len);
    }

    public static int availableBytes(){
        return buffer.available();
    }

    /**
     * Sends firmware as command 0x21 in chunks of frameSize bytes, each prefixed by a one-byte
     * packet number that starts at 0 and wraps after 255. frameSize must be positive and at most
     * maxFrameSize - 2, because the chunk plus its number must fit param and stay below
     * maxFrameSize in executeCommand. Example: 2500 bytes with frameSize 1024 go out as 1024, 1024
     * and 452 bytes numbered 0, 1 and 2.
     */
    public static int uploadFirmware(byte[] firmware, int frameSize){
        byte[] param = new byte[ maxFrameSize ];
        byte[] resp = new byte[ maxFrameSize ];
        int rc = 0;
        byte no = 0;    //包序号

        if( firmware == null)
            return -1;

        int totallen = firmware.length;
        int pos = 0;
        while(totallen > 0){
            int len = frameSize;
            if (totallen <= len) {
                len = totallen;
            }
            param[0] = no;
            System.arraycopy(firmware, pos, param, 1, len);

            // Each chunk is tried at most twice; a second failure aborts the whole upload with -1.
            for( int i = 0; i < 2; i++){
                rc = doCommand( false,(byte)0x21, param, len + 1, resp);
                if( rc >= 0 ){
                    break;
                }
                else{
                    DebugUtil.writeBleLog("doUpdate: resend");
                }
            }
            if( rc < 0){
                return -1;
            }
            if( (lastStatus & 0x0F) != 0 ){
                return (int)(lastStatus & 0x0F);
            }

            no++;
            totallen -= len;
            pos += len;
        }
        return 0;
    }

    /**
     * 发送APDU列表 (命令0x02), 每条APDU前有1字节长度
     */
    public static byte[] sendSamApdus(byte count, byte[] apdus){
        // apdus holds count entries, each a length byte followed by that many bytes, and the loop
        // walks those length bytes to find the total. For example, count 2 over [3,a,b,c,2,d,e]
        // gives 4 + 3 = 7, and the payload is count followed by those 7 bytes. The total plus one
        // must stay below maxFrameSize.
        byte[] param = new byte[ maxFrameSize ];
        byte[] resp = new byte[ maxFrameSize ];

        param[0] = count;
        int len = 0;
        for(int i = 0; i < count; i++){
            len += (apdus[len] & 0xFF) + 1;
        }
        System.arraycopy(apdus, 0, param, 1, len);

        int rc = doCommand( false,(byte)0x02, param, len + 1, resp);
        if(rc <= 0){
            return null;
        }
        if( (lastStatus & 0x0F) != 0 ){
            return null;
        }
        return resp;
    }

    /**
     * 发送APDU列表 (命令0x03), 每条APDU前有1字节长度
     */
    public static byte[] sendProApdus(byte count, byte[] apdus){
        // Uses the same payload format as sendSamApdus, sent as command 0x03.
        byte[] param = new byte[ maxFrameSize ];
        byte[] resp = new byte[ maxFrameSize ];

        param[0] = count;
        int len = 0;
        for(int i = 0; i < count; i++){
            len += (apdus[len] & 0xFF) + 1;
        }
        System.arraycopy(apdus, 0, param, 1, len);

        int rc = doCommand( false,(byte)0x03, param, len + 1, resp);
        if(rc <= 0){
            return null;
        }
        if( (lastStatus & 0x0F) != 0 ){
            return null;
        }
        return resp;
    }

    /**
     * Wraps one hex-encoded APDU as a single length-prefixed entry for sendSamApdus, so the APDU
     * must be at most 255 bytes to fit its length byte. From the reply, byte 1 is taken as the
     * response length, and that many bytes from offset 2 are returned as hex.
     */
    public static String samCommand(String apdu){
        if( apdu == null ){
            return null;
        }
        byte[] apduBytes = DebugUtil.hexStringToBytes(apdu);
        byte[] param = new byte[ apduBytes.length + 1 ];
        param[0] = (byte)apduBytes.length;
        System.arraycopy(apduBytes, 0, param, 1, apduBytes.length);

        byte[] resp = sendSamApdus((byte)1, param);
        if( resp == null ){
            return null;
        }
        int apduLen = resp[1] & 0xFF;
        System.out.println("samCommand:apdulen = " + apduLen);
        return DebugUtil.bytesToHex(resp, 2, apduLen);
    }

    /**
     * Same steps as samCommand, but sent through sendProApdus.
     */
    public static String proCommand(String apdu){
        if( apdu == null ){
            return null;
        }
        byte[] apduBytes = DebugUtil.hexStringToBytes(apdu);
        byte[] param = new byte[ apduBytes.length + 1 ];
        param[0] = (byte)apduBytes.length;
        System.arraycopy(apduBytes, 0, param, 1, apduBytes.length);

        byte[] resp = sendProApdus((byte)1, param);
        if( resp == null ){
            return null;
        }
        int apduLen = resp[1] & 0xFF;
        System.out.println("proCommand:apdulen = " + apduLen);
        return DebugUtil.bytesToHex(resp, 2, apduLen);
    }

    /**
     * 直接发送一个完整的帧; 若是最后一包则等待应答
     */
    public static int sendRawFrame(byte[] frame){
        // Accepts one prebuilt frame that is non-empty and shorter than maxCommandLength. It
        // returns -4 for a wrong sync byte, -1 for a bad length or a length byte not equal to
        // length - 6, -3 for a checksum mismatch and -2 when no reply arrives. Otherwise it
        // returns lastStatus for a last frame or 0 for an earlier one. It does not go through
        // doCommand, so the busy flag is not taken.
        byte[] resp = new byte[ maxFrameSize ];
        int length = frame.length;

        if( length < maxCommandLength && length != 0 ){
            if( frame[0] != 0x33 ){
                return -4;
            }
            if( frame[4] != (byte)(length - 6) ){
                return -1;
            }
            int last = length - 1;
            if( frame[last] != computeChecksum(frame, last) ){
                return -3;
            }
            // Adopting the frame's sequence number makes receiveFrame accept the reply to it.
            sequence = frame[1] & 0x0F;
            writeFrame(frame);
            // frame[3] is the count of frames still to follow, so only the last frame waits for a
            // reply.
            if( frame[3] == 0 ){
                if( receiveWithRetry(resp) < 0 ){
                    return -2;
                }
                return lastStatus;
            }
            return 0;
        }
        return -1;
    }

    /**
     * Lets only one exchange run at a time. While busy, it sleeps 100 ms and gives up after six
     * sleeps (about 600 ms) with -10. doWait only matters for commands 0x02, 0x03, 0x12 and 0x13.
     * Returns the reply length, or a negative code from executeCommand.
     */
    public static int doCommand(boolean doWait, byte cmd, byte[] param, int len, byte[] resp ){
        int n = 0;
        while(busy){
            if(n > 5){
                BleApi.result.setResult(65551, 0);
                DebugUtil.writeBleLog("doCommand:busy, wait 500ms");
                return -10;
            }
            DebugUtil.sleepMillis(100);
            n++;
        }
        busy = true;
        n = executeCommand( doWait, cmd, param, len, resp);
        busy = false;
        return n;
    }

    /**
     * Checks len against param and maxFrameSize, sends the frames, then reassembles the reply in a
     * scratch buffer. The reply is copied into resp only if it fits. A reply whose status low
     * nibble is non-zero returns -4 before the copy, leaving resp unchanged.
     */
    public static int executeCommand( boolean doWait, byte cmd, byte[] param, int len, byte[] resp ){
        byte[] data = new byte[ maxFrameSize ];
        int rc;

        // len == 0 skips the param length check, so the no-parameter wrappers can pass a one-byte
        // placeholder array.
        if(len > 0 && param.length < len ){
            BleApi.result.setResult(65540,0);
            return -1;
        }

        if( len >= maxFrameSize ){
            BleApi.result.setResult(65540,0);
            return -1;
        }

        if( (cmd == 0x03) || (cmd == 0x12) || (cmd == 0x13) || (cmd == 0x02) ){
            writeWithResponse = doWait;
        }
        else{
            writeWithResponse = false;
        }
        if( !buildAndSendFrames(cmd, param, len) ){
            return -1;
        }


        rc = receiveWithRetry( data );
        if( rc < 0 ){
            return rc;
        }
        if( (lastStatus & 0x0F) != 0 ){
            return -4;
        }
        if( resp.length < rc ){
            BleApi.result.setResult(65540,0);
            return -1;
        }

        System.arraycopy(data,0, resp,0,rc);

        // Records the status byte as an unsigned value with result code 65544.
        BleApi.result.setResult(65544, lastStatus & 0xFF);

        return rc;
    }

    /**
     * Scans the ring buffer for the frames of one reply and appends their payloads to resp,
     * returning the total payload length when the frame with remaining count 0 arrives. Each frame
     * is the sync byte 0x33, a byte with the first-frame flag 0x80 and the sequence, the status,
     * the remaining count, the payload length, the payload and an XOR checksum. Errors: -2 for a
     * timeout, -3 for a malformed, out-of-sequence or lost frame, -4 for a checksum mismatch; each
     * also records a result code.
     */
    public static int receiveFrame(byte sequence, byte[] resp){

        byte[] fixdata = new byte[ maxCommandLength ];

        int timeout = responseTimeoutMs;
        long startTime;

        startTime = System.currentTimeMillis();
        lastStatus = (byte)0xFF;

        boolean packageHead = false;
        int datalen = 0;
        int rc = 0;
        int plen;
        int packageNo = 0;
        int pkgState = 0; // 0: 正常, 1: 重复包, 2: 丢包

        while(true){
            // Bytes before a 0x33 sync byte are dropped one at a time. The deadline check at the
            // bottom of the loop only runs on this path, because a parsed frame continues the
            // loop.
            rc = readBuffer( fixdata, 0, 1 );
            if( rc <= 0 ){
                DebugUtil.sleepMillis(30);
            }
            else if(fixdata[0] == 0x33){
                while( availableBytes() < 5 ){
                    DebugUtil.sleepMillis(10);
                    if( System.currentTimeMillis() - startTime > timeout){
                        BleApi.result.setResult(65538,0);
                        return -2;
                    }
                }

                // Reads the other five header bytes; index 5 is the first payload byte, or the
                // checksum when plen is 0.
                rc = readBuffer( fixdata, 1, 5 );
                if(rc != 5){
                    BleApi.result.setResult(65548,0);
                    return -3;
                }
                plen = (int)(fixdata[4] & 0xFF);

                // Rejects any length that would overrun fixdata; with the defaults, 13 payload
                // bytes make a 19-byte frame inside the 20-byte buffer.
                if(plen > blockSize || 6 + plen > fixdata.length){
                    BleApi.result.setResult(65548,0);
                    return -3;
                }

                if(plen > 0){
                    while( availableBytes() < plen ){
                        DebugUtil.sleepMillis(10);
                        if( System.currentTimeMillis() - startTime > timeout){
                            BleApi.result.setResult(65538,0);
                            return -2;
                        }
                    }

                    rc = readBuffer( fixdata, 6, plen );
                    if(rc != plen){
                        BleApi.result.setResult(65548,0);
                        return -3;
                    }
                }
                byte[] dbg = new byte[6+plen];
                for( int i = 0; i < dbg.length; i++ ) dbg[i] = fixdata[i];
                DebugUtil.writeBleLog("recv frame:" + DebugUtil.bytesToHex(dbg, 0, dbg.length));

                // check sequence number
                if( ( fixdata[1] & 0x7F ) != sequence ){
                    BleApi.result.setResult(65548,0);
                    return -3;
                }

                // The checksum covers the 5 header bytes and the payload, and sits right after
                // them at index 5 + plen.
                rc = 5 + plen;
                byte checksum = computeChecksum(fixdata, rc);

                if( fixdata[rc] != checksum ){
                    BleApi.result.setResult(65549, 0);
                    DebugUtil.writeBleLog("receive frame checksum err:("+ checksum + "," + fixdata[rc]+")");
                    return -4;
                }

                // remaining counts down to 0 on the last frame, so a three-frame reply carries 2,
                // 1 and 0.
                int remaining = (fixdata[3]&0x7F);
                boolean firstLost = false;

                // check package number
                if( ( fixdata[1] & 0x80 ) == 0x80 ) {
                    // 首包, 携带状态
                    packageNo = remaining;
                    // Only the first frame's status is kept, and a repeated first frame restarts
                    // reassembly from zero.
                    lastStatus = fixdata[2];
                    packageHead = true;
                    pkgState = 0;
                    datalen = 0;
                }
                else if( !packageHead ){
                    DebugUtil.writeBleLog("lost frist frame");
                    // A continuation frame that arrives before any first frame is read but its
                    // payload is dropped, and the deadline shortens to 2 s to give the real start
                    // time to arrive. If that frame was the last one, the call fails with -3.
                    timeout = 2000;
                    startTime = System.currentTimeMillis();
                    firstLost = true;
                }
                else {
                    // Compares the count with the previous frame's: equal means a duplicate, whose
                    // payload is skipped, and one less is the expected next frame. Anything else
                    // means a frame was lost. Example: after 3, a count of 2 is accepted, 3 is
                    // ignored and 1 fails with -3.
                    if (packageNo != 0) {
                        if (packageNo == remaining) {  //重复收到包
                            pkgState = 1;
                        } else if (packageNo == (remaining + 1))   //正常
                            pkgState = 0;
                        else
                            pkgState = 2; //lost package
                    }
                    packageNo = remaining;
                }

                if( !firstLost ){
                    if( pkgState == 0 ){
                        // Bounds the total by both maxFrameSize and the caller's buffer, so a long
                        // reply cannot overrun resp.
                        if( datalen + plen > maxFrameSize || datalen + plen > resp.length ){
                            BleApi.result.setResult(65548,0);
                            return -3;
                        }
                        System.arraycopy( fixdata, 5, resp, datalen, plen);
                        datalen += plen;
                    }
                    else if( pkgState == 2 ){
                        BleApi.result.setResult(65548,0);
                        DebugUtil.writeBleLog("lost packet!");
                        return -3;
                    }
                    // 等待剩余的包
                    startTime = System.currentTimeMillis();
                    // Each accepted or duplicate frame restarts a 1 s deadline for the next one,
                    // so only the wait for the first frame is bounded by responseTimeoutMs.
                    timeout = 1000;
                }

                if( remaining == 0 ){
                    if( !packageHead ){
                        BleApi.result.setResult(65548,0);
                        return -3;
                    }
                    else{
                        byte[] dbg2 = new byte[datalen];
                        for( int i = 0; i < dbg2.length; i++ ) dbg2[i] = resp[i];
                        DebugUtil.writeBleLog("recv frame:" + DebugUtil.bytesToHex(dbg2, 0, dbg2.length));
                        System.out.println("recvBleFrame: len = "+datalen);
                        return datalen;
                    }
                }
                continue;
            }
            if( System.currentTimeMillis() - startTime > timeout){
                BleApi.result.setResult(65538,0);
                return -2;
            }
        }
    }

    /**
     * Retries receiveFrame after format, sequence or checksum errors, whose bytes are already
     * consumed from the buffer, until responseTimeoutMs has passed since the first attempt. A
     * success or a timeout (-2) from receiveFrame is returned at once.
     */
    public static int receiveWithRetry(byte[] resp){
        int rc;
        int timeout;
        long startTime;

        timeout = responseTimeoutMs;
        startTime = System.currentTimeMillis();

        while(true){
            rc = receiveFrame( (byte)sequence, resp );
            if( rc >= 0 ){
                return rc;
            }
            else if( rc == -2 ){
                DebugUtil.writeBleLog("recvFrame: timeout");
                return rc;
            }
            // rc is reused here to hold the elapsed milliseconds.
            rc = (int)(System.currentTimeMillis() - startTime);

            if( rc > timeout){
                BleApi.result.setResult(65538,0);
                return -2;
            }
        }
    }

    /**
     * Writes one frame to characteristic 0000FF01 of service 0000FF12 and waits for onWriteAck,
     * polling every 15 ms for 12 polls (about 180 ms). Without an acknowledgement, the frame is
     * written once more. The result is true whenever gatt is set, acknowledged or not.
     */
    public static boolean writeFrame(byte[] data){
        if( data == null ){
            return false;
        }
        if(gatt == null){
            BleApi.result.setResult(65542, 0);
            DebugUtil.writeBleLog("Ble Disconnected");
            return false;
        }
        System.out.println("data.len="+data.length);

        // Cleared before writing so an acknowledgement of an earlier frame is not taken for this
        // one.
        ackReceived = false;

        UUID service = UUID.fromString("0000FF12-0000-1000-8000-00805F9B34FB");
        UUID characteristic = UUID.fromString("0000FF01-0000-1000-8000-00805F9B34FB");

        BluetoothGattCharacteristic bleCharacteristic;
        bleCharacteristic = gatt.getService(service).getCharacteristic(characteristic);
        bleCharacteristic.setValue(data);
        for(int i = 0; i < 2; i++){
            gatt.writeCharacteristic(bleCharacteristic);

            DebugUtil.writeBleLog("send frame:" + DebugUtil.bytesToHex(data, 0, data.length));

            // 等待回应, 但不要永远等待
            int stat = 0;
            while(true){
                DebugUtil.sleepMillis(15);
                if( ackReceived ){
                    break;
                }
                if( stat > 10){
                    stat++;
                    break;
                }
                stat++;
            }
            if( ackReceived ){
                // Example: an acknowledgement seen after the third 15 ms sleep leaves stat at 2,
                // so 45 ms is logged.
                DebugUtil.writeBleLog( "wait " +((stat+1) * 15)  + "ms");
                break;
            }
            else {
                DebugUtil.writeBleLog("resend data");
            }

        }
        return true;
    }


    /**
     * Splits len bytes of data into ceil(len / blockSize) frames, or one empty frame for len 0,
     * under a new sequence number. The first frame carries flag 0x80, and every frame carries the
     * count of frames left after it. Example: len 30 with blockSize 13 gives frames of 13, 13 and
     * 4 bytes with counts 2, 1 and 0. Returns false at the first failed write.
     */
    public static boolean buildAndSendFrames(byte cmd, byte[] data, int len){
        int alen = len;
        int blocks, n;
        byte[] block;
        int base;

        System.out.println("buildBleFrame: cmd = " + cmd +",len = "+ alen);

        // Dropping buffered bytes before sending keeps leftovers from an earlier reply out of this
        // command's reply.
        clearBuffer();

        if(len > maxFrameSize){
            BleApi.result.setResult(65540, 0);
            return false;
        }

        if(len == 0){
            blocks = 1;
        }
        else {
            blocks = len / blockSize;
            if ( (len % blockSize) != 0 ){
                blocks += 1;
            }
        }

        // 追加序列号
        sequence += 1;
        // Advances the sequence modulo 16 before the frames go out, so 15 wraps to 0; receiveFrame
        // requires the reply to carry the same value.
        sequence &= 0x0F;
        if(sequence > 0x0F) sequence = 0x00;

        int n1 = 0;
        for(int i = 1; i <= blocks; i++) {
            if(i < blocks){
                n = blockSize;
            }
            else{
                // The last frame takes the remainder, or a full block when len divides evenly: len
                // 26 gives two 13-byte frames.
                n = len % blockSize;
                if( n == 0 && len > 0 ){
                    n = blockSize;
                }
            }
            block = new byte[ n + 6 ];
            block[0] = 0x33;
            if( i == 1){
                block[1] = (byte)((0x80|sequence) & 0xFF);
            }
            else{
                block[1] = (byte)(sequence & 0xFF);
            }
            if( writeWithResponse ){
                block[1] |= 0x40;
            }
            block[2] = cmd;
            block[3] = (byte)((blocks - i)&0x7F);
            block[4] = (byte)n;

            if(n > 0){
                base = n1;
                System.arraycopy(data, base, block, 5, n);
            }

            n1 += n;
            // Example: a parameterless 0x15 command with sequence 1 is 33 81 15 00 00, whose XOR
            // checksum is A7.
            byte checksum = computeChecksum(block, 5+n);
            base = 5+n;
            block[base] = checksum;

            if( !writeFrame(block) ){
                return false;
            }
        }
        return true;
    }

    /**
     * XOR of the first len bytes; the result is 0 when len is 0.
     */
    public static byte computeChecksum(byte[] data, int len){
        byte value = 0;

        for(int i = 0; i < len; i++){
            value ^= data[i];
        }
        return value;
    }
}
