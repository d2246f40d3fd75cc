/*
 * Encodes outgoing command frames and decodes incoming response frames in a byte protocol whose
 * first byte is the frame type. CommandFrame.toBytes picks a layout by type: the type byte alone,
 * type plus data type plus 16-bit little-endian length, type plus one-byte length, or type plus
 * 16-bit length, each followed by the data slice. DataBuffer.parseBytes reads type and status,
 * then a type-specific header, and copies the payload into mData. It returns false when the type
 * is not listed or the input is shorter than the declared frame.
 */
package obu.ble;

import java.io.ByteArrayOutputStream;

public abstract class ObuFrame {
    public abstract byte getType();

    /**
     * Held as int in 0..255, so a byte must be masked with 0xFF before comparing; for example
     * (byte)0xE3 is -29 unmasked.
     */
    public static final int ERROR_OK                = 0x00;
    public static final int ERROR_CARD              = 0xE3;
    public static final int ERROR_CARD_TYPE         = 0xA0;
    public static final int ERROR_UNKNOWN           = 0xA1;
    public static final int ERROR_UNSUPPORT_COMMAND = 0xE2;
    public static final int ERROR_AUTHOR            = 0xEC;
    public static final int ERROR_COMPARE           = 0xE1;
    public static final int ERROR_EXEC_COMMAND      = 0xCF;
    public static final int ERROR_DATA_LENGTH       = 0xFF;
    public static final int ERROR_COMM_TIMEOUT1     = 0x81;
    public static final int ERROR_COMM_TIMEOUT2     = 0x83;
    public static final int ERROR_COMM_TIMEOUT3     = 0x91;
    public static final int ERROR_SPLIT_PACKET      = 0x93;
    public static final int ERROR_ACCESS_TIMEOUT    = 0xFD;
    public static final int ERROR_NO_ANSWER         = 0xFC;
    public static final int ERROR_BIT_CONFLICT      = 0xFB;
    public static final int ERROR_PARITY            = 0xFA;
    public static final int ERROR_CRC               = 0xF7;
    public static final int ERROR_BCC               = 0xF6;
    public static final int ERROR_RECV_BYTE         = 0xF5;
    public static final int ERROR_FIFO_OVERFLOW     = 0xF8;
    public static final int ERROR_RECV_BIT          = 0xF0;

    public static class CommandFrame extends ObuFrame {
        public byte   mType       = (byte)0xFF;
        /**
         * Written only by the 0xA3/0xA4/0xAA layout.
         */
        public byte   mDataType   = (byte)0xFF;
        public byte[] mData       = new byte[0];
        /**
         * toBytes writes exactly mDataLength bytes of mData starting at mDataOffset, so that range
         * must lie inside mData or write throws IndexOutOfBoundsException.
         */
        public int    mDataOffset = 0, mDataLength = 0;

        @Override
        public byte getType() {
            return mType;
        }

        /**
         * Type 0 matches no case in toBytes, so it encodes to an empty array until mType is set.
         */
        public CommandFrame() { this((byte)0); }
        public CommandFrame(byte type) {
            mType = type;
        }
        public byte[] toBytes() {
            // With mData null and mDataLength positive, the bounds check in write still throws.
            if(mData == null)
                mData = new byte[0];
            // Masking turns the signed byte into 0..255 so it matches the case labels; (byte)0xA0
            // alone is -96.
            switch(mType & 0xFF) {
                case 0xA0:
                case 0xA2:
                case 0xA8:
                    // type only.
                    return new byte[]{mType};
                case 0xA3:
                case 0xA4:
                case 0xAA:
                {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
                    buffer.write(mType);
                    buffer.write(mDataType);
                    // two bytes length, little endian.
                    buffer.write(mDataLength & 0xFF);
                    buffer.write((mDataLength >> 8) & 0xFF);
                    if(mDataLength > 0)
                        buffer.write(mData, mDataOffset, mDataLength);
                    return buffer.toByteArray();
                }
                case 0xA5:
                case 0xA9:
                {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
                    buffer.write(mType);
                    // one byte length.
                    buffer.write(mDataLength);
                    if(mDataLength > 0)
                        buffer.write(mData, mDataOffset, mDataLength);
                    return buffer.toByteArray();
                }
                case 0xA6:
                case 0xA7:
                case 0xAB:
                {
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream(1024);
                    buffer.write(mType);
                    // two bytes length.
                    buffer.write(mDataLength & 0xFF);
                    buffer.write((mDataLength >> 8) & 0xFF);
                    if(mDataLength > 0)
                        buffer.write(mData, mDataOffset, mDataLength);
                    return buffer.toByteArray();
                }
            }
            // Types with no listed layout yield an empty array rather than an exception.
            return new byte[0];
        }
    }

    public static class DataBuffer extends ObuFrame {
        public  byte   mType     = (byte) 0, mStatus = (byte)0, mDataType = (byte)0;
        public  byte[] mData, mRawData;

        @Override
        public byte getType() {
            return mType;
        }

        public int makeError() {
            // Type lands in bits 16–23 and status in bits 8–15, with the low byte zero; type 0xB3
            // with status 0xE3 gives 0xB3E300.
            return ((mType & 0xFF) << 16) | ((mStatus & 0xFF) << 8);
        }

        public boolean parseBytes(byte[] data)  {
            // A null array throws NullPointerException when its length is read.
            return parseBytes(data, 0, data.length);
        }

        /**
         * offset and length must describe a range inside data, since only length is checked. Bytes
         * past the declared frame are ignored. mType and mStatus are overwritten even when false
         * is returned.
         */
        public boolean parseBytes(byte[] data, int offset, int length)  {
            if(length < 2)
                return false;

            mType  = data[offset];
            mStatus = data[offset + 1];

            switch(mType & 0xFF) {
                // For example, FF 00 02 11 22 gives dataLength 2 and frameLength 5, so at least 5
                // bytes are required.
                case 0xFF:   // one byte length, then data.
                {
                    if(length < 3)
                        return false;
                    int dataLength = data[offset + 2] & 0xFF;
                    int frameLength = 3 + dataLength;
                    if(frameLength > length)
                        return false;
                    mData = new byte[dataLength];
                    if(dataLength > 0)
                        System.arraycopy(data, offset + 3, mData, 0, dataLength);
                    return true;
                }
                // mData is left as it was, so it still holds the previous parse's payload.
                case 0xB2:
                case 0xB5:
                case 0xB8:
                case 0xB9:
                    // these frames carry no data.
                    return true;
                case 0xB3:  // data type, two bytes length, then data.
                case 0xB4:
                case 0xBA:
                {
                    if(length < 5)
                        return false;
                    mDataType = data[offset + 2];
                    int lowByte = (int)data[offset + 3] & 0xFF;
                    int highByte = (int)data[offset + 4] & 0xFF;
                    // Little-endian: low byte 0x2C and high byte 0x01 give 300, so the frame needs
                    // 305 bytes.
                    int dataLength = lowByte | (highByte << 8);
                    int frameLength = 5 + dataLength;
                    if(frameLength > length)
                        return false;
                    mData = new byte[dataLength];
                    if(dataLength > 0)
                        System.arraycopy(data, offset + 5, mData, 0, dataLength);
                    return true;
                }
                // This is the same layout as above without the data type byte, so the payload
                // starts at offset + 4.
                case 0xB6:   // two bytes length, then data.
                case 0xB7:
                case 0xBB:
                {
                    if(length < 4)
                        return false;
                    int lowByte = (int)data[offset + 2] & 0xFF;
                    int highByte = (int)data[offset + 3] & 0xFF;
                    int dataLength = lowByte | (highByte << 8);
                    int frameLength = 4 + dataLength;
                    if(frameLength > length)
                        return false;
                    mData = new byte[dataLength];
                    if(dataLength > 0)
                        System.arraycopy(data, offset + 4, mData, 0, dataLength);
                    return true;
                }
            }
            // An unlisted type fails after mType and mStatus have already been replaced.
            return false;
        }
    }
}
