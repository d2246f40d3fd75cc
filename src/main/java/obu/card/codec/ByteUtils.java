/*
 * Stateless helpers for moving between byte arrays and hex text. Other helpers pad strings to a
 * fixed width, including variants that count GBK double-byte characters as two. The rest join
 * strings and strip unwanted characters or bytes before text is stored as GBK/GB2312 bytes.
 * hexToBytes and toHexString are thin wrappers over the range versions, and the GBK pad methods
 * adjust the target length before delegating to the plain pad methods.
 */
package obu.card.codec;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ByteUtils {
    /**
     * Each byte is masked with 0xFF so negative bytes print as two digits rather than a
     * sign-extended int. A space follows every step-th byte except the last. For example, bytes 1A
     * 2B 3C with step 2 give "1A2B 3C". Upper-casing the result also turns the 0x prefix into 0X.
     */
    public static String toHexStringRange(byte[] values, int startIndex, int count, int step, boolean is0x, boolean isUpperCase) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < count; i++) {
            if (is0x)
                stringBuilder.append(String.format("%1$#02x", (int) (values[startIndex + i] & 0xFF)));
            else
                stringBuilder.append(String.format("%1$02x", (int) (values[startIndex + i] & 0xFF)));
            if (step > 0 && (i + 1) % step == 0 && i < count - 1)
                stringBuilder.append(" ");
        }
        return isUpperCase ? stringBuilder.toString().toUpperCase() : stringBuilder.toString().toLowerCase();
    }

    /**
     * Converts the whole string in forward order. An odd-length string gains a leading 0 inside
     * hexToBytesRange.
     */
    public static byte[] hexToBytes(String hex) {
        return hexToBytesRange(hex, 0, hex.length(), true);
    }

    /**
     * Every GBK double-byte character makes text.length() one less than the byte count, which
     * shrinks the char target by one per such character. For example, "车A" (2 chars, 3 GBK bytes)
     * with length 6 pads to 5 chars, "车A   ", which fills 6 bytes.
     */
    public static String padRightGbk(String text, int length, char padchar)
            throws Exception {
        return padRight(text, length + (text.length() - text.getBytes("GBK").length), padchar);
    }

    /**
     * When text is already at least length chars long, len is not positive and the text comes back
     * unchanged, never truncated.
     */
    public static String padLeft(String text, int length, char padchar) {
        int len = length - text.length();
        StringBuilder lens = new StringBuilder();
        for (int i = 0; i < len; i++)
            lens.append(padchar);
        return lens.toString() + text;
    }

    /**
     * Applies the same GBK byte correction as padRightGbk, with the padding placed on the left.
     */
    public static String padLeftGbk(String text, int length, char padchar)
            throws Exception {
        return padLeft(text, length
                + (text.length() - text.getBytes("GBK").length), padchar);
    }

    /**
     * The whole string must consist of ASCII letters, digits, underscores, whitespace or
     * characters in U+4E00–U+9FA5. Otherwise the entire text is replaced by "", not filtered
     * character by character. An empty string matches and is returned as is.
     */
    public static String validateText(String text){
        Pattern pattern = Pattern.compile("^[a-zA-Z_0-9_\\s_\u4e00-\u9fa5]*$");
        Matcher matcher = pattern.matcher(text);
        return matcher.matches() ? text : "";
    }
    /**
     * Rewrites the array in place and returns the same array, and null comes back as null.
     */
    public static byte[] replaceControlBytes(byte[] bytes) {
        if (bytes == null) {
            return bytes;
        }
        int length = bytes.length;
        for (int i = 0; i < length; i++) {
            // GB2312 double-byte characters are kept and skipped as a pair
            if (i < length - 1
                    && (bytes[i] & 0xFF) >= 0xA0 && (bytes[i] & 0xFF) <= 0xF0
                    && (bytes[i + 1] & 0xFF) >= 0xA0) {
                // Advances past the trailing byte so it is not tested again on its own as a high
                // byte.
                i++;
            } else if ((bytes[i] & 0xFF) >= 0x80) {
                bytes[i] = (byte) 0x20;
            } else {
                // An ASCII byte is kept if it is a letter or digit, an ISO control such as tab
                // 0x09, or one of the listed symbol or punctuation types. Only bytes of any other
                // type are overwritten with a space.
                char c = (char) bytes[i];
                if (!Character.isLetterOrDigit(c)
                        && !Character.isISOControl(c)
                        && Character.getType(c) != Character.OTHER_SYMBOL
                        && Character.getType(c) != Character.MATH_SYMBOL
                        && Character.getType(c) != Character.CURRENCY_SYMBOL
                        && Character.getType(c) != Character.MODIFIER_SYMBOL
                        && Character.getType(c) != Character.CONNECTOR_PUNCTUATION
                        && Character.getType(c) != Character.DASH_PUNCTUATION
                        && Character.getType(c) != Character.DASH_PUNCTUATION
                        && Character.getType(c) != Character.INITIAL_QUOTE_PUNCTUATION
                        && Character.getType(c) != Character.FINAL_QUOTE_PUNCTUATION
                        && Character.getType(c) != Character.OTHER_PUNCTUATION
                        && Character.getType(c) != Character.START_PUNCTUATION
                        && Character.getType(c) != Character.END_PUNCTUATION) {
                    bytes[i] = (byte) 0x20;
                }
            }
        }
        return bytes;
    }

    /**
     * Step 1 puts a space after every byte but the last, so bytes 1A 2B give "1A 2B". An empty
     * array gives "".
     */
    public static String toHexString(byte[] values) {
        return ByteUtils.toHexStringRange(values, 0, values.length, 1, false, true);
    }

    /**
     * The 0xFF mask keeps a byte such as (byte)0xAB rendering as "ab" instead of a sign-extended
     * value.
     */
    public static String toHexByte(byte value) {
        return String.format("%1$02x", (int) (value & 0xFF));
    }

    /**
     * Like padLeft, this never truncates: text of length or more chars is returned unchanged.
     */
    public static String padRight(String text, int length, char padchar) {
        int len = length - text.length();
        StringBuilder lens = new StringBuilder();
        for (int i = 0; i < len; i++)
            lens.append(padchar);
        return text + lens.toString();
    }

    /**
     * Takes count chars starting at startIndex. An odd count gets a leading '0', so "ABC" becomes
     * "0ABC" and yields 0A BC. With forward false the bytes are stored back to front, giving BC
     * 0A. Any non-hex pair makes Integer.parseInt throw NumberFormatException.
     */
    public static byte[] hexToBytesRange(String hexString, int startIndex, int count, boolean forward) {
        String value = hexString.substring(startIndex, startIndex + count);
        if (value.length() % 2 != 0)
            value = padLeft(value, value.length() + 1, '0');
        byte[] returnBytes = new byte[value.length() / 2];
        for (int i = 0; i < returnBytes.length; i++) {
            if (forward) {
                String bs = value.substring(2 * i, 2 * i + 2);
                Integer valb = Integer.parseInt(bs, 16);
                byte value1 = (byte) (valb & 0xFF);
                returnBytes[i] = value1;
            } else {
                String bs = value.substring(2 * i, 2 * i + 2);
                Integer valb = Integer.parseInt(bs, 16);
                byte value1 = (byte) (valb & 0xFF);
                returnBytes[returnBytes.length - i - 1] = value1;
            }
        }
        return returnBytes;
    }

    /**
     * The delimiter goes between items, and also before the first item when prefixDelimiter is set
     * and after the last when suffixDelimiter is set. For example, "," with both flags on and
     * items a, b gives ",a,b,". With no items the result is "" whatever the flags are.
     */
    public static String joinWithOptions(String delimiter, boolean prefixDelimiter, boolean suffixDelimiter, String... items) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (prefixDelimiter && i == 0)
                stringBuilder.append(delimiter);
            stringBuilder.append(items[i]);
            if (suffixDelimiter || i != items.length - 1)
                stringBuilder.append(delimiter);
        }
        return stringBuilder.toString();
    }

    public static String join(String delimiter, String... items) {
        return ByteUtils.joinWithOptions(delimiter, false, false, items);
    }

    /**
     * Chars up to 0xFF are kept unless they are ISO controls or identifier-ignorable. Higher chars
     * are kept only if GBK encodes them as exactly one pair with a lead byte in 0x81–0xFE and a
     * trail byte in 0x40–0xFE other than 0x7F. Each surrogate half is encoded alone and so does
     * not form such a pair. On an exception, the text collected so far is returned.
     */
    public static String filterGbkChars(String sourceString) {
        StringBuilder buffer = new StringBuilder(sourceString.length());
        try {
            for (char c : sourceString.toCharArray()) {
                if (c <= 0xFF) {
                    if (!Character.isIdentifierIgnorable(c) &&
                            !Character.isISOControl(c)) {
                        buffer.append(c);
                    }
                } else {
                    String item = String.valueOf(c);
                    byte[] values = item.getBytes("GBK");
                    if (values.length == 2
                            && (values[0] & 0xFF) >= 0x81
                            && (values[0] & 0xFF) <= 0xFE
                            && (values[1] & 0xFF) >= 0x40
                            && (values[1] & 0xFF) <= 0xFE
                            && (values[1] & 0xFF) != 0x7F) {
                        buffer.append(item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buffer.toString();
    }
}
