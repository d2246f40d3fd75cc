/*
 * Formats epoch milliseconds as text in the default locale and timezone, either with the caller's
 * pattern or as compact yyyyMMdd.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimestampFormat {

    /**
     * pattern comes first here, the reverse order of DateFormatUtils.formatTimestamp.
     */
    public static String formatTimestamp(String pattern, long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(timestamp));
    }

    public static String formatCompactDate(long timestamp) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        return simpleDateFormat.format(new Date(timestamp));
    }


}
