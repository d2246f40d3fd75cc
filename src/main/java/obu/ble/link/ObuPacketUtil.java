package obu.ble.link;

/**
 * Utility functions to process OBU data
 */
public class ObuPacketUtil {
    public static final String TAG = "l";

    /**
     * Add suffix to ensure data to be divided by block alignment
     * @param chars HEX characters to pick block
     * @param blockLength Block length in bytes
     */
    public static String padHex(String chars, int blockLength) {
        int charLength = chars.length() / 2;
        int leftLen = charLength % blockLength;

        if (0 == leftLen) {
            return chars;
        }

        StringBuilder padded = new StringBuilder(chars);
        padded.append("80");
        for (leftLen += 1; leftLen < blockLength; ++leftLen) {
            padded.append("00");
        }

        return padded.toString();
    }

    /**
     * Truncate valid raw response from buffer
     * @param input Response buffer read from OBU
     */
    public static String truncateToFrame(String input) {
        if(input.length() < 10) {
            return "";
        }

        // Extract frame from raw length field
        String length = input.substring(8, 10);
        int frameChars = (HexUtil.hexToInt(length) + 5) * 2;

        if (input.length() > frameChars) {
            return input.substring(0, frameChars);
        }

        return input;
    }

    /**
     * Always returns an empty string. The argument is not read.
     */
    public static String emptyHex(String target) {
        return "";
    }
}
