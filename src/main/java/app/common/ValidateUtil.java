/*
 * Static checks that return false for null and otherwise need the whole string to match, since
 * matches() anchors both ends. For example, "12a" fails isDigits.
 */
package app.common;

import java.util.regex.Pattern;

/**
 * Format checks of the vehicle data typed on the issuing screens.
 */
public class ValidateUtil {

    private static final Pattern DIGITS = Pattern.compile("\\d+");
    /** 17 characters, letters except I, O and Q, and digits. */
    private static final Pattern VIN = Pattern.compile("[A-HJ-NPR-Z0-9]{17}");
    /** Letters, digits and dashes. */
    private static final Pattern ENGINE_NUMBER = Pattern.compile("[A-Za-z0-9-]{1,32}");

    public static boolean isDigits(String text) {
        return text != null && DIGITS.matcher(text).matches();
    }

    public static boolean isVin(String text) {
        // The text is upper-cased first, so a lower-case VIN passes as long as it avoids i, o and
        // q.
        return text != null && VIN.matcher(text.toUpperCase()).matches();
    }

    public static boolean isEngineNumber(String text) {
        return text != null && ENGINE_NUMBER.matcher(text).matches();
    }
}
