/*
 * Converts between text and uppercase hex through GB2312 bytes. Also formats millisecond
 * durations, fixed-width zero-padded strings and short "k" counts.
 */
package obu.card.codec;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Formatter;
import java.util.Locale;

public class TextUtils2 {
    public static final String HEX_DIGITS = "0123456789ABCDEF";

    /**
     * Reads two chars per byte and looks each up in HEX_DIGITS, so only uppercase digits are
     * recognised. An odd-length string throws at charAt(i + 1). If the GB2312 charset is
     * unavailable, the method returns "".
     */
    public static String hexToText(String hex) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream(hex.length() / 2);
        for (int i = 0; i < hex.length(); i += 2) {
            int high = HEX_DIGITS.indexOf(hex.charAt(i));
            int low = HEX_DIGITS.indexOf(hex.charAt(i + 1));
            baos.write((high << 4) | low);
        }
        String value;
        try {
            value = new String(baos.toByteArray(), "GB2312");
        } catch (Exception ex) {
            ex.printStackTrace();
            value = "";
        }
        return value;
    }

    /**
     * Each byte becomes two uppercase digits, high nibble first. For example, "A" gives "41".
     * Masking before the shift keeps negative bytes in 0–15.
     */
    public static String textToHex(String text) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes("GB2312");
        StringBuilder hex = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            hex.append(HEX_DIGITS.charAt((b & 0xf0) >> 4));
            hex.append(HEX_DIGITS.charAt(b & 0x0f));
        }
        return hex.toString();
    }

    /**
     * Values of 0 or less, or a full day and more, give "00:00". Sub-second remainders are
     * dropped. For example, 3,725,000 ms is 3725 s, which gives "1:02:05", and 65,000 ms gives
     * "01:05".
     */
    public static String formatDuration(int milliseconds) {
        if (milliseconds <= 0 || milliseconds >= 86400000)
            return "00:00";
        int seconds = milliseconds / 1000;
        int secs = seconds % 60;
        int minutes = seconds / 60 % 60;
        int hours = seconds / 3600;
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder, Locale.getDefault());
        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, secs).toString() : formatter.format("%02d:%02d", minutes, secs).toString();
    }

    /**
     * Short text is filled with '0' on the left when align is 0, on the right when align is 1, and
     * becomes "" for any other align. Longer text is cut to its first width chars. The result is
     * upper-cased, so "a1" with width 4 and align 0 gives "00A1".
     */
    public static String pad(String text, int width, int align) {
        if (text.length() < width) {
            StringBuilder intString = new StringBuilder();
            for (int i = 0; i < width - text.length(); i++) {
                intString.append("0");
            }
            if (align == 0)
                text = intString.toString() + text;
            else if (align == 1)
                text += intString.toString();
            else
                text = "";
        } else if (text.length() != width) {
            if (text.length() > width)
                text = text.substring(0, width);
            else
                text = "";
        }
        return text.toUpperCase();
    }

    /**
     * Integer division truncates, so 1999 gives "1k". Any value under 1000, including negatives,
     * is printed as is.
     */
    public static String abbreviate(int value) {
        return (value < 1000) ? "" + value : (value / 1000) + "k";
    }
}
