/*
 * Converts between hex text, byte arrays and ints. hexToBytes is the parser the others build on:
 * hexToInt reads up to four parsed bytes most significant first. bytesToHexRange writes two
 * upper-case digits per byte, high nibble first.
 */
package obu.ble.link;

/**
 * Hex <=> String conversion tools.
 */
public class HexUtil {

    public static final String TAG = "f";

    /**
     * Change the Hex string to byte array.
     */
    public static byte[] hexToBytes(String hex) {
        int i;
        int nibble;
        byte currentByte = 0;

        // Only spaces and tabs are removed. Other separators, such as commas, stay and each counts
        // as a zero digit.
        String hexString = hex.replace(" ", "").replace("\t", "");

        // A single digit or an empty string yields an empty array rather than a half byte.
        if (hexString.length() < 2) {
            return new byte[0];
        }

        // Odd lengths round down, so a last unpaired digit is read but never stored; for example,
        // "ABC" gives {0xAB}.
        byte[] bytes = new byte[hexString.length() / 2];

        for (i = 0; i < hexString.length(); i++) {
            // Characters that are not hex digits count as 0.
            nibble = 0;

            switch (hexString.charAt(i)) {
                case '0':
                case '1':
                case '2':
                case '3':
                case '4':
                case '5':
                case '6':
                case '7':
                case '8':
                case '9':
                    nibble = (hexString.charAt(i) - '0');
                    break;
                case 'A':
                case 'B':
                case 'C':
                case 'D':
                case 'E':
                case 'F':
                    nibble = (hexString.charAt(i) - 'A' + 10);
                    break;
                case 'a':
                case 'b':
                case 'c':
                case 'd':
                case 'e':
                case 'f':
                    nibble = (hexString.charAt(i) - 'a' + 10);
                    break;
            }
            // Even positions hold the high nibble and odd positions complete the byte, so "7f"
            // becomes 0x70 and then 0x7F.
            if (i % 2 == 0) {
                currentByte = (byte) (nibble << 4);
            } else {
                currentByte = (byte) (currentByte | nibble);
                bytes[i / 2] = currentByte;
            }
        }
        return bytes;
    }

    /**
     * Hex string to int.
     */
    public static int hexToInt(String hexString) {
        byte[] buffer = hexToBytes(hexString);

        int result = 0;
        // Reads at most four bytes, most significant first. "0102" gives 258, and "1A2B3C4D5E"
        // gives 0x1A2B3C4D with the fifth byte ignored. Input shorter than two digits gives 0.
        for (int i = 0; i < 4; i++) {
            if (i >= buffer.length) {
                break;
            }
            result = result << 8;
            result = result | (buffer[i] & 0xFF);
        }
        return result;
    }

    /**
     * Bytes to text, stopping at the first zero byte.
     */
    public static String bytesToAscii(byte[] bytes, int offset, int dateLen) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < dateLen; i++) {
            // dateLen is an upper bound: reading stops early at a zero byte, and each byte becomes
            // one char by a plain cast, with no charset decoding.
            if (bytes[offset + i] == '\0') {
                break;
            }
            builder.append((char) bytes[offset + i]);
        }
        return builder.toString();
    }

    public static String bytesToHex(byte[] bytes) {
        return bytesToHexRange(bytes, 0, bytes.length);
    }

    public static String bytesToHexRange(byte[] bytes, int offset, int dateLen) {
        final String lookup = "0123456789ABCDEF";

        StringBuffer buf = new StringBuffer();
        for (int j = 0; j < dateLen; j++) {
            // Masking keeps both nibbles in 0 to 15 despite Java's signed bytes, so byte -1 prints
            // as FF.
            int v1 = bytes[offset + j] & 0xF;
            int v2 = (bytes[offset + j] & 0xF0) >> 4;
            buf.append(lookup.charAt(v2));
            buf.append(lookup.charAt(v1));
        }
        return buf.toString();
    }

    public static String byteToHex(byte byteData) {
        byte[] bytes = new byte[1];
        bytes[0] = byteData;
        return bytesToHex(bytes);
    }

    /**
     * Big-endian, matching the order in which hexToInt reads bytes; for example, 258 gives {0x00,
     * 0x00, 0x01, 0x02}.
     */
    public static byte[] intToBytes(int n) {
        byte[] b = new byte[4];

        b[3] = (byte) (n & 0xFF);
        b[2] = (byte) ((n >> 8) & 0xFF);
        b[1] = (byte) ((n >> 16) & 0xFF);
        b[0] = (byte) ((n >> 24) & 0xFF);

        return b;
    }
}
