/*
 * Models OBU frames as bytes. FrameBuilder encodes a command code, a sub-code and a data slice
 * into one array. ObuResponse decodes a byte range into a code, sub-code, optional flag and
 * payload. Both expose their first byte through getCommandCode. Each side picks its byte layout by
 * switching on that first byte: the builder writes no length, a one-byte length, or a two-byte
 * little-endian length. The parser reads a flag plus a two-byte length, a two-byte length, or a
 * one-byte length. The CODE_ constants are not read anywhere in this class.
 */
package obu.ble.link;

import java.io.ByteArrayOutputStream;

public abstract class ObuFrame {
    public static final int CODE_NONE = 0x00;
    public static final int CODE_81 = 0x81;
    public static final int CODE_83 = 0x83;
    public static final int CODE_91 = 0x91;
    public static final int CODE_93 = 0x93;
    public static final int CODE_A0 = 0xA0;
    public static final int CODE_A1 = 0xA1;
    public static final int CODE_CF = 0xCF;
    public static final int CODE_E1 = 0xE1;
    public static final int CODE_E2 = 0xE2;
    public static final int CODE_E3 = 0xE3;
    public static final int CODE_EC = 0xEC;
    public static final int CODE_F0 = 0xF0;
    public static final int CODE_F5 = 0xF5;
    public static final int CODE_F6 = 0xF6;
    public static final int CODE_F7 = 0xF7;
    public static final int CODE_F8 = 0xF8;
    public static final int CODE_FA = 0xFA;
    public static final int CODE_FB = 0xFB;
    public static final int CODE_FC = 0xFC;
    public static final int CODE_FD = 0xFD;
    public static final int CODE_FF = 0xFF;

    public abstract byte getCommandCode();

    public static class ObuResponse extends ObuFrame {
        public byte code = 0;
        public byte subCode = 0;
        public byte[] payload;
        public byte flag = 0;
        public byte[] scratch;

        public ObuResponse() {
        }

        public boolean parseBytes(byte[] parsedBytes) {
            return this.parseRange(parsedBytes, 0, parsedBytes.length);
        }

        /**
         * Each byte is sign-extended before shifting, so code 0xB3 with subCode 0x01 gives
         * 0xFFB30100, not 0x00B30100. The low eight bits are always zero.
         */
        public int getPacketKey() {
            return (this.code << 16) | (this.subCode << 8);
        }

        /**
         * Returns false for unknown codes or when the declared length runs past dateLen. code and
         * subCode are set once dateLen is at least 2, so a failed parse can still change them,
         * while payload keeps its earlier value.
         */
        public boolean parseRange(byte[] parsingBytes, int offset, int dateLen) {
            int payloadLen;

            if (dateLen < 2) {
                return false;
            }
            this.code = parsingBytes[offset];
            this.subCode = parsingBytes[offset + 1];

            // Masking with 0xFF lets the switch match unsigned case values such as 0xB3.
            switch (code & 0xFF) {
                case 0xB3:
                case 0xB4:
                case 0xBA:
                    // flag byte, then 16-bit little-endian length
                    if (dateLen < 5) {
                        return false;
                    }
                    this.flag = parsingBytes[offset + 2];
                    // For B3 01 7E 02 00 AA BB, the flag is 0x7E and the length is 2; since 2 + 5
                    // <= 7, the payload is AA BB.
                    payloadLen = ((parsingBytes[offset + 3] & 0xFF) | ((parsingBytes[offset + 4] & 0xFF) << 8));
                    // The length is at most 65535, so the sum cannot overflow. Bytes past the
                    // payload within dateLen are ignored.
                    if (payloadLen + 5 > dateLen) {
                        return false;
                    }
                    this.payload = new byte[payloadLen];
                    if (payloadLen > 0) {
                        System.arraycopy(parsingBytes, offset + 5, this.payload, 0x00, payloadLen);
                    }
                    break;
                case 0xB6:
                case 0xB7:
                case 0xBB:
                    // 16-bit little-endian length
                    if (dateLen < 4) {
                        return false;
                    }
                    // Same as above but without a flag: B6 01 03 00 11 22 33 gives a three-byte
                    // payload.
                    payloadLen = ((parsingBytes[offset + 2] & 0xFF) | ((parsingBytes[offset + 3] & 0xFF) << 8));
                    if (payloadLen + 4 > dateLen) {
                        return false;
                    }
                    this.payload = new byte[payloadLen];
                    if (payloadLen > 0) {
                        System.arraycopy(parsingBytes, offset + 4, this.payload, 0x00, payloadLen);
                    }
                    break;
                case 0xB2:
                case 0xB5:
                case 0xB8:
                case 0xB9:
                case 0xFF:
                    // single length byte
                    if (dateLen < 3) {
                        return false;
                    }
                    // A single unsigned length byte caps this payload at 255 bytes.
                    payloadLen = (parsingBytes[offset + 2] & 0xFF);
                    if (payloadLen + 3 > dateLen) {
                        return false;
                    }
                    this.payload = new byte[payloadLen];
                    if (payloadLen > 0) {
                        System.arraycopy(parsingBytes, offset + 3, this.payload, 0x00, payloadLen);
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }

        @Override
        public byte getCommandCode() {
            return code;
        }
    }

    public static class FrameBuilder extends ObuFrame {
        /**
         * Both constructors overwrite this initial value. The no-argument constructor sets code to
         * 0, which encode treats as unknown and turns into an empty array. subCode stays 0xFF
         * unless a caller changes it.
         */
        public byte code = (byte) 0xFF;
        public byte subCode = (byte) 0xFF;
        public byte[] data = new byte[0];
        /**
         * encode writes only data[dataOffset, dataOffset + dataLength), so dataLength, not
         * data.length, sets the frame size.
         */
        public int dataOffset = 0;
        public int dataLength = 0;

        public FrameBuilder() {
            this((byte) 0);
        }

        public FrameBuilder(byte commandCode) {
            this.code = commandCode;
        }

        @Override
        public byte getCommandCode() {
            return this.code;
        }

        public byte[] encode() {
            byte[] dateBytes;

            // A null data array is replaced so the writes below have an array to read. With
            // dataLength 0, nothing from it is written.
            if (this.data == null) {
                this.data = new byte[0];
            }
            switch (this.code & 0xFF) {
                case 0xA0:
                case 0xA2:
                case 0xA8:
                    // These codes carry no sub-code, length or data; for example, 0xA2 encodes as
                    // the single byte A2.
                    dateBytes = new byte[1];
                    dateBytes[0] = this.code;
                    break;
                case 0xA3:
                case 0xA4:
                case 0xAA:
                    // The layout is code, subCode, the low byte of dataLength, its high byte, then
                    // data. For example, code A3 with subCode 01 and data 11 22 33 gives A3 01 03
                    // 00 11 22 33. The stream grows past 1024 if needed.
                    ByteArrayOutputStream outBuf = new ByteArrayOutputStream(1024);
                    outBuf.write(this.code);
                    outBuf.write(this.subCode);
                    outBuf.write(this.dataLength & 0xFF);
                    outBuf.write((this.dataLength >> 8) & 0xFF);
                    if (this.dataLength > 0) {
                        outBuf.write(this.data, this.dataOffset, this.dataLength);
                    }
                    dateBytes = outBuf.toByteArray();
                    break;
                case 0xA5:
                case 0xA9:
                    // No sub-code and a single length byte: A9 with data 11 22 gives A9 02 11 22.
                    ByteArrayOutputStream outBuf1 = new ByteArrayOutputStream(1024);
                    outBuf1.write(this.code);
                    outBuf1.write(this.dataLength);
                    if (this.dataLength > 0) {
                        outBuf1.write(this.data, this.dataOffset, this.dataLength);
                    }
                    dateBytes = outBuf1.toByteArray();
                    break;
                case 0xA6:
                case 0xA7:
                case 0xAB:
                    // Like the tagged layout but without subCode: A7 with data 11 22 gives A7 02
                    // 00 11 22.
                    ByteArrayOutputStream outBuf2 = new ByteArrayOutputStream(1024);
                    outBuf2.write(this.code);
                    outBuf2.write(this.dataLength & 0xFF);
                    outBuf2.write((this.dataLength >> 8) & 0xFF);
                    if (this.dataLength > 0) {
                        outBuf2.write(this.data, this.dataOffset, this.dataLength);
                    }
                    dateBytes = outBuf2.toByteArray();
                    break;
                default:
                    // Unknown codes give an empty array rather than an exception, so callers get a
                    // zero-length frame.
                    dateBytes = new byte[0];
                    break;
            }
            return dateBytes;
        }
    }
}
