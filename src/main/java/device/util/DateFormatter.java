/*
 * Formats the current time with the device's default locale and the pattern the caller gives.
 */
package device.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The current date and time in a given pattern. */
public class DateFormatter {
    public static String formatNow(String pattern) {
        // Each call makes a new SimpleDateFormat, so no formatter is shared between threads. A
        // pattern the class rejects throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date());
    }

    public static String formatCurrentDate(String pattern) {
        return formatNow(pattern);
    }
}
