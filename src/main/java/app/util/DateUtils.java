/*
 * Calendar and date-string helpers based on the current time: current year, month and day, today's
 * date or a date offset by some days, the first and last day of a given month, and a Chinese
 * weekday name. Date strings are yyyy-MM-dd in the default locale. Months are 1-based when passed
 * as an int but are read 0-based from a Calendar.
 */
package app.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {


    /**
     * DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so each value maps to one name. The empty
     * string is returned only for a value outside that range.
     */
    public static String getWeekdayName(Calendar calendar) {
        if (calendar.get(Calendar.DAY_OF_WEEK) == 1)
            return "星期天";
        if (calendar.get(Calendar.DAY_OF_WEEK) == 2)
            return "星期一";
        if (calendar.get(Calendar.DAY_OF_WEEK) == 3)
            return "星期二";
        if (calendar.get(Calendar.DAY_OF_WEEK) == 4)
            return "星期三";
        if (calendar.get(Calendar.DAY_OF_WEEK) == 5)
            return "星期四";
        if (calendar.get(Calendar.DAY_OF_WEEK) == 6)
            return "星期五";
        if (calendar.get(Calendar.DAY_OF_WEEK) == 7)
            return "星期六";
        return "";
    }

    public static int getCurrentMonth() {
        Calendar cal = Calendar.getInstance();
        // Calendar.MONTH is 0-based, so adding 1 gives 1–12.
        return cal.get(Calendar.MONTH) + 1;
    }

    public static String getToday() {
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return df.format(date);
    }


    public static int getCurrentYear() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.YEAR);
    }

    public static String getLastDayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        //先置为1号，避免当天日期超出目标月份的天数
        cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        // getActualMaximum resolves the fields set so far, then the day is set to that maximum,
        // for example 28 or 29 for February. The current time of day stays on the calendar but is
        // not formatted.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return df.format(cal.getTime());
    }

    public static String getLastDayOfMonth(Calendar calendar) {
        Calendar cal = Calendar.getInstance();
        //先置为1号，避免当天日期超出目标月份的天数
        cal.set(Calendar.DAY_OF_MONTH, 1);
        // This reads the raw MONTH of calendar, which is already 0-based, so no −1 is applied
        // here, unlike the int overload.
        cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return df.format(cal.getTime());
    }

    public static String getFirstDayOfMonth(Calendar calendar) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        cal.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        // getMinimum(DAY_OF_MONTH) is 1 for the Gregorian calendar, so this gives the 1st of the
        // month.
        cal.set(Calendar.DAY_OF_MONTH, cal.getMinimum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return df.format(cal.getTime());
    }


    public static String formatDate(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(date);
    }

    public static int getCurrentDay() {
        Calendar cal = Calendar.getInstance();
        // Calendar.DATE is the same field as DAY_OF_MONTH.
        return cal.get(Calendar.DATE);
    }

    public static String getDateAfterDays(int days) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // add carries over month and year boundaries and accepts negative counts. For example,
        // days = 1 on the last day of a month gives the 1st of the next month.
        cal.add(Calendar.DAY_OF_MONTH, days);
        return df.format(cal.getTime());
    }


    /**
     * month is 1-based, as in getLastDayOfMonth(int, int).
     */
    public static String getFirstDayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month - 1);
        cal.set(Calendar.DAY_OF_MONTH, cal.getMinimum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return df.format(cal.getTime());
    }

}
