/*
 * Null-tolerant string helpers: isBlank treats null and whitespace-only text as blank, and the
 * other methods return an empty string in that case.
 */
package obu.card.codec;

public class TextUtil {
    /**
     * Unlike trimOrEmpty, non-blank text comes back untrimmed.
     */
    public static String emptyIfBlank(String text) {
        String result = text;
        if (isBlank(text)) {
            result = "";
        }

        return result;
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static String trimOrEmpty(String text) {
        String result;
        if (isBlank(text)) {
            result = "";
        } else {
            result = text.trim();
        }

        return result;
    }

    public static String toTrimmedString(Object value) {
        return value == null ? "" : value.toString().trim();
    }
}
