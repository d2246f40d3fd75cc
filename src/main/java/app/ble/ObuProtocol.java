/*
 * Encodes and decodes the messages carried inside BleClient packets. It uses protobuf-style tag
 * bytes (field number shifted left by 3, wire type in the low bits) but its own
 * most-significant-first varint. Request classes fill a scratch array with fields and return a
 * trimmed copy. Response parsers walk an index p from offset 2 and return null when a required tag
 * is missing or a tag sits at the buffer's end. PayloadMessage and DataFrame wrap data
 * sub-packets, while the Auth and Init classes serve the connect handshake.
 */
package app.ble;

import android.util.Log;

import java.nio.charset.Charset;

public class ObuProtocol {
    public static final String TAG = "c";

    public static int CMD_DEVICE_TYPE = 10001;
    public static int CMD_DEVICE_ID = 10002;
    public static int CMD_SESSION = 10003;
    /**
     * MSG_AUTH and MSG_INIT are the command numbers of the two handshake messages; MSG_DATA marks
     * data sub-packets.
     */
    public static int MSG_AUTH = 20001;			// 认证数据包
    public static int MSG_INIT = 20002;			// 初始化数据包
    public static int MSG_DATA = 30001;			// 数据包 Data

    // 按 7 bit 分组写入, 高位组在前, 返回写入的字节数
    public static int encodeVarint(byte[] buffer, int offset, long value) {
        byte[] bytes = new byte[8];
        int count = 0;
        do {
            bytes[count] = (byte)(value & 0x7F);
            value >>= 7;
            if(count > 0) {
                bytes[count] |= 0x80;
            }
            count++;
        } while(value > 0);

        for(int i = count - 1; i >= 0; i--)
            buffer[offset++] = bytes[i];
        return count;
    }

    /*
     * 读取 encodeVarint 写入的数值
     * buffer = 源缓冲区
     * offset = 开始位置
     * 数值存入 ivalue, 返回所占字节数
     */
    public static int decodeVarint(byte[] buffer, int offset, Holder<Integer> ivalue) {
        int result;
        long value = 0;
        int o = offset;
        do {
            if(o >= buffer.length) {
                ivalue.value = new Integer(-1);
                return o - offset;
            }
            result = buffer[o] & 0x80;
            value = (value << 7) | (int)(buffer[o] & 0x7f);
            o++;
        } while(result > 0);

        ivalue.value = new Integer((int)value);
        return o - offset;
    }

    /*
     * 外层封装: 字段 1 为空, 字段 2 为负载
     */
    public static class PayloadMessage {
        public byte[] payload;

        public void setPayload(byte[] payload) {
            this.payload = payload;
        }

        public void setPayloadRange(byte[] buffer, int offset, int len) {
            // Copies the range, so later writes to the caller's buffer do not change this payload.
            this.payload = new byte[len];
            System.arraycopy(buffer, offset, this.payload, 0, len);
        }

        public byte[] encode() {
            // The 512-byte scratch limits the payload to 512 minus the 3 tag bytes and the varint
            // length. Sub-packets at the default chunkSize are 100 bytes.
            byte[] bytes = new byte[512];

            bytes[0] = 0x0a;
            bytes[1] = 0x00;
            bytes[2] = 0x12;

            int len = encodeVarint(bytes, 3, payload.length);
            int off = 3 + len;
            System.arraycopy(this.payload, 0, bytes, off, this.payload.length);
            off += this.payload.length;

            byte[] buffer = new byte[off];
            System.arraycopy(bytes, 0, buffer, 0, off);
            return buffer;
        }

    }



    /*
     * 认证请求
     * 包含 deviceType 与 token
     */
    public static class AuthRequest {
        public int deviceType;
        public byte[] token;

        public void setDeviceType(int type) {
            deviceType = type;
        }

        public void setToken(byte[] token) {
            this.token = token;
        }

        public byte[] encode() {
            byte[] bytes = new byte[256];

            byte[] buffer = new byte[32];
            buffer[0] = 0x08;
            // p is the length of the nested message: the 0x08 tag plus the varint bytes.
            int p = encodeVarint(buffer, 1, deviceType) + 1;	// device type

            int i = 0;
            bytes[i++] = 0x0a;
            i += encodeVarint(bytes, i, p);
            System.arraycopy(buffer, 0, bytes, i, p);
            i += p;

            bytes[i++] = 0x12;				// token
            i += encodeVarint(bytes, i, this.token.length);
            if(this.token.length > 0) {
                System.arraycopy(this.token, 0, bytes, i, this.token.length);
                i += this.token.length;
            }

            buffer = new byte[i];
            System.arraycopy(bytes, 0, buffer, 0, i);
            return buffer;
        }
    }

    /*
     * 认证应答
     */
    public static class AuthResponse {
        public byte[] digest;
        public String deviceTypeId;

        public String getDeviceTypeId() {
            return deviceTypeId;
        }

        public byte[] getDigest() {
            return digest;
        }


        /**
         * Requires varint fields 3, 4 and 5 in that order, starting at offset 2, and rejects a
         * field 2 tag there. Optional fields 6, 7, 10, 11 and 12 may follow in that order, each
         * with a one-byte length. Parsing returns what it has once the buffer ends between fields,
         * but returns null when a tag is the last byte.
         */
        static public AuthResponse parse(byte[] buffer) {
            int size = buffer.length;
            int p = 2;
            int id;
            int len;
            Holder<Integer> ivalue = new Holder<Integer>();

            AuthResponse self = new AuthResponse();

            if(p >= size)
                return null;
            id = (buffer[p] & 0xFF) >> 3;
            if(id == 2) {		// Md5DeviceTypeAndDeviceId
                Log.d(TAG, "Md5DeviceTypeAndDeviceId 应该不存在");
                return null;
            }
            // 字段 3, 4, 5 必须依次存在, 其值不保存
            id = (buffer[p] & 0xFF) >> 3;
            if(id != 3)
                return null;
            p++;
            p += decodeVarint(buffer, p, ivalue);

            if(p >= size)
                return null;
            id = (buffer[p] & 0xFF) >> 3;
            if(id != 4)
                return null;
            p++;
            p += decodeVarint(buffer, p, ivalue);

            if(p >= size)
                return null;
            id = (buffer[p] & 0xFF) >> 3;
            if(id != 5)
                return null;
            p++;
            p += decodeVarint(buffer, p, ivalue);

            // 字段 6 跳过
            if(p >= size)
                return self;
            id = (buffer[p] & 0xFF) >> 3;
            if(id == 6) {
                p++;
                if(p >= size)
                    return null;
                // Skips the field 6 body: its one-byte length plus the length byte itself.
                p += (int)(buffer[p] & 0xFF);
                p++;
            }
            if(p >= size)
                return self;
            id = (buffer[p] & 0xFF) >> 3;
            if(id == 7) {
                p++;
                if(p >= size)
                    return null;
                len = (int)(buffer[p++] & 0xFF);
                // Rejects a digest length that runs past the end of the buffer.
                if(len > size - p)
                    return null;

                self.digest = new byte[len];
                System.arraycopy(buffer, p, self.digest, 0, len);
                p += len;
            }

            // 字段 10, 11 跳过
            if(p >= size)
                return self;
            id = (buffer[p] & 0xFF) >> 3;
            if(id == 10) {
                p++;
                if(p >= size)
                    return null;
                p += (int)(buffer[p] & 0xFF);
                p++;
            }
            if(p >= size)
                return self;
            id = (buffer[p] & 0xFF) >> 3;
            if(id == 11) {
                p++;
                if(p >= size)
                    return null;
                p += (int)(buffer[p] & 0xFF);
                p++;
            }

            if(p >= size)
                return self;
            id = (buffer[p] & 0xFF) >> 3;
            if(id == 12) {
                p++;
                if(p >= size)
                    return null;
                len = (int)(buffer[p++] & 0xFF);
                if(len > size - p)
                    return null;
                // deviceTypeId is decoded with the platform default charset.
                self.deviceTypeId = new String(buffer, p, len, Charset.defaultCharset());
                p += len;
            }

            return self;

        }
    }


    /*
     * InitReq.algorithm
     * InitReq.interval
     * InitReq.retries
     */
    public static class InitRequest {
        public int algorithm;
        public int interval;
        public int retries;

        public void setAlgorithm(int algorithm) {
            this.algorithm = algorithm;
        }

        public void setInterval(int interval) {
            this.interval = interval;
        }

        public void setRetries(int retries) {
            this.retries = retries;
        }


        public byte[] encode() {
            byte[] bytes = new byte[256];
            byte[] buffer = new byte[32];

            buffer[0] = 0x08;
            int p = 1 + encodeVarint(buffer, 1, this.algorithm);

            int i = 0;
            bytes[i++] = 0x0a;
            i += encodeVarint(bytes, i, p);
            System.arraycopy(buffer, 0, bytes, i, p);
            i += p;

            bytes[i++] = 0x10;
            i += encodeVarint(bytes, i, this.interval);

            bytes[i++] = 0x18;
            i += encodeVarint(bytes, i, this.retries);

            buffer = new byte[i];
            System.arraycopy(bytes, 0, buffer, 0, i);
            return buffer;
        }
    }

    /*
     * 初始化回应
     */
    public static class InitResponse {
        /**
         * Keeps no values. It skips an optional field 2 by its one-byte length and reads a field 3
         * length. It returns null only when either tag is the last byte, so callers can use the
         * result only as a format check.
         */
        static public InitResponse parse(byte[] buffer) {
            int size = buffer.length;
            int p = 2;
            int id;
            int len;

            InitResponse self = new InitResponse();

            if(p < size) {
                id = (buffer[p] & 0xFF) >> 3;
                if(id == 2) {
                    p++;
                    if(p >= size)
                        return null;
                    p += 1 + (int)(buffer[p] & 0xFF);
                }
            }

            if(p < size) {
                id = (buffer[p] & 0xFF) >> 3;
                if(id == 3) {
                    p++;
                    if(p >= size)
                        return null;
                    len = (int)(buffer[p] & 0xFF);
                }
            }
            return self;
        }
    }




    /*
     * 数据包
     */
    public static class DataFrame {
        public byte[] payload;
        public byte[] getPayload() {
            return payload;
        }
        /**
         * Skips two bytes (the empty field 1 that PayloadMessage.encode writes), requires a field
         * 2 tag and reads its varint length. A -1 from a truncated varint, or a length running
         * past the buffer end, gives null. Bytes after the payload are ignored.
         */
        static public DataFrame parse(byte[] buffer) {
            Holder<Integer> ivalue = new Holder<Integer>();

            DataFrame self = new DataFrame();
            int len;
            int p = 2;

            if(buffer == null || buffer.length <= p) {
                Log.d(TAG, "Data format error");
                return null;
            }
            int id = (buffer[p] & 0xff) >> 3;		// data format == length-delimited
            if(id != 2) {
                Log.d(TAG, "Data format error");
                return null;
            }
            p++;
            p += decodeVarint(buffer, p, ivalue);		// get length
            len = (int)ivalue.value;
            if(len < 0 || len > buffer.length - p) {
                Log.d(TAG, "Data format error");
                return null;
            }

            self.payload = new byte[len];
            System.arraycopy(buffer, p, self.payload, 0, len);

            return self;
        }
    }

    /**
     * A mutable box that lets decodeVarint return the decoded value alongside its byte count.
     */
    public static class Holder<T> {
        public T value;
    }
}
