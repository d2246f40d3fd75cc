/*
 * Implements standard Base64 with '+', '/' and '=' padding, using two tables that the static block
 * fills. ENCODE_TABLE maps a 6-bit value to its character. DECODE_TABLE maps an ASCII code to its
 * value, or to -1 for anything else. encode walks the full 3-byte groups and then pads a one- or
 * two-byte tail. decode strips whitespace, needs a multiple of four characters, decodes all groups
 * but the last, and then handles the last group with its padding. Null input gives null, empty
 * gives empty, and malformed text makes decode return null.
 */
package app.crypto;

public final class Base64Codec {
    public static final int BIT_6_VALUE = 64;
    public static final int BITS_PER_TRIPLET = 24;
    public static final int BITS_PER_BYTE = 8;
    public static final char PAD_CHAR = '=';
    public static final int SHIFT_16 = 16;
    public static final int SHIFT_4 = 4;
    public static final int HIGH_BIT_VALUE = 128;
    public static final int SIGN_BIT = -128;
    public static final boolean URL_SAFE = false;

    public static final byte[] DECODE_TABLE;
    public static final char[] ENCODE_TABLE;

    static {
        // Only ASCII codes are indexed, which is why isBase64Char checks c < 128 before the
        // lookup.
        DECODE_TABLE = new byte[128];
        ENCODE_TABLE = new char[64];

        // Every slot starts at -1, so characters outside the alphabet, '=' included, count as
        // invalid.
        for (int i = 0; i < 128; i++) {
            DECODE_TABLE[i] = -1;
        }

        for (int i = 65; i <= 90; i++) {
            DECODE_TABLE[i] = (byte) (i - 65);
        }
        for (int i = 97; i <= 122; i++) {
            DECODE_TABLE[i] = (byte) (i - 97 + 26);
        }
        for (int i = 48; i <= 57; i++) {
            DECODE_TABLE[i] = (byte) (i - 48 + 52);
        }

        DECODE_TABLE[43] = 62;
        DECODE_TABLE[47] = 63;

        for (int i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) (65 + i);
        }

        int offset = 0;
        for (int i = 26; i <= 51; i++, offset++) {
            ENCODE_TABLE[i] = (char) (97 + offset);
        }

        offset = 0;
        for (int i = 52; i <= 61; i++, offset++) {
            ENCODE_TABLE[i] = (char) (48 + offset);
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    public static boolean isBase64Char(char c) {
        return c < 128 && DECODE_TABLE[c] != -1;
    }
    public static String encode(byte[] input) {
        if (input == null) {
            return null;
        }
        int inputBits = BITS_PER_BYTE * input.length;
        if (inputBits == 0) {
            return "";
        }

        // The bit count decides the layout. For example, 4 bytes are 32 bits: one full triplet
        // with remainder 8, so 2 groups and 8 output characters.
        int remainder = inputBits % BITS_PER_TRIPLET;
        int tripletCount = inputBits / BITS_PER_TRIPLET;
        int outputLen = tripletCount;
        if (remainder != 0) {
            outputLen = tripletCount + 1;
        }
        char[] output = new char[outputLen * 4];

        int i = 0;
        int outIndex = 0;
        int pos = outIndex;

        // Each triplet gives four 6-bit indexes. For example, bytes 0x4D 0x61 0x6E give 19, 22, 5
        // and 46, that is TWFu.
        while (i < tripletCount) {
            int byte0 = input[pos++];
            int byte1 = input[pos++];
            int byte2 = input[pos++];

            int b4 = byte1 & 0xf;
            int bAHigh = byte0 & 3;

            int pack0 = byte0 >> 2;
            // Java bytes are signed, so shifting a negative byte fills with ones. The XOR,
            // together with the later mask or byte cast, removes those bits so the index stays
            // within 0 to 63.
            if ((byte0 & HIGH_BIT_VALUE) != 0) {
                pack0 ^= 0xc0;
            }
            int pack1 = byte1 >> 4;
            if ((byte1 & HIGH_BIT_VALUE) != 0) {
                pack1 ^= 0xf0;
            }
            int pack2 = byte2 >> 6;
            if ((byte2 & HIGH_BIT_VALUE) != 0) {
                pack2 ^= 0xfc;
            }

            output[outIndex++] = ENCODE_TABLE[pack0 & 0x3f];
            // Casting pack1 to byte keeps byte1's top four bits, which are joined with byte0's low
            // two bits moved up.
            output[outIndex++] = ENCODE_TABLE[(byte) pack1 | (bAHigh << 4)];
            output[outIndex++] = ENCODE_TABLE[b4 << 2 | (byte) pack2];
            output[outIndex++] = ENCODE_TABLE[byte2 & 0x3f];
            i++;
        }

        // One leftover byte yields two characters and two pad signs; two leftover bytes yield
        // three characters and one pad sign.
        if (remainder == 8) {
            int byte0 = input[pos];
            int bAHigh = byte0 & 3;

            int pack0 = byte0 >> 2;
            if ((byte0 & HIGH_BIT_VALUE) != 0) {
                pack0 ^= 0xc0;
            }

            output[outIndex++] = ENCODE_TABLE[pack0 & 0x3f];
            output[outIndex++] = ENCODE_TABLE[bAHigh << 4];
            output[outIndex++] = PAD_CHAR;
            output[outIndex] = PAD_CHAR;
        } else if (remainder == 16) {
            int byte0 = input[pos++];
            int byte1 = input[pos];
            int b4 = byte1 & 0xf;
            int bAHigh = byte0 & 3;

            int pack0 = byte0 >> 2;
            if ((byte0 & HIGH_BIT_VALUE) != 0) {
                pack0 ^= 0xc0;
            }
            int pack1 = byte1 >> 4;
            if ((byte1 & HIGH_BIT_VALUE) != 0) {
                pack1 ^= 0xf0;
            }

            output[outIndex++] = ENCODE_TABLE[pack0 & 0x3f];
            output[outIndex++] = ENCODE_TABLE[(byte) pack1 | (bAHigh << 4)];
            output[outIndex++] = ENCODE_TABLE[b4 << 2];
            output[outIndex] = PAD_CHAR;
        }
        return new String(output);
    }

    public static byte[] decode(String base64Str) {
        char c0;
        if (base64Str == null) {
            return null;
        }
        char[] inputChars = base64Str.toCharArray();
        // Whitespace is squeezed out in place, so afterwards only the first filteredLen characters
        // of inputChars are meaningful.
        int filteredLen = removeWhitespace(inputChars);
        if (filteredLen % 4 != 0) {
            return null;
        }
        int groupCount = filteredLen / 4;
        if (groupCount == 0) {
            return new byte[0];
        }

        // Sized for full groups; when the last group is padded, the bytes are copied into a
        // shorter array.
        byte[] outputBuf = new byte[groupCount * 3];
        int charPos = 0;
        int inIndex = 0;
        int outIndex = 0;

        while (true) {
            // Stops one group early, because the last group may carry padding and is handled
            // below.
            if (charPos >= groupCount - 1) {
                break;
            }
            int inIndex2 = inIndex + 1;
            char charA = inputChars[inIndex];
            if (!isBase64Char(charA)) {
                return null;
            }
            inIndex = inIndex2 + 1;
            char charB = inputChars[inIndex2];
            if (!isBase64Char(charB)) {
                return null;
            }
            int inIndex3 = inIndex + 1;
            char charC = inputChars[inIndex];
            if (!isBase64Char(charC)) {
                return null;
            }
            inIndex = inIndex3 + 1;
            char charD = inputChars[inIndex3];
            if (!isBase64Char(charD)) {
                return null;
            }

            byte valA = DECODE_TABLE[charA];
            byte valB = DECODE_TABLE[charB];
            byte valC = DECODE_TABLE[charC];
            byte valD = DECODE_TABLE[charD];

            // Four 6-bit values rebuild three bytes; the masks drop bits that belong to the
            // neighbouring byte.
            outputBuf[outIndex++] = (byte) (valB >> 4 | (valA << 2));
            outputBuf[outIndex++] = (byte) ((valB & 0xf) << 4 | (valC >> 2 & 0xf));
            outputBuf[outIndex++] = (byte) ((valC << 6) | valD);
            charPos++;
        }

        int iA = inIndex + 1;
        c0 = inputChars[inIndex];
        if (!isBase64Char(c0)) {
            return null;
        }
        int iB = iA + 1;
        char charB = inputChars[iA];
        if (!isBase64Char(charB)) {
            return null;
        }
        byte valA = DECODE_TABLE[c0];
        byte valB = DECODE_TABLE[charB];

        int iC = iB;
        char charC = inputChars[iC];
        int iD = iC + 1;
        char charD = inputChars[iD];

        // Without padding, the last group adds three bytes and the full-size buffer is returned.
        if (isBase64Char(charC) && isBase64Char(charD)) {
            byte valC = DECODE_TABLE[charC];
            byte valD = DECODE_TABLE[charD];
            int writePos = outIndex;
            outputBuf[writePos++] = (byte) (valB >> 4 | (valA << 2));
            outputBuf[writePos++] = (byte) (((valB & 0xf) << 4) | ((valC >> 2) & 0xf));
            outputBuf[writePos++] = (byte) (valD | (valC << 6));
            return outputBuf;
        } else {
            if (isPadChar(charC) && isPadChar(charD)) {
                // With two pad signs only 8 bits are used, so valB's low four bits must be zero.
                // For example, TQ== gives valA 19 and valB 16, which make the single byte 0x4D.
                if ((valB & 0xf) != 0) {
                    return null;
                }
                // charPos counts the groups decoded in the loop, so the result holds their bytes
                // plus one.
                byte[] result = new byte[(charPos * 3) + 1];
                System.arraycopy(outputBuf, 0, result, 0, charPos * 3);
                result[outIndex] = (byte) ((valB >> 4) | (valA << 2));
                return result;
            } else if (!isPadChar(charC) && isPadChar(charD)) {
                byte valC = DECODE_TABLE[charC];
                // With one pad sign only 16 bits are used, so valC's low two bits must be zero.
                if ((valC & 3) != 0) {
                    return null;
                }
                byte[] result = new byte[(charPos * 3) + 2];
                System.arraycopy(outputBuf, 0, result, 0, charPos * 3);
                result[outIndex] = (byte) ((valB >> 4) | (valA << 2));
                result[outIndex + 1] = (byte) ((valC >> 2 & 15) | (valB & 15) << 4);
                return result;
            } else {
                // A pad sign in the third place with a real character in the fourth, or an invalid
                // character, gives null.
                return null;
            }
        }
    }

    /**
     * Compacts the array in place, keeping order, and returns the new length; characters beyond
     * that length are left as they were.
     */
    public static int removeWhitespace(char[] input) {
        if (input == null) {
            return 0;
        }
        int writeIndex = 0;
        for (char c : input) {
            if (!isWhitespace(c)) {
                input[writeIndex++] = c;
            }
        }
        return writeIndex;
    }

    public static boolean isWhitespace(char c) {
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

    public static boolean isPadChar(char c) {
        return c == '=';
    }
}
