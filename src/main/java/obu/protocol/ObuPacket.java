/*
 * Encodes and decodes the small key/value messages carried in transport packets. Each field is a
 * key byte whose value >>3 is the field number, followed by a number, or by a length and bytes.
 * Numbers go through packetInt and unpackInt, which put the highest 7-bit group first. The parsers
 * read fields in a fixed order and return null when a required field is missing; the writers build
 * into fixed-size scratch arrays and return a trimmed copy. ObuClient uses these to read and
 * answer the handshake and to carry sub-packets.
 */
package obu.protocol;

import android.util.Log;

import java.nio.charset.Charset;

public class ObuPacket {
    public static final String TAG = "c";

    static public int ECI_req_auth_VALUE = 10001;
    static public int ECI_resp_auth_VALUE = 20001;
    static public int ECI_req_sendData_VALUE = 10002;
    static public int ECI_req_init_VALUE = 10003;
    static public int ECI_resp_init_VALUE = 20002;
    static public int ECI_push_recvData_VALUE = 30001;

    /**
     * Writes v as 7-bit groups, most significant first, with 0x80 on every byte but the last, and
     * returns the count written. 300 gives 0x82 0x2C and returns 2, and 0 gives one 0x00 byte. A
     * negative value stops after one byte, because the shifted value stays negative.
     */
    static public int packetInt(byte[] output, int pos, long v) {
        int result = 0;
        long val = v;
        byte[] buff = new byte[8];
        do {
            buff[result] = (byte) (val & 0x7F);
            val = val >> 7;
            if (result > 0) buff[result] |= 0x80;
            result++;
        } while (val > 0);

        for (int i = result - 1; i >= 0; --i) output[pos++] = buff[i];
        return result;
    }

    /**
     * Lets unpackInt hand back the decoded number alongside its consumed-byte count.
     */
    static public class ValueHolder<T> {
        public T val;
    }

    /**
     * Inverse of packetInt: consumes bytes while 0x80 is set and input remains, and returns how
     * many were read. 0x82 0x2C gives 300 and returns 2; wider results are truncated to int.
     */
    static public int unpackInt(byte[] input, int start, ValueHolder<Integer> num) {
        long lval = 0;
        int pos = start;
        int flag;
        do {
            lval = (lval << 7) | (input[pos] & 0x7F);
            flag = input[pos] & 0x80;
            pos++;
        } while (flag > 0 && pos < input.length);
        num.val = new Integer((int) lval);
        return pos - start;
    }

    static public class DeviceInfo {
        public byte[] mMac;
        public String mDeviceName;

        /**
         * Expects field 3 at index 2, then fields 4 and 5, each a number that is read and
         * discarded; field 2 or any other order returns null. Fields 6, 10 and 11 are skipped
         * using a one-byte length, field 7 becomes the MAC and field 12 the name. Each of these is
         * optional but recognised only in that ascending order, and the first two bytes are never
         * read.
         */
        static public DeviceInfo parseFrom(byte[] data) {
            DeviceInfo info = new DeviceInfo();
            int offset = 0;
            ValueHolder<Integer> i = new ValueHolder<>();

            int length = data.length;
            //第一项操作码
            int opCode = (data[2] & 0xff) >> 3;
            offset = 3;
            //是md5认证
            if (opCode == 2) {
                Log.d(TAG, "Md5DeviceTypeAndDeviceId 应该不存在");
                return null;
            } else if (opCode == 3) {
                // offset already points past the key byte, so this reads field 3's value; each
                // later field steps over its key byte first.
                offset += unpackInt(data, offset, i);
                opCode = (data[offset] & 0xff) >> 3;
                if (opCode == 4) {
                    offset += 1;
                    offset += unpackInt(data, offset, i);
                    opCode = (data[offset] & 0xff) >> 3;
                    if (opCode == 5) {
                        offset += 1;
                        offset += unpackInt(data, offset, i);
                        opCode = (data[offset] & 0xff) >> 3;
                        //以下字段的长度只占一个字节
                        if (opCode == 6) {
                            offset += 1;
                            int n = data[offset] & 0xff;
                            offset += 1 + n;
                            opCode = (data[offset] & 0xff) >> 3;
                        }
                        if (opCode == 7) {
                            offset += 1;
                            int n = data[offset] & 0xff;
                            offset += 1;
                            // A declared length longer than the remaining bytes returns null
                            // rather than a partial MAC.
                            if (n > length - offset) {
                                return null;
                            }
                            info.mMac = new byte[n];
                            System.arraycopy(data, offset, info.mMac, 0, n);
                            offset += n;
                            // Running out of bytes after the MAC yields field 0, so the remaining
                            // optional fields are skipped.
                            opCode = offset < length ? (data[offset] & 0xff) >> 3 : 0;
                        }
                        if (opCode == 10) {
                            offset += 1;
                            int n = data[offset] & 0xff;
                            offset += 1 + n;
                            opCode = (data[offset] & 0xff) >> 3;
                        }
                        if (opCode == 11) {
                            offset += 1;
                            int n = data[offset] & 0xff;
                            offset += 1 + n;
                            opCode = (data[offset] & 0xff) >> 3;
                        }
                        if (opCode == 12) {
                            offset += 1;
                            int n = data[offset] & 0xff;
                            offset += 1;
                            if (n > length - offset) {
                                return null;
                            }
                            // The name is decoded with the platform default charset.
                            info.mDeviceName = new String(data, offset, n, Charset.defaultCharset());
                        }
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else {
                return null;
            }
            return info;
        }

        public String getDeviceName() {
            return mDeviceName;
        }

        public byte[] getMac() {
            return mMac;
        }
    }

    static public class DataPacket {
        public byte[] mData;

        /**
         * Reads the layout DataPacketWriter produces: two leading bytes, then field 2 at index 2
         * with a numeric length and that many data bytes. Bytes after the data are ignored, and a
         * negative or overlong length returns null.
         */
        static public DataPacket parseFrom(byte[] data) {
            DataPacket packet = new DataPacket();
            int offset = 0;
            ValueHolder<Integer> i = new ValueHolder<>();

            if (data.length < 4) {
                Log.d(TAG,"Data format error");
                return null;
            }
            int opCode = (data[2] & 0xff) >> 3;
            offset = 3;

            //第一个字段为data
            if (opCode == 2) {
                offset += unpackInt(data, offset, i);
                int n = i.val;
                if (n < 0 || n > data.length - offset) {
                    Log.d(TAG,"Data format error");
                    return null;
                }
                packet.mData = new byte[n];
                System.arraycopy(data, offset, packet.mData, 0, n);
                return packet;
            } else {
                Log.d(TAG,"Data format error");
                return null;
            }
        }

        public byte[] getData() {
            return mData;
        }
    }

    static public class DataPacketWriter {
        public byte[] mData;

        /**
         * Keeps the caller's array itself. The three-argument overload copies instead, which lets
         * sendSubPackets reuse its buffer.
         */
        public void setData(byte[] mData) {
            this.mData = mData;
        }

        /**
         * Output is 0x0A 0x00, then key 0x12, the length and the data, so 7 data bytes give 0A 00
         * 12 07 followed by them. All of it must fit the 512-byte scratch array; a default
         * sub-packet is at most 100 bytes.
         */
        public byte[] toBytes() {
            int pos = 0;
            byte[] output = new byte[512];
            byte[] data;
            output[pos++] = 0x0A;
            output[pos++] = 0x00;
            output[pos++] = 0x12;

            pos += packetInt(output, pos, mData.length);

            data = mData;
            System.arraycopy(data, 0, output, pos, mData.length);
            pos += mData.length;

            data = new byte[pos];
            System.arraycopy(output, 0, data, 0, pos);
            return data;
        }

        public void setData(byte[] mData, int offset, int length) {
            this.mData = new byte[length];
            System.arraycopy(mData, offset, this.mData, 0, length);
        }
    }

    static public class AuthResponse {
        public int mErrCode;
        public byte[] mAesSessionKey;

        public void setErrCode(int mErrCode) {
            this.mErrCode = mErrCode;
        }

        public void setAesSessionKey(byte[] mAesSessionKey) {
            this.mAesSessionKey = mAesSessionKey;
        }

        /**
         * Field 1 is a nested message holding only the error code as its field 1, and field 2 is
         * the session key with its length. Error 0 and an empty key give 0A 02 08 00 12 00;
         * mAesSessionKey must be set, since its length is always read.
         */
        public byte[] toBytes() {
            int pos = 0;
            int num = 0;
            byte[] output = new byte[256];
            byte[] temp = new byte[32];
            byte[] data;
            temp[pos++] = 0x08;
            pos += packetInt(temp, pos, mErrCode);
            num = pos;
            pos = 0;
            output[pos++] = 0x0A;
            pos += packetInt(output, pos, num);

            data = temp;
            System.arraycopy(data, 0, output, pos, num);
            pos += num;

            output[pos++] = 0x12;
            pos += packetInt(output, pos, this.mAesSessionKey.length);
            if (this.mAesSessionKey.length > 0) {
                data = this.mAesSessionKey;
                System.arraycopy(data, 0, output, pos, this.mAesSessionKey.length);
                pos += this.mAesSessionKey.length;
            }
            data = new byte[pos];
            System.arraycopy(output, 0, data, 0, pos);
            return data;
        }
    }

    static public class InitRequest {
        /**
         * Skips field 2 using the one-byte length at index 3 and steps over field 3's key. Nothing
         * read is stored, and a new object is always returned, never null.
         */
        static public InitRequest parseFrom(byte[] data) {
            InitRequest request = new InitRequest();
            int length = data.length;
            int offset = 2;
            if (offset < length && (data[offset] & 0xff) >> 3 == 2) {
                offset = 4 + (data[3] & 0xff);
            }
            if (offset < length && (data[offset] & 0xff) >> 3 == 3) {
                offset++;
                byte fieldValue = data[offset];
            }
            return request;
        }
    }

    static public class InitResponse {
        public int mErrCode;
        public int mUserIdHigh;
        public int mUserIdLow;

        public void setErrCode(int mErrCode) {
            this.mErrCode = mErrCode;
        }

        public void setUserIdHigh(int mUserIdHigh) {
            this.mUserIdHigh = mUserIdHigh;
        }

        public void setUserIdLow(int mUserIdLow) {
            this.mUserIdLow = mUserIdLow;
        }

        /**
         * Uses the same nested error-code field as AuthResponse, then the user ids as fields 2 and
         * 3; all zeros give 0A 02 08 00 10 00 18 00.
         */
        public byte[] toBytes() {
            int pos = 0;
            int num = 0;
            byte[] output = new byte[256];
            byte[] temp = new byte[32];
            byte[] data;
            temp[pos++] = 0x08;
            pos += packetInt(temp, pos, mErrCode);
            num = pos;

            pos = 0;
            output[pos++] = 0x0A;
            pos += packetInt(output, pos, num);

            data = temp;
            System.arraycopy(data, 0, output, pos, num);
            pos += num;

            output[pos++] = 0x10;
            pos += packetInt(output, pos, mUserIdHigh);

            output[pos++] = 0x18;
            pos += packetInt(output, pos, mUserIdLow);

            data = new byte[pos];
            System.arraycopy(output, 0, data, 0, pos);
            return data;
        }
    }
}
