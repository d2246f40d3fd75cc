/*
 * Converts between epoch milliseconds and date strings in the yyyy-MM-dd, yyyyMMdd and yyyy-MM-dd
 * HH:mm:ss forms. Every method builds a fresh SimpleDateFormat, because that class keeps mutable
 * state and a shared instance is not safe across threads. Parsing and formatting use the device's
 * default time zone. Failures never throw to the caller: they print the stack trace and return 0
 * or "", so a caller cannot tell a failure from an epoch value of 0 or an empty input.
 */
package app.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static final String DATE_PATTERN = "yyyy-MM-dd";

    /**
     * 格式化日期
     * 传入一个毫秒数，返回为yyyy-mm-dd格式
     *
     * @param timeMillis 毫秒数
     * @return 格式化后的日期字符串
     */
    public static String formatDate(long timeMillis) {
        // For example, 0 formats as 1970-01-01 only when the default zone is UTC or ahead of it;
        // zones behind UTC give 1969-12-31.
        Date date = new Date(timeMillis);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * 获取"yyyyMMdd"格式日期字符串中的年份
     *
     * @param dateStr "yyyyMMdd"格式的日期字符串
     * @return 年份，解析失败时返回0
     */
    public static int getYear(String dateStr) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Non-lenient parsing makes "20241301" fail, so the method returns 0 instead of rolling
        // the date into the next year.
        inputFormat.setLenient(false);
        Date inputDate;
        try {
            inputDate = inputFormat.parse(dateStr);
        } catch (ParseException e) {
            inputDate = null;
            e.printStackTrace();
        }
        if (inputDate != null) {
            // The default zone matches the one the parser used, so "20240101" yields 2024 and
            // never slips back a year.
            Calendar calendar = Calendar.getInstance(Locale.CHINA );
            calendar.setTime(inputDate);
            return calendar.get(Calendar.YEAR);
        }
        return 0;
    }

    /**
     * 将yyyy-mm-dd 格式的字符串时间转换为时间日期
     *
     * @return 转换后的日期
     */
    public static long parseDateToMillis(String input) {
        // This parser is lenient, so "2024-13-01" is accepted and becomes 2025-01-01. Text after a
        // valid date is also ignored.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        Date date;
        try {
            date = sdf.parse(input);
            if (null != date) {
                return date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 将yyyy-MM-dd 格式日期 转换为 yyyyMMdd
     *
     * @return 转换后的日期
     */
    public static String removeDashes(String date) {
        // For example, "2024-03-15" becomes "20240315". Every dash is removed, with no check of
        // the format.
        return date.replace("-","");
    }

    /**
     * 将yyyyMMdd 格式日期 转换为 yyyy-MM-dd
     *
     * @return 转换后的日期
     */
    public static String toDashedDate(String date) {
        StringBuilder stb = new StringBuilder(date);
        // Inserting at index 6 first keeps index 4 unchanged: "20240315" becomes "202403-15" and
        // then "2024-03-15". Input shorter than six characters throws
        // StringIndexOutOfBoundsException.
        stb.insert(6, "-");
        stb.insert(4, "-");
        return stb.toString();
    }

    /**
     * 将"yyyyMMdd"格式的日期字符串转换为"yyyy-MM-dd"格式的日期字符串
     *
     * @param inputDateStr "yyyyMMdd"格式的日期字符串
     * @return "yyyy-MM-dd"格式的日期字符串
     */
    public static String reformatDate(String inputDateStr) {
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        // Unlike toDashedDate, this path validates the input: "20240230" fails and returns "",
        // while "20240229" gives "2024-02-29".
        inputFormat.setLenient(false);
        Date inputDate;
        try {
            inputDate = inputFormat.parse(inputDateStr);
        } catch (ParseException e) {
            inputDate = null;
            e.printStackTrace();
        }
        if (inputDate != null) {
            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA );
            return outputFormat.format(inputDate);
        }
        return "";
    }

    /**
     * 将yyyy-MM-dd HH:mm:ss 格式的字符串时间转换为时间日期
     *
     * @return 转换后的日期
     */
    public static long parseDateTimeToMillis(String input) {
        // Lenient like parseDateToMillis. Input that lacks the time part fails to parse and
        // returns 0.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA);
        Date date;
        try {
            date = sdf.parse(input);
            if (null != date) {
                return date.getTime();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return 0;
    }

}
