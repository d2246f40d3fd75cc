/*
 * Static helpers that format and parse dates with SimpleDateFormat, most using the default locale
 * and timezone, plus a day, hour, minute and second breakdown of a duration. Each call builds its
 * own formatter, so no formatter is shared between threads. Day strings go through parseDate as
 * yyyy-MM-dd, and month strings are read as yyyy-MM.
 */
package app.util;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtils {

    /**
     * Each unit is the total count in that unit minus what the larger units already took. For
     * example, 90061000 ms gives 1 day, 25 − 24 = 1 hour, 1501 − 1440 − 60 = 1 minute and 1
     * second, so "1天1时1分1秒". Leftover milliseconds are dropped.
     */
    public static String formatDuration(long millis) {
        long days = millis / (24 * 60 * 60 * 1000);

        long hours = millis / (60 * 60 * 1000) - days * 24;

        long min = millis / (60 * 1000) - days * 24 * 60 - hours * 60;

        long second = millis / 1000 - days * 24 * 60 * 60 - hours * 60 * 60 - min * 60;
        return days + "天" + hours + "时" + min + "分" + second + "秒";
    }

    public static String formatNow(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        return format.format(new Date(System.currentTimeMillis()));
    }

    /**
     * If day does not parse, parseDate returns null and setTime then throws.
     */
    public static String getDayOfMonth(String day) {
        Calendar c = Calendar.getInstance();
        Date date = parseDate(day);
        c.setTime(date);
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        return String.valueOf(dayOfMonth);
    }

    public static int getDaysInMonth(String yearMonth) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(sdf.parse(yearMonth));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static String getWeekday(String day) {
        Date date = parseDate(day);
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        SimpleDateFormat format = new SimpleDateFormat("EEEE", Locale.getDefault());
        return format.format(c.getTime());
    }

    public static Date parseDate(String dateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // With a ParsePosition, parse returns null instead of throwing on failure, and any text
        // after a valid yyyy-MM-dd prefix is ignored.
        return sdf.parse(dateString, new ParsePosition(0));
    }


    public static String formatTimestamp(Long timestamp, String pattern) {
        SimpleDateFormat formatTime = new SimpleDateFormat(pattern, Locale.getDefault());
        return formatTime.format(new Date(timestamp));
    }

    public static String formatTimestamp(String time, String pattern) {
        SimpleDateFormat formatTime = new SimpleDateFormat(pattern, Locale.getDefault());
        // time must be epoch milliseconds written as decimal digits; anything else makes
        // Long.parseLong throw NumberFormatException.
        return formatTime.format(new Date(Long.parseLong(time)));
    }

    public static String getMonthEndDate(int year, int month) {
        Calendar time = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // clear() resets every field, so the result is the month's last day at midnight with
        // nothing left over from the current date. For example, month 4 yields a string ending in
        // 0430.
        time.clear();
        time.set(Calendar.YEAR, year);
        time.set(Calendar.MONTH, month - 1);//Calendar对象默认一月为0,month为输入月份，所以需减一
        int day = time.getActualMaximum(Calendar.DAY_OF_MONTH);//本月份的天数
        time.set(Calendar.DAY_OF_MONTH, day);
        return format.format(time.getTime());
    }

    public static String formatCalendar(Calendar calendar, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // The formatter uses the default timezone, not the one set on calendar.
        return format.format(new Date(calendar.getTimeInMillis()));
    }

}
